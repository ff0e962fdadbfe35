/*
 * Implements cauldron behaviour: item use by players, keeping the Cauldron block entity in step
 * with state changes, filling from pointed dripstone on tick, reacting to entities inside the
 * basin, and filling from rain or snow. Every level change is built with state() and routed
 * through change(). That method fires a CauldronLevelChangeEvent and gives up if the event is
 * cancelled or if the block, its contents or a player's held item changed while the event was
 * handled. Otherwise it writes the state and the block entity contents. Contents other than PLAIN
 * survive only in a cauldron holding water at a level above zero.
 */
package org.dravavex.server.block.component;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidType;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.blockentity.Cauldron;
import org.dravavex.api.blockentity.CauldronContents;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.block.CauldronChangeReason;
import org.dravavex.api.event.block.CauldronLevelChangeEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.data.Bucket;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

public final class CauldronBlockHandlers {

    /**
     * Top fill level; drips, precipitation and extinguishing move the level in steps of BOTTLE,
     * capped here.
     */
    private static final int FULL = 6;
    private static final int BOTTLE = 2;

    /**
     * Null and spectator players never interact; otherwise the result of
     * CauldronItemInteractions.use decides whether the use was handled.
     */
    public static final UseBlockHandler USE = (block, player, face, item) ->
            player != null && !player.isSpectator() && CauldronItemInteractions.use(block, player, face, item);

