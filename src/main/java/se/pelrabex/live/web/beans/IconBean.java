/*
 * Serves icon images as PNG bytes scaled to a square of the requested pixel size, choosing a
 * source by the icon name's prefix. Most "icon" names are loaded through a URL stream handler
 * backed by IconURLConnectionFactory. The symbol, model and edge kinds come from bundled
 * pre-rendered classpath resources. "mt:image/" names are fetched from the live config's
 * repository, and "jar:file:" names are read from a PNG in a jar inside an "extensions" folder.
 * When no branch returns data, a generated white square crossed in red is returned.
 */
package se.pelrabex.live.web.beans;

import jakarta.ejb.Stateless;
import jakarta.inject.Inject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import se.pelrabex.common.resources.IconURLConnectionFactory;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;

@Stateless
public class IconBean {
    private static final Logger LOG = Logger.getLogger(IconBean.class.getName());

    /**
     * Matches both the o and t families; upscaleIcon rewrites either to an "icon:o" name, so a t
     * icon is first looked up under o.
     */
    private static final Pattern ICON_TYPE_O
        = Pattern.compile("^icon:[ot](16|24|32|48|64)/");
    private static final Pattern ICON_TYPE_I
        = Pattern.compile("^icon:i(16|24|32|48|64)/");
    /**
     * Classic icons have no 64 pixel variant, so upscaling for them stops at 48.
     */
    private static final Pattern ICON_TYPE_CLASSIC
        = Pattern.compile("^icon:(16|24|32|48)/");

    /**
     * One handler per bean instance, shared by every URL built in createIconURL so that all icon
     * connections go through IconURLConnectionFactory.
     */
    private final IconURLStreamHandler iconURLStreamHandler
            = new IconURLStreamHandler();

    @Inject
    private ReadRunnerBean readRunner;

    @Inject
    private LiveCacheBean liveCache;

    public IconBean() {
    }

    public byte[] getPNGIcon(MtbLiveConfigDto.Id configId, String iconName, int size) {
        // Any name starting with "icon" that is not one of the three rendered kinds goes through
        // the URL loader below.
        if(iconName.startsWith("icon")) {
            if(!iconName.startsWith("icon:symbol/") &&
                !iconName.startsWith("icon:model/") &&
                !iconName.startsWith("icon:edge/")) {
                // Tries the size variant nearest the request first: "icon:t16/foo" at size 30
                // becomes "icon:o32/foo". If that is missing or fully transparent, the name as
                // given is loaded and scaled to 30.
                byte[] iconData = loadIcon(upscaleIcon(iconName, size));
                // isEmptyImage also reports undecodable bytes as empty, so unreadable data
                // triggers the fallback as well.
                if(iconData == null || isEmptyImage(iconData)) {
                    iconData = loadIcon(iconName);
                }
                if(iconData != null) {
                    return rescalePNG(iconData, size);
                }
            }
            else {
                return getRenderedIcon(iconName, size);
            }
        }
        else if (iconName.startsWith("mt:image/")) {
            byte[] img = null;
            try {
                // A missing config, a malformed UUID or a failed read all throw into the catch
                // below, which leads to the unknown icon.
                UUID repoUUID = liveCache.getLiveConfig(configId).getRepositoryUUID();
                UUID imgUUID = UUID.fromString(iconName.substring("mt:image/".length()));
                img = readRunner.getImageBytes(repoUUID, imgUUID);
                if(img != null) {
                    return rescalePNG(img, size);
                }
            }
            catch(Exception e) {
                LOG.log(Level.WARNING, "failed to load icon from " + iconName, e);
            }
        }
        else if(iconName.startsWith("jar:file:")) {
            // The "!" separates the jar file path from the entry inside it; a name without one
            // falls through to the unknown icon.
            int filePathIdx = iconName.indexOf("!");
            if(filePathIdx > 0) {
                // For "jar:file:/opt/app/extensions/x.jar!/icons/a.png" the jar path is
                // "/opt/app/extensions/x.jar", its parent's name is "extensions", and the
                // extension taken after the last dot is "png".
                Path jarPath = Path.of(iconName.substring("jar:file:".length(), filePathIdx));
                Path parent = jarPath.getParent();
                if(Files.exists(jarPath) && parent != null) {
                    Path parentName = parent.getFileName();
                    if(parentName != null && parentName.toString().equals("extensions")) {
                        int fileExtIdx = iconName.lastIndexOf(".");
                        if(fileExtIdx > 0 && fileExtIdx < iconName.length() - 1) {
                            String fileExtension = iconName.substring(fileExtIdx + 1).toLowerCase();
                            if("png".equals(fileExtension)) {
                                try {
                                    // Unlike the other branches, these bytes are returned as
                                    // stored, without rescaling to the requested size.
                                    return readBytesFromJarUrl(iconName);
                                }
                                catch(IOException ex) {
                                    LOG.log(Level.WARNING, "failed to load icon from " + iconName, ex);
                                }
                            }
                        }
                    }
                }
            }
        }
        return getUnknownIcon(size);
    }

