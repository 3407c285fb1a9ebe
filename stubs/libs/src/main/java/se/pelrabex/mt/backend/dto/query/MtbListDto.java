package se.pelrabex.mt.backend.dto.query;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbListDto {
    private UUID uuid;
    private String queryXml;
    private ResultType resultType;
    private Map<String, Title> titles;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getQueryXml() {
        return queryXml;
    }

    public void setQueryXml(String queryXml) {
        this.queryXml = queryXml;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
    }

    public Map<String, Title> getTitles() {
        return titles;
    }

    public void setTitles(Map<String, Title> titles) {
        this.titles = titles;
    }

    /** What the list's rows are. */
    public enum ResultType {
        MODEL, SYMBOL, DOCUMENT
    }

    /** Title of a list in one language; JSON {"title": "..."}. */
    public static class Title {
        @JsonProperty("title")
        private String title;

        @JsonIgnore
        public Optional<String> getTitle() {
            return Optional.ofNullable(title);
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
