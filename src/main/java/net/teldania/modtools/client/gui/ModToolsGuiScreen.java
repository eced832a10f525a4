package net.teldania.modtools.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.teldania.modtools.client.GuiClientNetworking;
import net.teldania.modtools.client.gui.widget.PanelButton;
import net.teldania.modtools.client.gui.widget.SuggestingTextField;
import net.teldania.modtools.network.GuiAction;
import net.teldania.modtools.util.LegacyText;

import org.joml.Matrix3x2fStack;

/**
 * Shared screen shell for the ModTools GUI.
 *
 * <p>Each concrete screen only has to provide its title, panel height and
 * content; backgrounds, back navigation and action feedback are handled here.
 */
public abstract class ModToolsGuiScreen extends Screen {
	protected static final int COLOR_BACKGROUND = 0xFF161616;
	protected static final int COLOR_HEADER = 0xFF3B0A0E;
	protected static final int COLOR_BORDER = 0xFF8B1A1F;
	protected static final int COLOR_TITLE = 0xFFFFFFFF;
	protected static final int COLOR_SUBTEXT = 0xFFB0AFAF;

	protected static final int HEADER_HEIGHT = 22;
	protected static final int HEADER_SIDE_PADDING = 7;
	protected static final int HEADER_ACTION_WIDTH = 60;
	protected static final int CONTENT_PADDING = 12;
	protected static final int CONTENT_GAP = 8;

	protected static final String ICON = "\u2694 ";
	private static final String WATERMARK_TEXT = "Acme Mods \u00a9 2026";
	private static final float WATERMARK_SCALE = 1.0F;
	private static final int WATERMARK_GAP = 6;

	protected final ModToolsGuiScreen parent;
	protected int panelWidth = 300;
	protected int panelHeight = 190;
	// Height of the footer strip, which also hosts the action feedback.
	protected int footerHeight = 30;
	protected int left;
	protected int top;

	private final List<SuggestingTextField> suggestingFields = new ArrayList<>();
	private ResponsivePanelLayout responsiveLayout;
	private Component feedbackMessage = Component.empty();
	private boolean feedbackSuccess = true;

	/**
	 * Tooltip lines queued during rendering and drawn by {@link #renderPendingTooltip}.
	 */
	protected List<Component> pendingTooltipLines = List.of();
	protected int pendingTooltipX;
	protected int pendingTooltipY;

	protected ModToolsGuiScreen(Component title, ModToolsGuiScreen parent) {
		super(title);
		this.parent = parent;
	}

	/** Title component with the sword icon prefix and a translated key, shared by every screen. */
	protected static Component styledTitle(String translationKey) {
		return Component.literal(ICON).append(Component.translatable(translationKey).withStyle(ChatFormatting.BOLD));
	}

	@Override
	protected final void init() {
		// The panel height must be known before fitting, because the layout reserves room for it.
		panelHeight = computePanelHeight();
		responsiveLayout = ResponsivePanelLayout.fit(this.width, this.height, panelWidth, panelHeight);
		left = responsiveLayout.panelLeft();
		top = responsiveLayout.panelTop();
		// init runs again on every resize, and buildContent registers the fields again, so stale
		// fields from the previous layout are dropped here.
		suggestingFields.clear();
		// The back button appears only when there is a parent screen and the subclass has not
		// turned it off.
		if (parent != null && showBackButton()) {
			addRenderableWidget(PanelButton.secondary(
				left + HEADER_SIDE_PADDING,
				top + 3,
				HEADER_ACTION_WIDTH,
				16,
				Component.literal("< ").append(Component.translatable("gui.modtools.common.back")),
				button -> goBack()));
		}
		buildContent();
	}

	/** Panel height for this screen; the default returns the fixed panelHeight. */
	protected int computePanelHeight() {
		return panelHeight;
	}

	protected boolean showBackButton() {
		return true;
	}

	/** Creates the screen's widgets. Invoked on every resize, so it must fully rebuild. */
	protected abstract void buildContent();

	/** Registers a field whose suggestion dropdown is drawn and clicked by this screen (call alongside addRenderableWidget). */
	protected <T extends SuggestingTextField> T registerSuggesting(T field) {
		suggestingFields.add(field);
		return field;
	}

	protected int contentTop() {
		// Content starts 28 px below the panel top: the 22 px header plus a 6 px gap.
		return top + HEADER_HEIGHT + 6;
	}

	protected int contentBottom() {
		// With the defaults this is top + 190 - 30 - 4 = top + 156, which stops just above the
		// footer.
		return top + panelHeight - footerHeight - CONTENT_GAP / 2;
	}

	protected void goBack() {
		Minecraft.getInstance().gui.setScreen(parent);
	}

