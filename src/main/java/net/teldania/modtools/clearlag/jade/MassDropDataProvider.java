/*
 * Server-side Jade data provider for item entities tagged as mass drops. It writes the whole
 * seconds left before expiry into the tag sent to the client. Untagged or already expired items
 * add nothing, so the tooltip side finds no key.
 */
package net.teldania.modtools.clearlag.jade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.teldania.modtools.clearlag.ClearLagService;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IServerDataProvider;

public final class MassDropDataProvider implements IServerDataProvider<EntityAccessor> {
    public static final MassDropDataProvider INSTANCE = new MassDropDataProvider();
    private static final Identifier UID = Identifier.fromNamespaceAndPath("modtools", "clearlag_mass_drop");

    private MassDropDataProvider() {}

    @Override
    public void appendServerData(CompoundTag tag, EntityAccessor accessor) {
        if (!(accessor.getEntity() instanceof ItemEntity item) || !ClearLagService.isMassDropTagged(item)) {
            return;
        }

        long remainingTicks = ClearLagService.massDropExpiresAt(item) - item.level().getGameTime();
        if (remainingTicks <= 0) {
            return;
        }

        // Ticks are rounded up to seconds at 20 per second: 21 ticks give 2, 20 give 1 and 1 gives
        // 1, so a live item never shows 0.
        tag.putInt(MassDropTooltipProvider.KEY_REMAINING_SECONDS, (int) ((remainingTicks + 19) / 20));
    }

    @Override
    public Identifier getUid() {
        return UID;
    }
}
