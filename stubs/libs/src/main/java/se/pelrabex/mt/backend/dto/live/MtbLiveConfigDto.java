/*
 * Publication settings as a Jackson bean: context root, model context, profile, repository and
 * workspace ids, and access control. Id and the model context each wrap a long that reads and
 * writes as a bare JSON number.
 */
package se.pelrabex.mt.backend.dto.live;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import se.pelrabex.mt.backend.dto.MtbModelContextDto;

import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveConfigDto {
    private Id id;
    private String contextRoot;
    private MtbModelContextDto.Id modelContext;
    private long profile;
    private long repositoryId;
    private UUID repositoryUUID;
    private long workspaceId;
    private MtbLiveAccessControlDto accessControl;

    public Id getId() {
        return id;
    }

    public void setId(Id id) {
        this.id = id;
    }

    public String getContextRoot() {
        return contextRoot;
    }

    public void setContextRoot(String contextRoot) {
        this.contextRoot = contextRoot;
    }

    public MtbModelContextDto.Id getModelContext() {
        return modelContext;
    }

    public void setModelContext(MtbModelContextDto.Id modelContext) {
        this.modelContext = modelContext;
    }

    public long getProfile() {
        return profile;
    }

    public void setProfile(long profile) {
        this.profile = profile;
    }

    public long getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(long repositoryId) {
        this.repositoryId = repositoryId;
    }

    public UUID getRepositoryUUID() {
        return repositoryUUID;
    }

    public void setRepositoryUUID(UUID repositoryUUID) {
        this.repositoryUUID = repositoryUUID;
    }

    public long getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(long workspaceId) {
        this.workspaceId = workspaceId;
    }

    public MtbLiveAccessControlDto getAccessControl() {
        return accessControl;
    }

    public void setAccessControl(MtbLiveAccessControlDto accessControl) {
        this.accessControl = accessControl;
    }

    /** Live configuration (publication) id; JSON is the bare number. */
    public record Id(@JsonValue long value) {

        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        public Id {
        }
    }
}
