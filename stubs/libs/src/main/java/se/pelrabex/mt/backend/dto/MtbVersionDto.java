package se.pelrabex.mt.backend.dto;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbVersionDto {
    private String dbVersion;

    public String getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }
}
