/*
 * Holds menu appearance settings as plain mutable properties with defaults: an empty logo string,
 * the advanced menu off, a null background image, the image position CENTER and a height of 100.
 * The setters apply no checks, so null or negative values are stored as given.
 */
package se.pelrabex.live.web.dto.pages.layout;

public class PagesMenuDesignDto {

  private String logo = "";
  private boolean showAdvancedMenu = false;
  private String backgroundImage = null;
  private PagesBackgroundImagePosition backgroundImagePosition = PagesBackgroundImagePosition.CENTER;
  private int height = 100;

  public String getLogo() {
    return logo;
  }

  public void setLogo(String logo) {
    this.logo = logo;
  }

  public boolean isShowAdvancedMenu() {
    return showAdvancedMenu;
  }

  public void setShowAdvancedMenu(boolean showAdvancedMenu) {
    this.showAdvancedMenu = showAdvancedMenu;
  }

  public String getBackgroundImage() {
    return backgroundImage;
  }

  public void setBackgroundImage(String backgroundImage) {
    this.backgroundImage = backgroundImage;
  }

  public PagesBackgroundImagePosition getBackgroundImagePosition() {
    return backgroundImagePosition;
  }

  public void setBackgroundImagePosition(PagesBackgroundImagePosition backgroundImagePosition) {
    this.backgroundImagePosition = backgroundImagePosition;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }
}
