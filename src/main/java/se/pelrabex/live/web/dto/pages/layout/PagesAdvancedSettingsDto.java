/*
 * Mutable bean of page-generation options that Jackson fills through its setters. Every flag
 * starts false, every string starts empty and the prefix settings start as a fresh
 * PagesPrefixSettingsDto, so JSON that omits a property keeps these defaults rather than null. No
 * setter validates its input.
 */
package se.pelrabex.live.web.dto.pages.layout;

public class PagesAdvancedSettingsDto {

    /**
     * Starts non-null, but setPrefixSettings accepts null and stores it, so callers cannot assume
     * a value after deserialization.
     */
    private PagesPrefixSettingsDto prefixSettings = new PagesPrefixSettingsDto();
    private boolean generatePDFFilesForLists = false;
    private boolean generateXLSFilesForLists = false;
    private boolean expandColumns = false;
    /**
     * This flag and externalSearchEngineURL are separate properties; neither setter checks or
     * changes the other.
     */
    private boolean useExternalSearchEngine = false;
    private boolean useFileEndingASPX = false;
    /**
     * Empty rather than null by default, so callers can test it with isEmpty() before any setter
     * runs.
     */
    private String externalSearchEngineURL= "";
    /**
     * Stored exactly as given, with no escaping or checking done here.
     */
    private String customHTML = "";
    private String webpageTitle= "";
    private boolean generateSearchIndex = false;
    private boolean generatePDFFilesForMatrices = false;


    public PagesAdvancedSettingsDto() {
    }

    public PagesPrefixSettingsDto getPrefixSettings() {
        return prefixSettings;
    }

    public void setPrefixSettings(PagesPrefixSettingsDto prefixSettings) {
        this.prefixSettings = prefixSettings;
    }

    public boolean isGeneratePDFFilesForLists() {
        return generatePDFFilesForLists;
    }

    public void setGeneratePDFFilesForLists(boolean generatePDFFilesForLists) {
        this.generatePDFFilesForLists = generatePDFFilesForLists;
    }

    public boolean isGenerateXLSFilesForLists() {
        return generateXLSFilesForLists;
    }

    public void setGenerateXLSFilesForLists(boolean generateXLSFilesForLists) {
        this.generateXLSFilesForLists = generateXLSFilesForLists;
    }

    public boolean isExpandColumns() {
        return expandColumns;
    }

    public void setExpandColumns(boolean expandColumns) {
        this.expandColumns = expandColumns;
    }

    public boolean isUseExternalSearchEngine() {
        return useExternalSearchEngine;
    }

    public void setUseExternalSearchEngine(boolean useExternalSearchEngine) {
        this.useExternalSearchEngine = useExternalSearchEngine;
    }

    public boolean isUseFileEndingASPX() {
        return useFileEndingASPX;
    }

    public void setUseFileEndingASPX(boolean useFileEndingASPX) {
        this.useFileEndingASPX = useFileEndingASPX;
    }

    public String getExternalSearchEngineURL() {
        return externalSearchEngineURL;
    }

    public void setExternalSearchEngineURL(String externalSearchEngineURL) {
        this.externalSearchEngineURL = externalSearchEngineURL;
    }

    public String getCustomHTML() {
        return customHTML;
    }

    public void setCustomHTML(String customHTML) {
        this.customHTML = customHTML;
    }

    public String getWebpageTitle() {
        return webpageTitle;
    }

    public void setWebpageTitle(String webpageTitle) {
        this.webpageTitle = webpageTitle;
    }

    public boolean isGenerateSearchIndex() {
        return generateSearchIndex;
    }

    public void setGenerateSearchIndex(boolean generateSearchIndex) {
        this.generateSearchIndex = generateSearchIndex;
    }

    public boolean isGeneratePDFFilesForMatrices() {
        return generatePDFFilesForMatrices;
    }

    public void setGeneratePDFFilesForMatrices(
            boolean generatePDFFilesForMatrices) {
        this.generatePDFFilesForMatrices = generatePDFFilesForMatrices;
    }
}
