/*
 * Serves files from the /frontend/ classpath folder as streams, reading each path once and keeping
 * its bytes in memory. Misses are cached as null too, so a missing file is looked up once and then
 * returns null on every later call. Read failures surface as HTTP 500 errors.
 */
package se.pelrabex.live.web.injection;

import jakarta.ws.rs.InternalServerErrorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class StaticPagesFiles {

    private static final Logger LOG = Logger.getLogger(StaticPagesFiles.class.getName());

    /**
     * Entries are never removed, so memory grows with each distinct path requested. The
     * synchronized getter guards all access to the map.
     */
    private final Map<String, byte[]> cache = new HashMap<>();

    public synchronized InputStream getStaticResource(String path) {
        LOG.info("Loading static resource " + path);
        // containsKey is used instead of a null check on get, so a cached null for a known missing
        // file is told apart from a path not yet seen.
        if (cache.containsKey(path)) {
            final byte[] content = cache.get(path);
            return content != null ? new ByteArrayInputStream(content) : null;
        }
        try {
            final byte[] content = loadFile(path);
            cache.put(path, content);
            return content != null ? new ByteArrayInputStream(content) : null;
        } catch (Exception ex) {
            throw new InternalServerErrorException("Failed to read embedded pages publication", ex);
        }
    }

    private static byte[] loadFile(String path) {
        try (InputStream inputStream = StaticPagesFiles.class.getResourceAsStream("/frontend/" + path)) {
            if (inputStream == null) {
                return null;
            }
            return inputStream.readAllBytes();
        } catch (IOException e) {
            throw new InternalServerErrorException("Failed to read static file : " + path);
        }
    }

}
