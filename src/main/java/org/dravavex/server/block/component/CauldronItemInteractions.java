/*
 * Decides what happens when a player uses a held item on a cauldron, and applies it. `use` picks a
 * handler by item type: buckets, bottles, potions, dyes, dyeable equipment, arrows, banners or
 * shulker boxes. Each handler works out the new block state, the new contents and the output item,
 * then passes them to `exchange`. `exchange` checks the player still holds the same item, commits
 * the change through `CauldronBlockHandlers.change`, updates the inventory according to an
 * `ExchangeMode`, and then plays the effects. Bucket handlers first fire a player bucket event
 * through `bucketResult`, and they stop if the event is cancelled or the cauldron changed
 * meanwhile.
 */
package org.dravavex.server.block.component;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.blockentity.CauldronContents;
import org.dravavex.api.event.block.CauldronChangeReason;
import org.dravavex.api.event.player.PlayerBucketEmptyEvent;
import org.dravavex.api.event.player.PlayerBucketEvent;
import org.dravavex.api.event.player.PlayerBucketFillEvent;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.level.particle.ParticleEmitter;
import org.dravavex.api.level.particle.ParticleEmitterTypes;
import org.dravavex.api.level.particle.ParticleNumber;
import org.dravavex.api.level.particle.ParticleStruct;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.potion.PotionForm;
import org.dravavex.api.potion.PotionType;
import org.dravavex.api.potion.PotionTypes;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.Bucket;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.item.ShulkerBoxItems;
import org.dravavex.server.item.VanillaItemDyes;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.network.LevelEffectPacketFactory;
import org.dravavex.server.potion.CloudPotionColor;

/**
 * Cauldron item interactions: buckets, bottles, potions, dyes, dyeable
 * equipment, banners, shulker boxes and tipped arrows.
 */
public final class CauldronItemInteractions {

    /**
     * Fill level of a full cauldron. Bucket emptying sets this level, bucket filling requires it,
     * and bottle emptying caps at it.
     */
    private static final int FULL = 6;
    /**
     * Levels moved by one bottle: filling a bottle needs at least 2 and removes 2, and emptying
     * one adds 2.
     */
    private static final int BOTTLE = 2;
    /**
     * Levels used to dye equipment; washing dye off uses half of this, which is 1.
     */
    private static final int DYE_COST = 2;

    /**
     * Being a key here sends an item to `emptyBucket`, and the value is the content it pours in.
     */
    private static final Map<ItemType, Bucket> BUCKETS = Map.of(
            ItemTypes.WATER_BUCKET, Bucket.WATER,
            ItemTypes.LAVA_BUCKET, Bucket.LAVA,
            ItemTypes.POWDER_SNOW_BUCKET, Bucket.POWDER_SNOW
    );

    /**
     * Being a key here sends an item to `emptyBottle`; `potionItem` maps the other way.
     */
    private static final Map<ItemType, PotionForm> POTIONS = Map.of(
            ItemTypes.POTION, PotionForm.DRINKABLE,
            ItemTypes.SPLASH_POTION, PotionForm.SPLASH,
            ItemTypes.LINGERING_POTION, PotionForm.LINGERING
    );

    /**
     * In survival all modes replace or decrement the held stack. In creative, CONTAINER gives the
     * output only if the inventory lacks it, CREATIVE_COPY always adds the output, and TRANSFORM
     * behaves as in survival.
     */
    private enum ExchangeMode { CONTAINER, CREATIVE_COPY, TRANSFORM }

