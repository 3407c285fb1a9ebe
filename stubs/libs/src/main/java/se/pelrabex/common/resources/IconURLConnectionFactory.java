package se.pelrabex.common.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stand-in for the shared resources library (not on any registry): opens {@code icon:} URLs such
 * as {@code icon:t16/x.png}, {@code icon:o24/x.png}, {@code icon:i48/x} or {@code icon:16/x} from the
 * image resources under {@code /icons/} on the class path ({@code .png} is added to a name
 * without an extension).
 */
public class IconURLConnectionFactory {

    public URLConnection createConnection(URL url, URLStreamHandler handler) throws IOException {
        String path = url.toString().substring("icon:".length());
        String resource = "/icons/" + (path.contains(".") ? path : path + ".png");
        return new URLConnection(url) {
            @Override
            public void connect() {
                connected = true;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                InputStream in = IconURLConnectionFactory.class.getResourceAsStream(resource);
                if (in == null) {
                    throw new FileNotFoundException(url.toString());
                }
                return in;
            }
        };
    }
}
