package se.pelrabex.live.web.dto.pages.store;

import java.util.UUID;

/**
 * The document id as sent on request metadata query.
 */
public class PagesDocumentIdDto {

    /**
     * Every accessor here throws on call, so nothing may invoke them yet.
     */
    public UUID encode() {
        throw new RuntimeException("Not yet implemented");
    }

    public String getSource() {
        throw new RuntimeException("Not yet implemented");
    }

    public String getId() {
        throw new RuntimeException("Not yet implemented");
    }

}