	@Override
	public void onClose() {
		// Closing the screen (Escape, for example) goes through goBack, so it returns to the
		// parent screen.
		goBack();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/** Shows the result of an action in the footer. */
	public void onActionResult(boolean success, Component message) {
		feedbackSuccess = success;
		feedbackMessage = message;
	}

	/** Sends a typed request without arguments. */
	protected void sendAction(GuiAction action) {
		// Empty strings fill the unused argument slots, so every request carries three arguments.
		sendAction(action, "", "", "");
	}

	/** Sends a typed request with up to three arguments. */
	protected void sendAction(GuiAction action, String arg1, String arg2, String arg3) {
		GuiClientNetworking.send(action, arg1, arg2, arg3);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
		// Render the backdrop before the shared scaled layer; suggestions are drawn afterward to stay on top.
		extractBackground(guiGraphics, mouseX, mouseY, partialTick);

		ResponsivePanelLayout layout = requireResponsiveLayout();
		// Widgets are drawn in virtual space, so the mouse is converted once for hover checks.
		int virtualMouseX = layout.virtualMouseX(mouseX);
		int virtualMouseY = layout.virtualMouseY(mouseY);

		Matrix3x2fStack matrices = guiGraphics.pose();
		matrices.pushMatrix();
		// Translate first, then scale: physical = offset + virtual * scale. toVirtualX/Y invert
		// exactly this.
		matrices.translate(layout.offsetX(), layout.offsetY());
		matrices.scale(layout.scale(), layout.scale());

		guiGraphics.fill(left, top, left + panelWidth, top + panelHeight, COLOR_BACKGROUND);
		guiGraphics.fill(left, top, left + panelWidth, top + HEADER_HEIGHT, COLOR_HEADER);
		guiGraphics.fill(left, top + panelHeight - footerHeight, left + panelWidth, top + panelHeight, COLOR_HEADER);
		guiGraphics.outline(left, top, panelWidth, panelHeight, COLOR_BORDER);
		guiGraphics.centeredText(this.font, this.title, left + panelWidth / 2, top + HEADER_SIDE_PADDING, COLOR_TITLE);

		// Widgets are drawn here rather than by super, so they get the virtual mouse and sit
		// inside the pushed transform.
		for (Renderable widget : this.renderables) {
			widget.extractRenderState(guiGraphics, virtualMouseX, virtualMouseY, partialTick);
		}

		renderContent(guiGraphics, virtualMouseX, virtualMouseY, partialTick);
		renderFeedback(guiGraphics);
		// The watermark sits below the panel, in the strip the layout reserves with
		// OUTSIDE_CONTENT_HEIGHT.
		drawScaledCentered(guiGraphics, WATERMARK_TEXT, left + panelWidth / 2, top + panelHeight + WATERMARK_GAP,
			WATERMARK_SCALE, COLOR_BORDER);
		for (SuggestingTextField field : this.suggestingFields) {
			// Defer the dropdown to the end so other widgets can't paint over it.
			field.renderSuggestions(guiGraphics, this.font, virtualMouseX, virtualMouseY);
		}
		// This pop must balance the push above, or every later draw this frame stays scaled.
		matrices.popMatrix();
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		// Every handler converts to virtual coordinates first, so hit tests match where things are
		// drawn.
		double mouseX = virtualMouseX(click.x());
		double mouseY = virtualMouseY(click.y());
		// Dropdowns are drawn on top, so they get the first chance to take the click.
		for (SuggestingTextField field : this.suggestingFields) {
			if (field.mouseClickedSuggestion(mouseX, mouseY, click.button())) {
				return true;
			}
		}
		// Dismiss open suggestions when clicking elsewhere; clicking inside
		// an autocomplete field keeps them visible.
		for (SuggestingTextField field : this.suggestingFields) {
			if (!field.isMouseOver(mouseX, mouseY)) {
				field.hideSuggestions();
			}
		}
		// super receives a rebuilt event with virtual coordinates; the button info is kept.
		return super.mouseClicked(new MouseButtonEvent(mouseX, mouseY, click.buttonInfo()), doubled);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent click) {
		return super.mouseReleased(new MouseButtonEvent(
			virtualMouseX(click.x()),
			virtualMouseY(click.y()),
			click.buttonInfo()));
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
		// Drag deltas are physical distances and must be scaled as well. At scale 0.5, a 10 px
		// drag moves 20 virtual px.
		float scale = requireResponsiveLayout().scale();
		return super.mouseDragged(
			new MouseButtonEvent(virtualMouseX(click.x()), virtualMouseY(click.y()), click.buttonInfo()),
			offsetX / scale,
			offsetY / scale);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Only the position is converted; scroll amounts are not distances on screen.
		return super.mouseScrolled(virtualMouseX(mouseX), virtualMouseY(mouseY), scrollX, scrollY);
	}

	@Override
	public ScreenRectangle getRectangle() {
		// Before init there is no layout yet, so the default rectangle is used.
		if (responsiveLayout == null) {
			return super.getRectangle();
		}
		// The rectangle covers the whole virtual area, not the physical window.
		return new ScreenRectangle(0, 0, responsiveLayout.virtualWidth(), responsiveLayout.virtualHeight());
	}

	/** Renders the modal backdrop. Subclasses may replace this with their own backdrop. */
	@Override
	public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
		guiGraphics.fill(0, 0, this.width, this.height, 0x70000000);
	}

