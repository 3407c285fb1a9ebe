package se.pelrabex.live.web.dto.pages.store;

/**
 * Where a list cell's value is used; element type of {@link PagesListCell#getUsedInCell()}, which
 * nothing fills yet.
 */
public final class PagesListCellUsage {
}
