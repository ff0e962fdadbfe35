package org.dravavex.server.container.screen;

import java.util.function.BiConsumer;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;

import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.jspecify.annotations.Nullable;

/**
 * Result-slot policy for screens whose result slot is filled server-side.
 */
public interface ResultContainerScreen {

    boolean isResultSlot(ContainerSlotType slotType, int slot);

    boolean isInputSlot(ContainerSlotType slotType);

    /**
     * By default only the whole result stack can be taken, never part of it.
     */
    default boolean isInvalidResultCount(ItemStack result, int count) {
        return count <= 0 || count != result.getCount();
    }

    /**
     * Prepares taking {@code count} of the result, or returns null when the take is not possible.
     */
    @Nullable ResultTake prepareTake(ItemStack result, int count);

    /**
     * Whether an identical stack in the cursor may absorb the collected result.
     */
    default boolean canMergeResult() {
        return true;
    }

    /**
     * Receives each tracked slot type together with its UI slot index.
     */
    void trackResultSlots(BiConsumer<ContainerSlotType, Integer> tracker);

    /**
     * A quoted result, with a check for invalid counts and a factory for the matching take.
     */
    record ResultQuote(ItemStack item, IntPredicate invalidCount, IntFunction<@Nullable ResultTake> prepareTake) {
    }

    /**
     * writeSlots applies the slot changes. afterCommit runs any follow-up effects, such as the
     * stonecutter's cut sound.
     */
    record ResultTake(ItemStack item, Runnable writeSlots, Runnable afterCommit) {
    }
}
