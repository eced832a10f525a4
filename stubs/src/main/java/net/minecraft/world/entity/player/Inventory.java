// Stand-in for Minecraft's Inventory: 36 slots that merge and take item stacks.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SIZE = 36;
    private final List<ItemStack> items = new ArrayList<>();

    public Inventory() {
        for (int i = 0; i < SIZE; i++) {
            items.add(ItemStack.EMPTY);
        }
    }

    /** Moves as much of the stack as fits into the slots, shrinking it; true when all of it fit. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItem(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                items.set(i, placed);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }
}