	/** Renders the body inside the panel, between {@link #contentTop()} and {@link #contentBottom()}. */
	protected void renderContent(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
	}

	protected final double virtualMouseX(double mouseX) {
		// This throws IllegalStateException if called before init.
		return requireResponsiveLayout().toVirtualX(mouseX);
	}

	protected final double virtualMouseY(double mouseY) {
		return requireResponsiveLayout().toVirtualY(mouseY);
	}

	protected void drawScaledString(GuiGraphicsExtractor guiGraphics, String text, int x, int y, float scale, int color) {
		drawScaled(guiGraphics, text, x, y, scale, color, false);
	}

	protected void drawScaledString(GuiGraphicsExtractor guiGraphics, Component text, int x, int y, float scale, int color) {
		drawScaled(guiGraphics, text, x, y, scale, color, false);
	}

	protected void drawScaledCentered(GuiGraphicsExtractor guiGraphics, String text, int centerX, int y, float scale, int color) {
		drawScaled(guiGraphics, text, centerX, y, scale, color, true);
	}

	protected void drawScaledCentered(GuiGraphicsExtractor guiGraphics, Component text, int centerX, int y, float scale, int color) {
		drawScaled(guiGraphics, text, centerX, y, scale, color, true);
	}

	/** Adds a text field with the repeated EditBox setup applied in one place. */
	protected EditBox addTextField(int x, int y, int width, int height, Component message, int maxLength,
		String initialValue, Consumer<String> responder) {
		EditBox field = addRenderableWidget(new EditBox(this.font, x, y, width, height, message));
		field.setMaxLength(maxLength);
		field.setValue(initialValue);
		field.setResponder(responder);
		return field;
	}

