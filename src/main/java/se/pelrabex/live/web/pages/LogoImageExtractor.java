/*
 * Produces PNG bytes for a publish profile's banner logo, scaled to fit a box of 200 by 60 pixels
 * times a multiplier. getLogo picks the source image: a null logo gives null, a blank logo reads
 * the bundled default banner, and anything else looks for a banner.png entry inside the profile's
 * zip data, falling back to the default banner when that entry is absent. The chosen image then
 * goes through rescale, which shrinks it with its aspect ratio kept but never enlarges it.
 */
package se.pelrabex.live.web.pages;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import se.pelrabex.mt.backend.dto.live.MtbLivePublishProfileDto;

public class LogoImageExtractor {
  private static final int BANNER_WIDTH_IN_HTML = 200;
  private static final int BANNER_HEIGHT_IN_HTML = 60;

  public static byte[] getLogo(MtbLivePublishProfileDto profile, String logo, float multiplier) {
    try {
      BufferedImage image = getLogoImage(profile, logo);
      if (image == null) {
        return null;
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // With a multiplier of 1.5 the box is 300 by 90, since Math.round is applied to each side.
      int width = Math.round(multiplier * BANNER_WIDTH_IN_HTML);
      int height =  Math.round(multiplier * BANNER_HEIGHT_IN_HTML);
      ImageIO.write(rescale(image, width, height), "png", baos);
      return baos.toByteArray();
    } catch (IOException e) {
      throw new RuntimeException("Failed to extract logo.", e);
    }
  }

  private static BufferedImage getLogoImage(MtbLivePublishProfileDto profile, String logo) throws IOException {
      // The logo string is only tested for null and blank; its content never locates the image.
      return logo == null ? null : logo.isBlank() ? getDefaultLogo() : loadLogoImage(profile);
  }

  private static BufferedImage getDefaultLogo() {
    try {
      URL defaultImageURL = LogoImageExtractor.class.getResource("/default_banner.png");
      if (defaultImageURL != null) {
        return ImageIO.read(defaultImageURL);
      }
    } catch (Exception ex) {
      throw new RuntimeException("Failed to load default logo from resources", ex);
    }
    // Reached when the resource is not on the classpath, so a missing default banner fails instead
    // of returning null.
    throw new RuntimeException("Failed to load default logo from resources");
  }

  public static BufferedImage loadLogoImage(MtbLivePublishProfileDto profile) {
    ZipEntry zipEntry;
    String logoFilename = "banner.png";
    try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(profile.getProfileData()))) {
      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        if (!zipEntry.isDirectory() && zipEntry.getName().equals(logoFilename)) {
          // Breaking here leaves the stream at the start of this entry's data, which the
          // ImageIO.read below consumes.
          break;
        }
      }
      if (zipEntry == null) {
        return getDefaultLogo();
      }
      return ImageIO.read(zipInputStream);
    } catch (IOException e) {
      throw new RuntimeException("Failed to extract logo.", e);
    }
  }

  private static BufferedImage rescale(BufferedImage src, int vw, int vh) {
    // Images already within both bounds are returned unchanged, so small logos are not enlarged.
    if (src.getWidth() <= vw && src.getHeight() <= vh) {
      return src;
    }
    Dimension dim = scaledDim(vw, vh, src.getWidth(), src.getHeight());
    BufferedImage dest = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = dest.createGraphics();
    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g2.drawImage(src, 0, 0, dest.getWidth(), dest.getHeight(), 0, 0, src.getWidth(), src.getHeight(), null);
    g2.dispose();
    return dest;
  }

  private static Dimension scaledDim(int vw, int vh, int iw, int ih) {
    if (iw < vw && ih < vh) {
      return new Dimension(iw, ih);
    }
    float viewAspectRatio = (float) vh / (float) vw;
    float imageAspectRatio = (float) ih / (float) iw;
    final float scale;
    // Scales by whichever side limits the fit: a 400 by 100 image in a 200 by 60 box has ratio
    // 0.25 below the view's 0.3, so scale is 0.5 and gives 200 by 50, while a 100 by 100 image has
    // ratio 1, so scale is 0.6 and gives 60 by 60.
    if (viewAspectRatio > imageAspectRatio) {
      scale = (float) vw / (float) iw;
    } else {
      scale = (float) vh / (float) ih;
    }
    return new Dimension(Math.round(iw * scale), Math.round(ih * scale));
  }
}
