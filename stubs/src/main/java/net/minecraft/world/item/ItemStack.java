// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item kind with a count.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * An item and a count with no data components, so the codecs carry no components and the max stack
 * size comes straight from the item.
 */
public final class ItemStack {
    /** Largest count the codecs accept. */
    private static final int MAX_CODEC_COUNT = 99;
    private static final int MAX_ID_LENGTH = 32767;

    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** Encodes a non-empty stack as a map {id: "ns:path", count: int}; parsing accepts a missing count as 1. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                return DataResult.error("Empty ItemStack is not allowed");
            }
            if (stack.getCount() > MAX_CODEC_COUNT) {
                return DataResult.error("Item count " + stack.getCount() + " is above " + MAX_CODEC_COUNT);
            }
            Map<String, T> fields = new LinkedHashMap<>();
            fields.put("id", ops.createString(stack.getItem().getId().toString()));
            fields.put("count", ops.createInt(stack.getCount()));
            return DataResult.success(ops.createMap(fields));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            DataResult<Item> item = ops.getMapValue(input, "id")
                    .flatMap(ops::getStringValue)
                    .flatMap(ItemStack::itemById);
            if (item.isError()) {
                return DataResult.error(item.error().orElse(""));
            }
            DataResult<T> countValue = ops.getMapValue(input, "count");
            DataResult<Integer> count = countValue.isError()
                    ? DataResult.success(1)
                    : countValue.flatMap(ops::getNumberValue).map(Number::intValue);
            return count.flatMap(n -> n >= 1 && n <= MAX_CODEC_COUNT
                    ? DataResult.success(new ItemStack(item.getOrThrow(), n))
                    : DataResult.error("Item count " + n + " is outside 1.." + MAX_CODEC_COUNT));
        }
    };

    /** Var-int count (0 for an empty stack), then the item id for non-empty stacks. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (RegistryFriendlyByteBuf buf, ItemStack stack) -> {
                if (stack.isEmpty()) {
                    ByteBufCodecs.VAR_INT.encode(buf, 0);
                } else {
                    ByteBufCodecs.VAR_INT.encode(buf, stack.getCount());
                    // The real stream codec sends the item as a registry number and adds a
                    // component patch; this writes the id as a UTF-8 string.
                    ByteBufCodecs.stringUtf8(MAX_ID_LENGTH).encode(buf, stack.getItem().getId().toString());
                }
            },
            (RegistryFriendlyByteBuf buf) -> {
                int count = ByteBufCodecs.VAR_INT.decode(buf);
                if (count <= 0) {
                    return EMPTY;
                }
                String id = ByteBufCodecs.stringUtf8(MAX_ID_LENGTH).decode(buf);
                DataResult<Item> item = itemById(id);
                if (item.isError()) {
                    throw new IllegalArgumentException(item.error().orElse(""));
                }
                ItemStack stack = new ItemStack(item.getOrThrow(), count);
                return stack.isEmpty() ? EMPTY : stack;
            });

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    private static DataResult<Item> itemById(String text) {
        Identifier id = Identifier.tryParse(text);
        if (id == null) {
            return DataResult.error("Malformed item id: " + text);
        }
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            return DataResult.error("Unknown item id: " + id);
        }
        return DataResult.success(BuiltInRegistries.ITEM.getValue(id));
    }

    /** Air or a count of zero or less. */
    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    /** Ignored on EMPTY, which must stay empty. */
    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    /** Translated item name, with the English name derived from the id as fallback. */
    public Component getHoverName() {
        // The real name also honours custom and item-name components; here it is always the
        // translation key with an English fallback built from the path.
        Item shown = getItem();
        return Component.translatableWithFallback(shown.getDescriptionId(), shown.getReadableName());
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