    /**
     * Creates the block entity if it is missing and marks it dirty, then applies the same rule as
     * change(): an empty or non-water cauldron is reset to PLAIN contents.
     */
    public static final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        Cauldron cauldron;
        if (blockEntity instanceof Cauldron existing) {
            cauldron = existing;
        } else {
            cauldron = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.CAULDRON, block);
            cauldron.setDirty();
        }
        if (fill(block) == 0 || content(block) != Bucket.WATER) {
            cauldron.setContents(CauldronContents.PLAIN);
        }
    };

    public static final TickBlockHandler ON_TICK = (block, random) -> {
        Block tip = PointedDripstoneBlockHandlers.findTipAbove(block);
        if (tip == null) {
            return;
        }
        LiquidType fluid = PointedDripstoneBlockHandlers.fillingFluid(tip);
        if (fluid == null || !canReceiveDrip(block, fluid)) {
            return;
        }

        // canReceiveDrip admits lava only into an empty cauldron, so lava jumps straight to FULL;
        // water adds BOTTLE, so a cauldron at 4 or 5 ends at 6.
        boolean lava = fluid == LiquidTypes.LAVA;
        Bucket content = lava ? Bucket.LAVA : Bucket.WATER;
        int updatedLevel = lava ? FULL : Math.min(FULL, fill(block) + BOTTLE);
        BlockState updated = state(content, updatedLevel);
        if (change(block, null, CauldronChangeReason.NATURAL_FILL, updated)) {
            SoundType sound = lava ? SoundTypes.CAULDRON_DRIP_LAVA_POINTED_DRIPSTONE
                    : SoundTypes.CAULDRON_DRIP_WATER_POINTED_DRIPSTONE;
            // The tick may pass no random source, so the thread-local generator is used instead;
            // the pitch lands between 0.9 and 1.0.
            RandomGenerator source = random == null ? ThreadLocalRandom.current() : random;
            float pitch = 0.9f + (source.nextFloat() * 0.1f);
            block.getLevel().playSound(block.getPosition(), sound, 2.0f, pitch);
        }
    };

    public static final EntityInsideBlockHandler ON_ENTITY_INSIDE = (block, entity, precise) -> {
        int fill = fill(block);
        BoundingBox bounds = entity.getBoundingBox();
        // The liquid surface rises 1.5/16 per level above a 6/16 base: at fill 2 it is 9/16 above
        // the block's Y, and at fill 6 it is 15/16.
        float surface = block.getY() + (6.0f + 1.5f * fill) / 16.0f;
        // The entity must overlap the basin interior, which spans 0.125 to 0.875 in X and Z and
        // starts 0.25 up, and it must reach below the surface. An empty cauldron is ignored.
        if (fill == 0 || bounds.getMinY() >= surface || bounds.getMaxY() <= block.getY() + 0.25f
                || bounds.getMaxX() <= block.getX() + 0.125f || bounds.getMinX() >= block.getX() + 0.875f
                || bounds.getMaxZ() <= block.getZ() + 0.125f || bounds.getMinZ() >= block.getZ() + 0.875f) {
            return;
        }

        // A lava cauldron treats the entity like lava, whether or not it is burning.
        if (content(block) == Bucket.LAVA) {
            DefaultBlockHandlers.LAVA_ENTITY_INSIDE.execute(block, entity, precise);
            return;
        }
        if (entity.isOnFire() && mayChangeContents(block, entity)) {
            // Draining clamps at 0. A cauldron at 2 becomes empty, and change() then resets its
            // contents to PLAIN. The fire is put out only if the change is accepted.
            BlockState updated = state(content(block), Math.max(0, fill - BOTTLE));
            if (change(block, entity, CauldronChangeReason.EXTINGUISH, updated)) {
                entity.extinguish();
            }
        }
    };

    /**
     * The cauldron must be below FULL with PLAIN contents. An empty one accepts water or lava,
     * while a partly filled one accepts only water on water.
     */
    public static boolean canReceiveDrip(Block block, LiquidType fluid) {
        return (fluid == LiquidTypes.WATER || fluid == LiquidTypes.LAVA)
                && block.getState().getType() == BlockTypes.CAULDRON
                && fill(block) < FULL
                && isPlain(block)
                && (fill(block) == 0 || (content(block) == Bucket.WATER && fluid == LiquidTypes.WATER));
    }

    /**
     * The fill chance per call is 10% for snow and 5% for rain. A partly filled cauldron must
     * already hold the same precipitation, and random must be non-null because it is used
     * directly.
     */
    public static void collectPrecipitation(Block block, boolean snow, RandomGenerator random) {
        if (block.getState().getType() != BlockTypes.CAULDRON) {
            return;
        }
        int fill = fill(block);
        Bucket precipitation = snow ? Bucket.POWDER_SNOW : Bucket.WATER;
        if (fill == FULL || !isPlain(block) || (fill > 0 && content(block) != precipitation)
                || random.nextFloat() >= (snow ? 0.1f : 0.05f)) {
            return;
        }
        BlockState updated = state(precipitation, Math.min(FULL, fill + BOTTLE));
        change(block, null, CauldronChangeReason.NATURAL_FILL, updated);
    }

    /**
     * Proposes the cauldron's current contents unchanged, so only the state differs.
     */
    private static boolean change(Block block, @Nullable Entity entity, CauldronChangeReason reason, BlockState updated) {
        return change(block, entity, reason, updated, contents(block));
    }

    public static boolean change(Block block, @Nullable Entity entity, CauldronChangeReason reason,
                                  BlockState updated, CauldronContents contents) {
        // Contents and held item are captured before firing, so that changes made by event
        // handlers can be detected afterwards.
        CauldronContents previous = contents(block);
        ItemStack held = entity instanceof Player player ? player.getInventory().getSelectedItem() : null;
        CauldronLevelChangeEvent event = new CauldronLevelChangeEvent(block, entity, reason, updated, contents);
        block.getLevel().getServer().getEventManager().fire(event);
        // Abort if the cauldron or the player's held item changed while the event was handled
        if (event.cancellation().isCancelled()
                || block.getLevel().getBlockState(block.getPosition()) != block.getState()
                || !previous.equals(contents(block))
                || entity instanceof Player player && !Objects.equals(held, player.getInventory().getSelectedItem())) {
            return false;
        }

        // Handlers may replace the proposed state and contents, so the event's values are used
        // rather than the arguments.
        BlockState result = event.getNewState();
        CauldronContents accepted = event.getNewContents();
        if (result.getType() != BlockTypes.CAULDRON || result.ensureTrait(BlockTraits.FILL_LEVEL) == 0
                || result.ensureTrait(BlockTraits.CAULDRON_TYPE) != Bucket.WATER) {
            accepted = CauldronContents.PLAIN;
        }
        // Writes only when the state differs, and treats a refused write as a failed change.
        if (result != block.getState() && !block.getLevel().setBlockState(block.getPosition(), result)) {
            return false;
        }
        // Re-reads the block to confirm that the level really holds the result before touching the
        // block entity.
        if (block.getLevel().getBlockState(block.getPosition()) != result) {
            return false;
        }
        if (result.getType() == BlockTypes.CAULDRON) {
            Cauldron cauldron = block.getLevel().getBlockEntity(block.getPosition()) instanceof Cauldron existing
                    ? existing : null;
            // A block entity is created only when non-PLAIN contents must be stored; an existing
            // one is always updated, including being reset to PLAIN.
            if (cauldron == null && !accepted.equals(CauldronContents.PLAIN)) {
                cauldron = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.CAULDRON, block.refresh());
            }
            if (cauldron != null) {
                cauldron.setContents(accepted);
            }
        }
        return true;
    }

    /**
     * With no Cauldron block entity at the position, the contents count as PLAIN.
     */
    public static CauldronContents contents(Block block) {
        return block.getLevel().getBlockEntity(block.getPosition()) instanceof Cauldron cauldron
                ? cauldron.getContents() : CauldronContents.PLAIN;
    }

    private static boolean isPlain(Block block) {
        return contents(block).equals(CauldronContents.PLAIN);
    }

    /**
     * A player needs to be a non-spectator and either an operator or outside the spawn radius;
     * that radius is checked only on a CloudLevel. Any other entity follows the MOB_GRIEFING game
     * rule.
     */
    private static boolean mayChangeContents(Block block, org.dravavex.api.entity.Entity entity) {
        if (entity instanceof Player player) {
            return !player.isSpectator() && (player.isOp()
                    || !(block.getLevel() instanceof CloudLevel level) || !level.isInSpawnRadius(block.getPosition()));
        }
        return block.getLevel().getGameRules().get(GameRules.MOB_GRIEFING);
    }

    public static int fill(Block block) {
        return block.getState().ensureTrait(BlockTraits.FILL_LEVEL);
    }

    public static Bucket content(Block block) {
        return block.getState().ensureTrait(BlockTraits.CAULDRON_TYPE);
    }

    /**
     * Builds from the default cauldron state, so traits other than type and level keep their
     * defaults.
     */
    public static BlockState state(Bucket content, int fill) {
        return BlockTypes.CAULDRON.getDefaultState()
                .withTrait(BlockTraits.CAULDRON_TYPE, content)
                .withTrait(BlockTraits.FILL_LEVEL, fill);
    }

    /**
     * Throws so that even reflective instantiation fails.
     */
    private CauldronBlockHandlers() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
