package se.pelrabex.mt.backend.dto.live;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveSelectedLayoutDto {
    private Long left;
    private Long right;
    private Long bottom;
    private Long menu;
    private Long popup;

    public Long getLeft() {
        return left;
    }

    public void setLeft(Long left) {
        this.left = left;
    }

    public Long getRight() {
        return right;
    }

    public void setRight(Long right) {
        this.right = right;
    }

    public Long getBottom() {
        return bottom;
    }

    public void setBottom(Long bottom) {
        this.bottom = bottom;
    }

    public Long getMenu() {
        return menu;
    }

    public void setMenu(Long menu) {
        this.menu = menu;
    }

    public Long getPopup() {
        return popup;
    }

    public void setPopup(Long popup) {
        this.popup = popup;
    }
}
