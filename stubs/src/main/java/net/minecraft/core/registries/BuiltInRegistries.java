// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the game's fixed item and sound registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    /** Unknown ids give minecraft:air (Items.AIR). */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM,
            Identifier.fromNamespaceAndPath(Identifier.DEFAULT_NAMESPACE, "air"), Items::bootstrap);
    /** Unknown ids give null. */
    public static final Registry<SoundEvent> SOUND_EVENT =
            new Registry<>(Registries.SOUND_EVENT, null, SoundEvents::bootstrap);

    private BuiltInRegistries() {
    }
}
