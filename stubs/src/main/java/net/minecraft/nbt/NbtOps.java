// Stand-in for Minecraft's net.minecraft.nbt.NbtOps: DynamicOps that builds and reads NBT tags.
package net.minecraft.nbt;

import java.util.Map;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * Only strings, ints and maps are built and only strings, numbers and maps read; Minecraft's
 * NbtOps also handles lists and every other tag.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createInt(int value) {
        return new IntTag(value);
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag compound = new CompoundTag();
        entries.forEach(compound::put);
        return compound;
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string
                ? DataResult.success(string.value())
                : DataResult.error("Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag number
                ? DataResult.success(number.box())
                : DataResult.error("Not a number: " + input);
    }

    @Override
    public DataResult<Tag> getMapValue(Tag input, String key) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error("Not a map: " + input);
        }
        Tag value = compound.get(key);
        return value != null ? DataResult.success(value) : DataResult.error("No key " + key + " in " + input);
    }
}
