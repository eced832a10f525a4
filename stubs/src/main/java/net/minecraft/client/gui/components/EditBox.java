// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field with a cursor and a change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the max length), puts the cursor at the end and tells the responder. */
    public void setValue(String text) {
        // No text filter is checked here, unlike Minecraft's setValue, which leaves the value
        // unchanged when its filter rejects the text.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        onValueChange();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, value.length());
            onValueChange();
        }
    }

    /**
     * extendSelection is ignored because this stub keeps no selection. In Minecraft, true extends
     * the highlight to the end.
     */
    public void moveCursorToEnd(boolean extendSelection) {
        moveCursorTo(value.length());
    }

    public void moveCursorTo(int position) {
        cursor = Math.max(0, Math.min(value.length(), position));
        scrollToCursor();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) {
            return false;
        }
        // Only these six keys are handled. Minecraft also handles Ctrl word jumps, Shift
        // selection, and copy, cut, paste and select-all, which here fall to default and return
        // false.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    moveCursorTo(cursor - 1);
                    onValueChange();
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    onValueChange();
                }
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                moveCursorTo(cursor - 1);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                moveCursorTo(cursor + 1);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                moveCursorTo(0);
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                moveCursorToEnd(false);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        graphics.outline(getX(), getY(), width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        graphics.text(font, shown, getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0);
    }

    private int innerWidth() {
        return Math.max(0, width - 8);
    }

    private void scrollToCursor() {
        displayPos = Math.min(displayPos, cursor);
        while (displayPos < cursor && font.width(value.substring(displayPos, cursor)) > innerWidth()) {
            displayPos++;
        }
    }

    private void onValueChange() {
        displayPos = Math.min(displayPos, value.length());
        if (responder != null) {
            responder.accept(value);
        }
    }
}