    /**
     * Attempt to apply {@code item} to the cauldron at {@code block} using {@code player}.
     *
     * @return true if the interaction was handled
     */
    public static boolean use(Block block, Player player, Direction face, ItemStack item) {
        // Returns true even when `emptyBucket` backs out (underwater or event rejected), so a
        // filled bucket always counts as handled.
        final Bucket added = BUCKETS.get(item.getType());
        if (added != null) {
            emptyBucket(block, player, face, item, added);
            return true;
        }
        if (item.getType() == ItemTypes.BUCKET)
            return fillBucket(block, player, face, item);
        if (item.getType() == ItemTypes.GLASS_BOTTLE)
            return fillBottle(block, player, item);
        final PotionForm potionForm = POTIONS.get(item.getType());
        if (potionForm != null)
            return emptyBottle(block, player, item, potionForm);
        // Every later branch needs a non-empty water cauldron; an empty, lava or powder snow
        // cauldron reports unhandled.
        if (CauldronBlockHandlers.fill(block) == 0 || CauldronBlockHandlers.content(block) != Bucket.WATER)
            return false;

        var contents = CauldronBlockHandlers.contents(block);
        // A potion cauldron reacts only to arrows; any other item returns false here rather than
        // being dyed or washed.
        if (contents.potion() != null)
            return tipArrows(block, player, item, contents);

        Integer dyeColor = VanillaItemDyes.color(item.getType());
        if (dyeColor != null) {
            // The first dye sets the colour directly; later dyes mix into the stored colour. The
            // fill level is kept as it is, one dye is used, and the output is empty, so the stack
            // just shrinks.
            int color = contents.color() == null ? dyeColor : VanillaItemDyes.mix(contents.color(), dyeColor);
            exchange(block, player, item, ItemStack.EMPTY, 1, block.getState(),
                    new CauldronContents(null, PotionForm.DRINKABLE, color),
                    CauldronChangeReason.DYE_WATER, SoundTypes.CAULDRON_ADDDYE, ExchangeMode.CONTAINER);
            return true;
        }
        // Dyeable equipment is dyed by coloured water and washed by plain water.
        if (VanillaItemDyes.isDyeable(item.getType().getId()))
            return dyeEquipment(block, player, item, contents);
        // Only plain, uncoloured water washes banners and shulker boxes.
        if (contents.color() != null)
            return false;
        return wash(block, player, item);
    }

    private static void emptyBucket(Block block, Player player, Direction face, ItemStack item, Bucket added) {
        // Checks whether the block above holds a liquid of the water family; a lava or powder snow
        // bucket is refused there.
        boolean underwater = block.getRelative(0, 1, 0).getLiquid().getType().isSameFamily(LiquidTypes.WATER);
        if (added != Bucket.WATER && underwater)
            return;

        Bucket current = CauldronBlockHandlers.content(block);
        // Explodes only when the cauldron is not empty and it holds a potion, or exactly one of
        // the two sides is lava. Water poured onto powder snow does not explode, and the cauldron
        // becomes full water.
        boolean explode = CauldronBlockHandlers.fill(block) > 0
                && (CauldronBlockHandlers.contents(block).potion() != null
                || added == Bucket.LAVA && current != Bucket.LAVA
                || added != Bucket.LAVA && current == Bucket.LAVA);
        SoundType sound = explode
                ? SoundTypes.CAULDRON_EXPLODE
                : switch (added) {
                    case LAVA -> SoundTypes.BUCKET_EMPTY_LAVA;
                    case POWDER_SNOW -> SoundTypes.BUCKET_EMPTY_POWDER_SNOW;
                    default -> SoundTypes.CAULDRON_FILLWATER;
                };
        // The event may be rejected; otherwise its item stack, not the plain bucket, becomes the
        // output.
        ItemStack output = bucketResult(block, player, face, item, ItemStack.from(ItemTypes.BUCKET), true);
        if (output == null)
            return;
        // An explosion leaves water at level 0 instead of the poured content, and either way the
        // contents reset to plain.
        BlockState updated = CauldronBlockHandlers.state(explode ? Bucket.WATER : added,
                explode ? 0 : FULL);
        exchange(block, player, item, output, 1, updated, CauldronContents.PLAIN,
                CauldronChangeReason.BUCKET_EMPTY, sound, ExchangeMode.CONTAINER);
    }

    private static boolean fillBucket(Block block, Player player, Direction face, ItemStack item) {
        // Only a full cauldron with plain contents can be bucketed; dyed or potion water, or a
        // partial fill, is unhandled.
        if (CauldronBlockHandlers.fill(block) != FULL || !CauldronBlockHandlers.contents(block).equals(CauldronContents.PLAIN))
            return false;
        Bucket current = CauldronBlockHandlers.content(block);
        ItemType filled = switch (current) {
            case LAVA -> ItemTypes.LAVA_BUCKET;
            case POWDER_SNOW -> ItemTypes.POWDER_SNOW_BUCKET;
            default -> ItemTypes.WATER_BUCKET;
        };
        SoundType sound = switch (current) {
            case LAVA -> SoundTypes.BUCKET_FILL_LAVA;
            case POWDER_SNOW -> SoundTypes.BUCKET_FILL_POWDER_SNOW;
            default -> SoundTypes.CAULDRON_TAKEWATER;
        };
        ItemStack output = bucketResult(block, player, face, item, ItemStack.from(filled), false);
        // A rejected event still returns true, so the use is consumed although nothing changes.
        if (output == null)
            return true;
        // Level 0 water is the empty state, whatever the cauldron held before.
        exchange(block, player, item, output, 1, CauldronBlockHandlers.state(Bucket.WATER, 0),
                CauldronContents.PLAIN, CauldronChangeReason.BUCKET_FILL, sound, ExchangeMode.CONTAINER);
        return true;
    }

