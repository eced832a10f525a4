// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: vanilla sounds, registered in BuiltInRegistries.SOUND_EVENT.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers only a small subset of the vanilla sounds under the default namespace, so other
 * vanilla sound ids are not registered.
 */
public final class SoundEvents {
    public static final SoundEvent ANVIL_LAND = register("block.anvil.land");
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
    public static final SoundEvent NOTE_BLOCK_BELL = register("block.note_block.bell");
    public static final SoundEvent NOTE_BLOCK_CHIME = register("block.note_block.chime");
    public static final SoundEvent NOTE_BLOCK_HARP = register("block.note_block.harp");
    public static final SoundEvent NOTE_BLOCK_PLING = register("block.note_block.pling");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent VILLAGER_NO = register("entity.villager.no");
    public static final SoundEvent VILLAGER_YES = register("entity.villager.yes");
    public static final SoundEvent UI_BUTTON_CLICK = register("ui.button.click");
    public static final SoundEvent UI_TOAST_IN = register("ui.toast.in");

    private static SoundEvent register(String path) {
        Identifier id = Identifier.fromNamespaceAndPath(Identifier.DEFAULT_NAMESPACE, path);
        return BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent(id));
    }

    /** Called by BuiltInRegistries before the first sound lookup; loading this class registers the constants. */
    public static void bootstrap() {
    }

    private SoundEvents() {
    }
}