    public static byte[] readBytesFromJarUrl(String jarUrl) throws IOException {
        // Going through URI to URL lets the JDK's jar: handler open the entry; the whole entry is
        // then copied into memory in 8 KiB chunks.
        URL url = URI.create(jarUrl).toURL();
        try (InputStream in = url.openStream();
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        }
    }

    // some icon are "empty", i.e. their alpha value is 0 for all pixels.
    // in such cases we want to find a fallback icon if available.
    private boolean isEmptyImage(byte[]image) {
        try {
            // ImageIO returns null when no reader recognises the format; that is treated as empty
            // so a fallback is tried.
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            if (img == null) {
                return true;
            }
            if (img.getHeight() == 0 || img.getWidth() == 0) {
                return true;
            }

            // The scan stops at the first pixel with non-zero alpha, so only fully transparent
            // images walk every pixel.
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    // getRGB yields packed ARGB, so alpha is the top byte.
                    int alpha = (img.getRGB(x, y) >> 24) & 0xFF;
                    if (alpha != 0) {
                        return false;
                    }
                }
            }
            return true;
        }
        catch(Exception e) {
            return true;
        }
    }


    /**
     * Rescale a PNG image to the specified size. The scaled image is returned as a byte array.
     * @param iconData the original PNG image data
     * @param size the target size (width and height) for the scaled image
     * @return the scaled PNG image data as a byte array
     */
    static byte[] rescalePNG(byte[] iconData, int size) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(iconData)) {
            BufferedImage sourceImage = ImageIO.read(bais);
            // The output is always a square ARGB image, so aspect ratio is not kept: a 32x16
            // source asked for at 24 becomes a stretched 24x24.
            BufferedImage resizedImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);

            // Use BICUBIC for high-quality scaling
            Graphics2D g2 = resizedImage.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.drawImage(sourceImage, 0, 0, size, size, null);
            g2.dispose();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(resizedImage, "PNG", baos);
            return baos.toByteArray();
        }
        catch (IOException e) {
            LOG.log(Level.SEVERE, "Failed to scale icon", e);
            // On failure the original bytes are returned unscaled, so the caller may get an image
            // of another size.
            return iconData;
        }
    }

    /**
     * @param requestedSize size in pixels of the requested image
     */
    static String upscaleIcon(String iconName, int requestedSize) {
        // Each prefix ends with "/", so the first '/' marks where the rest of the name starts:
        // "icon:i16/x" at 20 becomes "icon:i24/x", and a request of 100 becomes "icon:i64/x".
        Matcher matcher = ICON_TYPE_O.matcher(iconName);
        if(matcher.find()) {
            int idx = iconName.indexOf('/');
            int size = closest(requestedSize, List.of(16, 24, 32, 48, 64));
            return "icon:o"+size+iconName.substring(idx);
        }
        matcher = ICON_TYPE_I.matcher(iconName);
        if(matcher.find()) {
            int idx = iconName.indexOf('/');
            int size = closest(requestedSize, List.of(16, 24, 32, 48, 64));
            return "icon:i"+size+iconName.substring(idx);
        }
        matcher = ICON_TYPE_CLASSIC.matcher(iconName);
        if(matcher.find()) {
            int idx = iconName.indexOf('/');
            int size = closest(requestedSize, List.of(16, 24, 32, 48));
            return "icon:"+size+iconName.substring(idx);
        }
        // Other names come back unchanged, so getPNGIcon may load the same name twice.
        return iconName;
    }

    /**
     * Returns the first listed size at least as large as the request, so the list must be
     * ascending. 30 gives 32 from 16, 24, 32, 48, 64, while 100 exceeds every entry and gives the
     * last, 64. An empty list gives 0.
     */
    private static int closest(int size, List<Integer> existing) {
        int largest = 0;
        for(int existingSize : existing) {
            if(existingSize >= size) {
                return existingSize;
            }
            largest = existingSize;
        }
        return largest;
    }

    /**
     * Any failure, including the RuntimeException from createIconURL, becomes null, which callers
     * treat as a missing icon.
     */
    private byte[] loadIcon(String iconName) {
        try(InputStream in = createIconURL(iconName).openConnection().getInputStream()) {
            return in.readAllBytes();
        }
        catch(Exception ex) {
            return null;
        }
    }

    private URL createIconURL(String iconName) {
        try {
            // Passing the handler makes the URL open through IconURLStreamHandler, not the handler
            // registered for the scheme.
            return URL.of(URI.create(iconName), iconURLStreamHandler);
        }
        catch(Exception ex) {
            throw new RuntimeException("Failed to create URL from '"+iconName+"'", ex);
        }
    }

    private byte[] getRenderedIcon(String iconName, int size) {
        return getPreRenderedIcon(iconName, size);
    }

    private byte[] getPreRenderedIcon(String iconName, int requestedSize) {
        // "icon:symbol/a/B" splits into symbol, a and B, giving type symbol and name B; one part
        // or more than three is rejected below.
        String path = iconName.substring("icon:".length());
        // A name with three parts has a nested type subfolder, which is skipped.
        String[] parts = path.split("/");
        String type, name;
        if(parts.length == 3) {
            type = parts[0];
            name = parts[2];
        }
        else if(parts.length == 2) {
            type = parts[0];
            name = parts[1];
        }
        else {
            LOG.warning("Failed to parse icon '"+iconName+"'");
            return getUnknownIcon(requestedSize);
        }

        // INDIVIDUAL is shown with the UNISEX image.
        name = "INDIVIDUAL".equals(name) ? "UNISEX" : name;

        // Only 16, 24 and 48 are bundled: a request of 32 reads the 48 image and scales it down,
        // and 64 reads 48 and scales it up.
        int size = closest(requestedSize, List.of(16, 24, 48));
        String resource = "/pre-rendered-icons/"+size+"/"+type+"/"+name+".png";
        try(InputStream input = getClass().getResourceAsStream(resource)) {
            if(input == null) {
                LOG.warning("Could not find pre-rendered icon '"+resource+"'");
                return getUnknownIcon(requestedSize);
            }

            // Rescaling is skipped when the bundled size already equals the request.
            if(size != requestedSize) {
                return rescalePNG(input.readAllBytes(), requestedSize);
            }
            return input.readAllBytes();
        }
        catch(Exception ex) {
            LOG.log(Level.SEVERE, "Failed to load pre-rendered icon '"+resource+"'", ex);
            return getUnknownIcon(requestedSize);
        }
    }

    private byte[] getUnknownIcon(int size) {
        try {
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, size, size);
            g.setColor(Color.RED);
            // The two corner-to-corner diagonals form the red cross.
            g.drawLine(0, 0, size, size);
            g.drawLine(size, 0, 0, size);
            g.dispose();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", baos);
            return baos.toByteArray();
        }
        catch(Exception ex) {
            LOG.log(Level.SEVERE, "Failed to render unknown symbol of size "+size, ex);
            // BufferedImage throws for a size of zero or less, so such sizes end here with an
            // empty array.
            return new byte[0];
        }
    }

    /**
     * Hands every connection request to IconURLConnectionFactory, passing itself as the handler.
     */
    private static class IconURLStreamHandler extends URLStreamHandler {
        private final IconURLConnectionFactory iconURLConnectionFactory =
            new IconURLConnectionFactory();

        public IconURLStreamHandler() {
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return iconURLConnectionFactory.createConnection(u, this);
        }
    }
}