    private static @Nullable ItemStack bucketResult(Block block, Player player, Direction face,
                                                   ItemStack item, ItemStack output, boolean empty) {
        // Captured before firing so that contents changed by a listener can be detected.
        var previous = CauldronBlockHandlers.contents(block);
        // The same block is passed twice, together with the held item and the proposed output.
        PlayerBucketEvent event = empty
                ? new PlayerBucketEmptyEvent(player, block, block, face, item, output)
                : new PlayerBucketFillEvent(player, block, block, face, item, output);
        block.getLevel().getServer().getEventManager().fire(event);
        // Gives null if the event is cancelled, if the live block state is no longer the same
        // object as this block's state, or if the contents no longer equal the captured ones.
        if (event.cancellation().isCancelled()
                || block.getLevel().getBlockState(block.getPosition()) != block.getState()
                || !previous.equals(CauldronBlockHandlers.contents(block)))
            return null;
        return event.getItemStack();
    }

    private static boolean fillBottle(Block block, Player player, ItemStack item) {
        // Level 1 cannot fill a bottle, because a bottle needs a full `BOTTLE` of water.
        if (CauldronBlockHandlers.fill(block) < BOTTLE || CauldronBlockHandlers.content(block) != Bucket.WATER)
            return false;

        var contents = CauldronBlockHandlers.contents(block);
        // Plain or dyed water gives a water potion; a potion cauldron gives its stored potion in
        // its stored form, such as a splash bottle from splash contents.
        PotionType potion = contents.potion() == null ? PotionTypes.WATER : contents.potion();
        ItemType type = potionItem(contents.form());
        ItemStack output = ItemStack.builder(type).setData(ItemDataComponents.POTION_TYPE, potion).build();
        // For example, level 6 becomes 4. The contents are kept even when the level reaches 0.
        BlockState updated = CauldronBlockHandlers.state(Bucket.WATER, CauldronBlockHandlers.fill(block) - BOTTLE);
        SoundType sound = contents.potion() == null ? SoundTypes.CAULDRON_TAKEWATER : SoundTypes.CAULDRON_TAKEPOTION;
        exchange(block, player, item, output, 1, updated, contents, CauldronChangeReason.BOTTLE_FILL,
                sound, ExchangeMode.CONTAINER);
        return true;
    }

    private static boolean emptyBottle(Block block, Player player, ItemStack item, PotionForm form) {
        int level = CauldronBlockHandlers.fill(block);
        // An empty cauldron takes a bottle whatever its content; a non-empty one must hold water.
        if (level > 0 && CauldronBlockHandlers.content(block) != Bucket.WATER)
            return false;

        PotionType potion = item.getOrDefault(ItemDataComponents.POTION_TYPE, PotionTypes.WATER);
        // Only a drinkable water bottle counts as plain water; a splash water bottle or any real
        // potion is stored as potion contents with no colour.
        CauldronContents incoming = potion == PotionTypes.WATER && form == PotionForm.DRINKABLE
                ? CauldronContents.PLAIN
                : new CauldronContents(potion, form, null);
        CauldronContents stored = CauldronBlockHandlers.contents(block);
        // A different potion or form in a non-empty cauldron makes the explosion case.
        boolean changed = level > 0 && (stored.potion() != incoming.potion() || stored.form() != incoming.form());
        // A matching pour into a full cauldron is refused so the bottle is not wasted.
        if (!changed && level == FULL)
            return false;

        // For example, level 5 plus 2 is capped at 6; an explosion empties the cauldron to level 0
        // with plain contents.
        int updatedLevel = changed ? 0 : Math.min(FULL, level + BOTTLE);
        BlockState updated = CauldronBlockHandlers.state(Bucket.WATER, updatedLevel);
        CauldronContents updatedContents = changed ? CauldronContents.PLAIN : incoming;
        SoundType sound = changed
                ? SoundTypes.CAULDRON_EXPLODE
                : incoming.potion() == null ? SoundTypes.CAULDRON_FILLWATER : SoundTypes.CAULDRON_FILLPOTION;
        exchange(block, player, item, ItemStack.from(ItemTypes.GLASS_BOTTLE), 1, updated, updatedContents,
                CauldronChangeReason.BOTTLE_EMPTY, sound, ExchangeMode.CONTAINER);
        return true;
    }

