/*
 * Holds three switches for showing model, symbol and document prefixes. All of them start true, so
 * a new instance shows every prefix until a setter turns one off.
 */
package se.pelrabex.live.web.dto.pages.layout;

public class PagesPrefixSettingsDto {
	private boolean showModelPrefix = true;
	private boolean showSymbolPrefix = true;
	private boolean showDocumentPrefix = true;

	public void setShowModelPrefix(final boolean showModelPrefix) {
		this.showModelPrefix = showModelPrefix;
	}

	public void setShowSymbolPrefix(final boolean showSymbolPrefix) {
		this.showSymbolPrefix = showSymbolPrefix;
	}

	public void setShowDocumentPrefix(final boolean showDocumentPrefix) {
		this.showDocumentPrefix = showDocumentPrefix;
	}

	public boolean isShowModelPrefix() {
		return showModelPrefix;
	}

	public boolean isShowSymbolPrefix() {
		return showSymbolPrefix;
	}

	public boolean isShowDocumentPrefix() {
		return showDocumentPrefix;
	}

}
