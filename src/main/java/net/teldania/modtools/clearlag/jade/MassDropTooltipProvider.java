/*
 * Client-side Jade component that reads the remaining-seconds value MassDropDataProvider put into
 * the entity's server data and adds one translated removal line with that number. A missing key,
 * or a value of zero or less, adds nothing.
 */
package net.teldania.modtools.clearlag.jade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public final class MassDropTooltipProvider implements IEntityComponentProvider {
    public static final MassDropTooltipProvider INSTANCE = new MassDropTooltipProvider();
    private static final Identifier UID = Identifier.fromNamespaceAndPath("modtools", "clearlag_mass_drop");
    /**
     * This package-private key is shared with MassDropDataProvider; both sides must use the same
     * string for the value to arrive.
     */
    static final String KEY_REMAINING_SECONDS = "modtools_remaining_seconds";

    private MassDropTooltipProvider() {}

    @Override
    public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
        CompoundTag data = accessor.getServerData();
        if (!data.contains(KEY_REMAINING_SECONDS)) {
            return;
        }

        int seconds = data.getIntOr(KEY_REMAINING_SECONDS, 0);
        if (seconds <= 0) {
            return;
        }

        tooltip.add(Component.translatable("gui.modtools.clearlag.remove_in", seconds));
    }

    @Override
    public Identifier getUid() {
        return UID;
    }
}
