// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton: a widget pressed by a left click.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress();
    }
}
