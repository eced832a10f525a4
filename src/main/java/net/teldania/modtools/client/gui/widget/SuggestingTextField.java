/*
 * Text input that keeps a filtered list of candidate strings and shows up to eight of them as rows
 * under the box. The responder rebuilds the list on every value change, and setFocused rebuilds it
 * when focus is gained. The owning screen must call renderSuggestions after its other widgets,
 * which also records the hovered row, and then route clicks to mouseClickedSuggestion, which uses
 * that recorded row. Enter and Escape close the list, and only Escape consumes the key.
 */
package net.teldania.modtools.client.gui.widget;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * 带补全浮层的输入框：随内容实时列出包含输入文本的候选项，点击候选项即填入。
 */
public class SuggestingTextField extends EditBox {

    private static final int MAX_SUGGESTIONS = 8;
    private static final int ROW_HEIGHT = 12;

    /**
     * List.copyOf keeps an immutable snapshot, so later edits to the caller's collection do not
     * change matching. It also rejects null elements.
     */
    private List<String> candidates = List.of();
    private List<String> suggestions = List.of();
    private boolean suggestionsVisible;
    private int hoveredSuggestion = -1;
    private Runnable onChange = () -> {
    };

    public SuggestingTextField(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
        setResponder(value -> {
            refreshSuggestions();
            this.onChange.run();
        });
    }

    public void setCandidates(Collection<String> candidates) {
        this.candidates = List.copyOf(candidates);
        refreshSuggestions();
    }

    private void refreshSuggestions() {
        String value = getValue().trim().toLowerCase(Locale.ROOT);
        // Substring matching with prefix matches first; empty input shows nothing.
        if (value.isEmpty()) {
            this.suggestions = List.of();
        } else {
            // Matching is a case-insensitive substring test. Prefix matches come first, with
            // natural (case-sensitive) order inside each group. Example: input st with Stone, Best
            // and stick gives Stone, stick, Best, because uppercase S sorts before lowercase s.
            this.suggestions = this.candidates.stream()
                .filter(c -> c.toLowerCase(Locale.ROOT).contains(value))
                .sorted(Comparator
                    .<String>comparingInt(c -> c.toLowerCase(Locale.ROOT).startsWith(value) ? 0 : 1)
                    .thenComparing(Comparator.naturalOrder()))
                .limit(MAX_SUGGESTIONS)
                .toList();
        }
        // The list opens only while the field is focused, so candidates set on an unfocused field
        // stay hidden.
        this.suggestionsVisible = !this.suggestions.isEmpty() && isFocused();
        // A stale index could point past the end of a shorter new list, so hover is cleared until
        // the next render.
        this.hoveredSuggestion = -1;
    }

    public boolean isSuggestionsVisible() {
        // The flag alone can be out of date, so focus and visibility are checked again here.
        return this.suggestionsVisible && isFocused() && this.visible;
    }

    /** 由屏幕在所有部件之后渲染，保证浮层浮于其他组件之上。 */
    public void renderSuggestions(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        if (!isSuggestionsVisible()) {
            return;
        }
        int x = getX();
        int y = getY() + getHeight();
        // Hover is recomputed every frame, and a click picks whichever row this frame found under
        // the mouse.
        this.hoveredSuggestion = -1;
        for (int i = 0; i < this.suggestions.size(); i++) {
            int rowY = y + i * ROW_HEIGHT;
            // The right edge is inclusive and each row's bottom is exclusive, so adjacent rows
            // never both count as hovered.
            boolean hovered = mouseX >= x && mouseX <= x + getWidth() && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
            if (hovered) {
                this.hoveredSuggestion = i;
            }
            graphics.fill(x, rowY, x + getWidth(), rowY + ROW_HEIGHT, hovered ? 0xFF4A2226 : 0xFF201013);
            graphics.text(font, this.suggestions.get(i), x + 3, rowY + 2, 0xFFE0E0E0);
        }
        graphics.outline(x, y, getWidth(), this.suggestions.size() * ROW_HEIGHT, 0xFF8B1A1F);
    }

    /** @return 是否点中了某个候选项 */
    public boolean mouseClickedSuggestion(double mouseX, double mouseY, int button) {
        // This works only after renderSuggestions has run with the mouse over a row.
        if (isSuggestionsVisible() && this.hoveredSuggestion >= 0) {
            setValue(this.suggestions.get(this.hoveredSuggestion));
            moveCursorToEnd(false);
            this.suggestionsVisible = false;
            this.onChange.run();
            return true;
        }
        return false;
    }

    public void hideSuggestions() {
        this.suggestionsVisible = false;
    }

    @Override
    public void setFocused(boolean focused) {
        boolean wasFocused = isFocused();
        super.setFocused(focused);
        // Losing focus hides the list. Regaining focus refreshes it against the current text,
        // since the candidates may have changed in the meantime.
        if (!focused) {
            this.suggestionsVisible = false;
        } else if (!wasFocused) {
            refreshSuggestions();
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // Enter only hides the list and still reaches super.keyPressed, so the typed text is
        // accepted as it is.
        if (isSuggestionsVisible() && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) {
            // Enter without picking a suggestion falls through (accept current text).
            this.suggestionsVisible = false;
        } else if (isSuggestionsVisible() && key == GLFW.GLFW_KEY_ESCAPE) {
            // First Esc only closes the suggestions instead of leaving the screen.
            this.suggestionsVisible = false;
            // Returning true consumes the key, so the screen does not receive this Escape.
            return true;
        }
        return super.keyPressed(event);
    }
}
