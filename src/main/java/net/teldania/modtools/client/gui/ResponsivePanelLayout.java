/*
 * Computes one uniform scale, never above 1, so that the panel and its margins fit the window. It
 * then builds a virtual canvas that fills the window at that scale, with the offsets centering it.
 * Screens draw in virtual coordinates and map mouse positions back through the toVirtual methods.
 */
package net.teldania.modtools.client.gui;

/** Converts physical window coordinates into a layout where the panel always fits. */
public record ResponsivePanelLayout(
	float scale,
	float offsetX,
	float offsetY,
	int virtualWidth,
	int virtualHeight,
	int panelLeft,
	int panelTop) {
	static final int HORIZONTAL_ALLOWANCE = 8;
	static final int VERTICAL_ALLOWANCE = 26;
	// The watermark lives below panelTop + panelHeight, outside the panel but inside the shell.
	static final int OUTSIDE_CONTENT_HEIGHT = 18;

	public static ResponsivePanelLayout fit(int screenWidth, int screenHeight, int panelWidth, int panelHeight) {
		if (screenWidth <= 0 || screenHeight <= 0 || panelWidth <= 0 || panelHeight <= 0) {
			throw new IllegalArgumentException("Screen and panel dimensions must be positive");
		}

		int minimumVirtualWidth = panelWidth + HORIZONTAL_ALLOWANCE;
		int minimumVirtualHeight = panelHeight + VERTICAL_ALLOWANCE;
		// For a 200x400 window and a 300x190 panel, the width ratio is 200/308 ≈ 0.649 and the
		// height ratio is 400/216 ≈ 1.85, so the scale is ≈ 0.649.
		float scale = Math.min(1.0F,
			Math.min(
				(float)screenWidth / minimumVirtualWidth,
				(float)screenHeight / minimumVirtualHeight));

		// Flooring can leave the canvas slightly narrower than screen/scale, and the offsets below
		// center that leftover. The max keeps at least the minimum size.
		int virtualWidth = Math.max(minimumVirtualWidth, (int)Math.floor(screenWidth / scale));
		int virtualHeight = Math.max(minimumVirtualHeight, (int)Math.floor(screenHeight / scale));
		float offsetX = (screenWidth - virtualWidth * scale) / 2.0F;
		float offsetY = (screenHeight - virtualHeight * scale) / 2.0F;
		int panelLeft = (virtualWidth - panelWidth) / 2;
		int occupiedHeight = panelHeight + OUTSIDE_CONTENT_HEIGHT;
		// Centers the panel together with the watermark strip below it, but keeps it at least 4
		// units from the top.
		int panelTop = Math.max(4, (virtualHeight - occupiedHeight) / 2);

		return new ResponsivePanelLayout(
			scale,
			offsetX,
			offsetY,
			virtualWidth,
			virtualHeight,
			panelLeft,
			panelTop);
	}

	public double toVirtualX(double physicalX) {
		return (physicalX - offsetX) / scale;
	}

	public double toVirtualY(double physicalY) {
		return (physicalY - offsetY) / scale;
	}

	public int virtualMouseX(double physicalX) {
		return (int)Math.floor(toVirtualX(physicalX));
	}

	public int virtualMouseY(double physicalY) {
		return (int)Math.floor(toVirtualY(physicalY));
	}
}