	/** Plays a sound registry id used as a UI preview. Invalid ids are ignored. */
	protected void playUiSound(String soundId) {
		// tryParse gives null for a malformed id; that is ignored quietly.
		Identifier id = Identifier.tryParse(soundId);
		if (id == null) {
			return;
		}
		SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getValue(id);
		// The null check covers well-formed ids that are not in the sound registry.
		if (sound != null) {
			Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F));
		}
	}

	/** Draws the lines centered on a translucent box sized to the widest line, capped at maxWidth. */
	protected void renderPreviewBox(GuiGraphicsExtractor guiGraphics, List<FormattedCharSequence> lines, int centerX, int topY,
		int height, int maxWidth, int horizontalPadding, int lineHeight) {
		// An empty list gives a content width of 0, so the box is just the two paddings wide.
		int contentWidth = lines.stream().mapToInt(this.font::width).max().orElse(0);
		int boxWidth = Math.min(maxWidth, contentWidth + horizontalPadding * 2);
		int boxLeft = centerX - boxWidth / 2;
		guiGraphics.fill(boxLeft, topY, boxLeft + boxWidth, topY + height, 0x90000000);

		// Lines are centered vertically. With height 40 and two 10 px lines, drawing starts at
		// topY + 10.
		int y = topY + (height - lines.size() * lineHeight) / 2;
		for (FormattedCharSequence line : lines) {
			guiGraphics.centeredText(this.font, line, centerX, y, 0xFFFFFFFF);
			y += lineHeight;
		}
	}

	/** Draws a small filled, outlined badge over the given rect with centered text. */
	protected void renderStatusBadge(GuiGraphicsExtractor guiGraphics, Component text, int left, int top, int width, int height,
		int fillColor, int borderColor, int textColor) {
		guiGraphics.fill(left, top, left + width, top + height, fillColor);
		guiGraphics.outline(left, top, width, height, borderColor);
		// The 4 px text offset is fixed; it does not change with the badge height.
		drawScaledCentered(guiGraphics, text, left + width / 2, top + 4, 0.75F, textColor);
	}

	/** Clears the pending tooltip — call at the top of an item's render pass. */
	protected void clearPendingTooltip() {
		// The immutable empty list means "no tooltip"; setPendingTooltip replaces the list rather
		// than adding to it.
		pendingTooltipLines = List.of();
	}

	/** Records a tooltip to draw for the current frame, at the given screen coordinates. */
	protected void setPendingTooltip(List<Component> lines, int screenX, int screenY) {
		// The caller's list is kept by reference until it is drawn.
		pendingTooltipLines = lines;
		pendingTooltipX = screenX;
		pendingTooltipY = screenY;
	}

	/** Draws the pending tooltip lines (no-op if empty). */
	protected void renderPendingTooltip(GuiGraphicsExtractor guiGraphics) {
		if (!pendingTooltipLines.isEmpty()) {
			guiGraphics.setTooltipForNextFrame(this.font, pendingTooltipLines, Optional.empty(), pendingTooltipX, pendingTooltipY);
		}
	}

	/**
	 * Truncates a (colored) component to fit a pixel width, returning what to display and whether it was cut.
	 * Callers pair this with {@link #setPendingTooltip} to show the full string on hover. A '...' ellipsis is
	 * appended when truncated.
	 */
	protected record TruncatedText(Component shown, boolean truncated) {}

	protected TruncatedText truncateWithTooltip(Component full, String plain, int maxPx) {
		// When the text fits, the original component is returned with its styling. A cut result is
		// plain text only.
		if (this.font.width(full) <= maxPx) {
			return new TruncatedText(full, false);
		}
		// Room for "..." is reserved before cutting. Math.max keeps the width from going negative
		// when maxPx is narrower than the ellipsis, which leaves just "...".
		String cut = this.font.plainSubstrByWidth(plain, Math.max(0, maxPx - this.font.width("..."))) + "...";
		return new TruncatedText(Component.literal(cut), true);
	}

	/**
	 * The text is stripped of legacy formatting and always shown with "..." appended, even when it
	 * already fits in maxLines.
	 */
	protected List<FormattedCharSequence> truncateToLines(String text, int maxLines, int width) {
		String plain = LegacyText.stripFormatting(text);
		while (true) {
			Component trial = Component.literal(plain + "...").withStyle(Style.EMPTY.withColor(ChatFormatting.WHITE));
			List<FormattedCharSequence> lines = this.font.split(trial, width);
			// The empty check ends the loop even when "..." alone needs more than maxLines lines.
			if (lines.size() <= maxLines || plain.isEmpty()) {
				return lines;
			}
			// One character is dropped per pass, and each pass splits the text again.
			plain = plain.substring(0, plain.length() - 1);
		}
	}

	private void drawScaled(GuiGraphicsExtractor guiGraphics, String text, int anchorX, int anchorY, float scale,
		int color, boolean centered) {
		drawScaled(guiGraphics, Component.literal(text), anchorX, anchorY, scale, color, centered);
	}

	/**
	 * Translating before scaling keeps the anchor at its unscaled position while the text shrinks
	 * toward it.
	 */
	private void drawScaled(GuiGraphicsExtractor guiGraphics, Component text, int anchorX, int anchorY, float scale,
		int color, boolean centered) {
		Matrix3x2fStack matrices = guiGraphics.pose();
		matrices.pushMatrix();
		matrices.translate(anchorX, anchorY);
		matrices.scale(scale, scale);
		if (centered) {
			guiGraphics.centeredText(this.font, text, 0, 0, color);
		} else {
			guiGraphics.text(this.font, text, 0, 0, color, false);
		}
		matrices.popMatrix();
	}

	private void renderFeedback(GuiGraphicsExtractor guiGraphics) {
		// An empty message means no feedback, and the footer keeps its plain header colour.
		if (feedbackMessage.getString().isEmpty()) {
			return;
		}
		int color = feedbackSuccess ? 0xFF7CE38B : 0xFFE37C7C;
		int background = feedbackSuccess ? 0xFF163A1F : 0xFF3A1616;
		int feedbackTop = top + panelHeight - footerHeight;
		guiGraphics.fill(left, feedbackTop, left + panelWidth, feedbackTop + footerHeight, background);
		// The 14 px leaves 7 px of padding on each side.
		List<FormattedCharSequence> lines = this.font.split(feedbackMessage, panelWidth - 14);
		// At most three 10 px lines are drawn, which exactly fills the default 30 px footer. A
		// single line starts 10 px down.
		int lineCount = Math.min(lines.size(), 3);
		int renderY = feedbackTop + (footerHeight - lineCount * 10) / 2;
		for (int i = 0; i < lineCount; i++) {
			guiGraphics.centeredText(this.font, lines.get(i), left + panelWidth / 2, renderY + i * 10, color);
		}
	}

	private ResponsivePanelLayout requireResponsiveLayout() {
		if (responsiveLayout == null) {
			throw new IllegalStateException("Responsive layout is not initialized");
		}
		return responsiveLayout;
	}
}
