/*
 * Settings for a report function button: which report profile to use and whether the output is PDF
 * or Word, plus an identifier each instance generates for itself.
 */
package se.pelrabex.live.web.dto.pages.layout.functionButtonSettings;

import java.util.UUID;

import se.pelrabex.live.web.dto.pages.layout.PagesFunctionButtonSettingsDto;

public class PagesReportFunctionButtonSettingsDto implements PagesFunctionButtonSettingsDto {

    /**
     * Each format pairs a display name with a content type string.
     */
    public enum ReportFormat {
        PDF("PDF", "application/pdf"),
        WORD("Word", "application/docx");

        private final String name;
        private final String contentType;

        ReportFormat(String name, String contentType) {
            this.name = name;
            this.contentType = contentType;
        }

        public String getName() {
            return name;
        }

        public String getContentType() {
            return contentType;
        }
    }

    /**
     * Drawn randomly when the object is built and has no setter.
     */
    private final UUID uuid = UUID.randomUUID();
    /**
     * Both stay null until set; a boxed Long allows that.
     */
    private Long reportProfileId;
    private ReportFormat reportFormat;

    public UUID getUuid() {
        return uuid;
    }

    public Long getReportProfileId() {
        return reportProfileId;
    }

    public void setReportProfileId(Long reportProfileId) {
        this.reportProfileId = reportProfileId;
    }

    public ReportFormat getReportFormat() {
        return reportFormat;
    }

    public void setReportFormat(ReportFormat reportFormat) {
        this.reportFormat = reportFormat;
    }
}
