/*
 * Extends PagesCustomLayoutable with per-object display choices: two hide flags that start false
 * and a follow-links mode that starts as NONE. The factory builds the catch-all entry, with OBJECT
 * layout, the largest int as its priority, and English and Swedish titles.
 */
package se.pelrabex.live.web.dto.pages.layout;

import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

public class PagesSettingsForObjects extends PagesCustomLayoutable {

	private boolean hideBreakdownIcon = false;
	private boolean hideInformationIcon = false;
	private PagesFollowLinks followLinks = PagesFollowLinks.NONE;

	public static PagesSettingsForObjects newDefaultSettingsForObjects() {
		// The priority is Integer.MAX_VALUE, the highest value an int priority can take.
		final PagesSettingsForObjects defSettingsForObjects = new PagesSettingsForObjects(PagesLayoutType.OBJECT, Integer.MAX_VALUE);
		defSettingsForObjects.setTitle(MtbLiveLocaleDto.en_GB, "Default for all objects");
		defSettingsForObjects.setTitle(MtbLiveLocaleDto.sv_SE, "Standard för alla objekt");
		return defSettingsForObjects;
	}

	public PagesSettingsForObjects() {
		super();
	}

	public PagesSettingsForObjects(final PagesLayoutType layoutType, final int priority) {
		super(layoutType, priority);
	}

	public boolean isHideBreakdownIcon() {
		return hideBreakdownIcon;
	}

	public void setHideBreakdownIcon(final boolean hideBreakdownIcon) {
		this.hideBreakdownIcon = hideBreakdownIcon;
	}

	public boolean isHideInformationIcon() {
		return hideInformationIcon;
	}

	public void setHideInformationIcon(final boolean hideInformationIcon) {
		this.hideInformationIcon = hideInformationIcon;
	}

	public PagesFollowLinks getFollowLinks() {
		return followLinks;
	}

	/**
	 * Sets the value that getFollowLinks returns.
	 */
	public void setFollowLink(final PagesFollowLinks followLinks) {
		this.followLinks = followLinks;
	}
}
