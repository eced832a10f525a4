/*
 * Tracks a zero-based current page over a list whose size is not stored, so callers pass the
 * current item count to each call. startIndex gives the first item's offset, and clampToTotal
 * pulls the page back after the list shrinks.
 */
package net.teldania.modtools.client.gui;

import net.minecraft.network.chat.Component;

/** Page counter state shared by every screen that pages a list of cards. */
public final class Paginator {
	private final int itemsPerPage;
	private int currentPage;

	public Paginator(int itemsPerPage) {
		if (itemsPerPage < 1) {
			throw new IllegalArgumentException("Items per page must be positive.");
		}
		this.itemsPerPage = itemsPerPage;
	}

	public int currentPage() {
		return currentPage;
	}

	public int startIndex() {
		return currentPage * itemsPerPage;
	}

	public int totalPages(int totalItems) {
		// This is ceiling division: 25 items at 10 per page gives (25 + 9) / 10 = 3 pages, and an
		// empty list still reports one page.
		return Math.max(1, (totalItems + itemsPerPage - 1) / itemsPerPage);
	}

	public boolean hasPrevious() {
		return currentPage > 0;
	}

	public boolean hasNext(int totalItems) {
		return currentPage < totalPages(totalItems) - 1;
	}

	public Component label(int totalItems) {
		return Component.translatable("gui.modtools.common.page", currentPage + 1, totalPages(totalItems));
	}

	public void clampToTotal(int totalItems) {
		currentPage = Math.min(currentPage, totalPages(totalItems) - 1);
	}

	public void changePage(int direction, int totalItems) {
		currentPage = Math.max(0, Math.min(currentPage + direction, totalPages(totalItems) - 1));
	}
}
