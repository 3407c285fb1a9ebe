/*
 * Wraps one key string from configuration so that CDI can inject it by type.
 */
package se.pelrabex.live.web.injection;

public class MtBackendApiKey {

    private final String key;

    public MtBackendApiKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
