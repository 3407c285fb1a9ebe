package se.pelrabex.mt.backend.dto.live;

import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveSearchDto {
    private String searchQuery;
    private UUID language;

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public UUID getLanguage() {
        return language;
    }

    public void setLanguage(UUID language) {
        this.language = language;
    }
}
