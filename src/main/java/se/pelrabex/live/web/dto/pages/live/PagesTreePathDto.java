package se.pelrabex.live.web.dto.pages.live;

import java.util.List;
import java.util.UUID;

/**
 * The UUIDs of the models from a tree root down to a model, root first.
 */
public class PagesTreePathDto {

    private final List<UUID> path;

    public PagesTreePathDto(List<UUID> path) {
        this.path = path;
    }

    public List<UUID> getPath() {
        return path;
    }
}