    private static boolean dyeEquipment(Block block, Player player, ItemStack item, CauldronContents contents) {
        Integer color = contents.color();
        // Plain water with undyed equipment has nothing to do.
        if (color == null && item.get(ItemDataComponents.DYED_COLOR) == null)
            return false;
        ItemStackBuilder builder = item.toBuilder().amount(1);
        int used;
        CauldronChangeReason reason;
        SoundType sound;
        // Plain water strips the dye for 1 level; coloured water applies its colour for 2 levels
        // and keeps the colour in the cauldron.
        if (color == null) {
            builder.removeData(ItemDataComponents.DYED_COLOR);
            used = DYE_COST / 2;
            reason = CauldronChangeReason.ARMOR_WASH;
            sound = SoundTypes.CAULDRON_CLEANARMOR;
        } else {
            builder.setData(ItemDataComponents.DYED_COLOR, color);
            used = DYE_COST;
            reason = CauldronChangeReason.ARMOR_DYE;
            sound = SoundTypes.CAULDRON_DYEARMOR;
        }
        // Clamped at 0, so dyeing at level 1 leaves level 0 rather than going negative.
        BlockState updated = CauldronBlockHandlers.state(Bucket.WATER,
                Math.max(0, CauldronBlockHandlers.fill(block) - used));
        // TRANSFORM makes even creative players lose the undyed piece.
        exchange(block, player, item, builder.build(), 1, updated, contents, reason, sound,
                ExchangeMode.TRANSFORM);
        return true;
    }

    private static boolean wash(Block block, Player player, ItemStack item) {
        BannerData banner = item.get(ItemDataComponents.BANNER_DATA);
        // A banner with no patterns falls through to the shulker box check.
        if (banner != null && !banner.getPatterns().isEmpty()) {
            // Drops only the last pattern, and each wash costs one level.
            BannerData washed = BannerData.of(banner.getType(), banner.getBase(),
                    banner.getPatterns().subList(0, banner.getPatterns().size() - 1));
            ItemStack output = item.toBuilder().amount(1)
                    .setData(ItemDataComponents.BANNER_DATA, washed)
                    .build();
            BlockState updated = CauldronBlockHandlers.state(Bucket.WATER, CauldronBlockHandlers.fill(block) - 1);
            // CREATIVE_COPY lets a creative player keep the banner and also receive the washed
            // copy.
            exchange(block, player, item, output, 1, updated, CauldronContents.PLAIN,
                    CauldronChangeReason.BANNER_WASH, SoundTypes.CAULDRON_CLEANBANNER,
                    ExchangeMode.CREATIVE_COPY);
            return true;
        }
        // Every shulker box type except the undyed one is washed back to undyed, costing one
        // level.
        if (item.getType() != ItemTypes.UNDYED_SHULKER_BOX && ShulkerBoxItems.TYPES.contains(item.getType())) {
            ItemStack output = ShulkerBoxItems.recolor(item, ItemTypes.UNDYED_SHULKER_BOX);
            BlockState updated = CauldronBlockHandlers.state(Bucket.WATER, CauldronBlockHandlers.fill(block) - 1);
            exchange(block, player, item, output, 1, updated, CauldronContents.PLAIN,
                    CauldronChangeReason.SHULKER_WASH, SoundTypes.CAULDRON_CLEANARMOR, ExchangeMode.TRANSFORM);
            return true;
        }
        return false;
    }

    private static boolean tipArrows(Block block, Player player, ItemStack item, CauldronContents contents) {
        int level = CauldronBlockHandlers.fill(block);
        // Only arrows with no potion already set can be tipped.
        if (item.getType() != ItemTypes.ARROW || item.get(ItemDataComponents.POTION_TYPE) != null)
            return false;
        // Level 6 tips up to 64 arrows, levels 4–5 up to 32, and levels 1–3 up to 16.
        int maxTipped = level == FULL ? 64 : level >= 4 ? 32 : 16;
        int tipped = Math.min(item.getCount(), maxTipped);
        // At level 3 or below the whole remainder is used. Above that, 16 or fewer arrows cost 1,
        // up to 32 cost 4, and more cost 6. Examples: level 5 with 40 arrows tips 32 and leaves
        // level 1; level 4 with 10 arrows leaves level 3.
        int cost = level <= 3 ? level : tipped <= 16 ? 1 : tipped <= 32 ? 4 : 6;
        ItemStack output = item.toBuilder()
                .amount(tipped)
                .setData(ItemDataComponents.POTION_TYPE, contents.potion())
                .build();
        BlockState updated = CauldronBlockHandlers.state(Bucket.WATER, level - cost);
        // `inputUsed` is the tipped count, so leftover untipped arrows stay in the hand and the
        // tipped ones are given.
        exchange(block, player, item, output, tipped, updated, contents,
                CauldronChangeReason.ARROW_TIP, SoundTypes.CAULDRON_TAKEPOTION, ExchangeMode.CONTAINER);
        return true;
    }

    private static void exchange(Block block, Player player, ItemStack input, ItemStack output,
                                 int inputUsed, BlockState updated, CauldronContents updatedContents,
                                 CauldronChangeReason reason, SoundType sound, ExchangeMode mode) {
        // Captured so `playEffect` can colour effects from the old contents after a reset.
        var previous = CauldronBlockHandlers.contents(block);
        // Aborts if the selected item no longer equals the input or if `change` refuses the new
        // state.
        if (!player.getInventory().getSelectedItem().equals(input)
                || !CauldronBlockHandlers.change(block, player, reason, updated, updatedContents))
            return;
        if (player.isCreative() && mode == ExchangeMode.CREATIVE_COPY) {
            give(player, output);
        } else if (player.isCreative() && mode == ExchangeMode.CONTAINER) {
            if (!output.isEmpty() && !player.getInventory().contains(output))
                give(player, output);
        } else if (input.getCount() == inputUsed) {
            player.getInventory().setSelectedItem(output);
        } else {
            player.getInventory().setSelectedItem(input.toBuilder().amount(input.getCount() - inputUsed).build());
            give(player, output);
        }
        playEffect(block, sound, previous);
    }

    private static void playEffect(Block block, SoundType sound, CauldronContents previous) {
        // Refreshed so the state and contents read are those after the change.
        Block refreshed = block.refresh();
        CauldronContents contents = CauldronBlockHandlers.contents(refreshed);
        // When the change reset the contents to plain, such as after an explosion or a bucket
        // fill, the previous contents supply the colour.
        if (contents.equals(CauldronContents.PLAIN))
            contents = previous;
        int color = contents.color() == null ? 0 : contents.color();
        // A result that is not a `CAULDRON` block counts as fill 0 for the height.
        int fill = refreshed.getState().getType() == BlockTypes.CAULDRON ? CauldronBlockHandlers.fill(refreshed) : 0;
        // Centred on the block at height (6 + 1.5 × fill) / 16; fill 0 gives 0.375 and fill 6
        // gives 0.9375.
        Vector3f position = block.getPosition().toFloat().add(0.5f, (6f + 1.5f * fill) / 16f, 0.5f);
        // A `CloudLevel` gets a chunk packet carrying the sound and the colour; any other level
        // just plays the sound.
        if (block.getLevel() instanceof CloudLevel level)
            level.addChunkPacket(position, LevelEffectPacketFactory.cauldronInteraction(position, sound, color));
        else
            block.getLevel().playSound(position, sound);
        // Particles use the cauldron's current potion, not the fallback contents
        CauldronContents current = CauldronBlockHandlers.contents(refreshed);
        // Only a potion fill gets particles.
        if (sound == SoundTypes.CAULDRON_FILLPOTION && current.potion() != null)
            block.getLevel().spawnParticleEffect(potionParticles(current.potion()), position);
    }

    private static ParticleEmitter potionParticles(PotionType potion) {
        // Falls back to 0x2828FF when no colour comes from the effects; red, green and blue are
        // split out of the low 24 bits and scaled to 0–1 with full alpha.
        int color = CloudPotionColor.calculateEffects(potion.getEffects()).orElse(0x2828FF);
        ParticleStruct tint = new ParticleStruct(Map.of(
                "r", new ParticleNumber(((color >> 16) & 0xff) / 255f),
                "g", new ParticleNumber(((color >> 8) & 0xff) / 255f),
                "b", new ParticleNumber((color & 0xff) / 255f),
                "a", new ParticleNumber(1f)
        ));
        // Emits 10 spell particles in that tint.
        return new ParticleEmitter(ParticleEmitterTypes.CAULDRON_SPELL_EMITTER, null,
                Map.of("variable.particlecount", new ParticleNumber(10f),
                        "variable.color", tint));
    }

    /**
     * An empty output such as dye's is ignored; items the inventory can't take are dropped at the
     * player's position.
     */
    private static void give(Player player, ItemStack item) {
        if (item.isEmpty())
            return;
        for (ItemStack overflow : player.getInventory().addItem(item))
            player.getLevel().dropItem(player.getPosition(), overflow);
    }

    /**
     * Inverse of `POTIONS`, mapping the stored form back to the bottle item used when filling.
     */
    private static ItemType potionItem(PotionForm form) {
        return switch (form) {
            case DRINKABLE -> ItemTypes.POTION;
            case SPLASH -> ItemTypes.SPLASH_POTION;
            case LINGERING -> ItemTypes.LINGERING_POTION;
        };
    }

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private CauldronItemInteractions() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
