/*
 * Runs a loom for one player: it validates what goes into its banner, dye and pattern-item slots,
 * prices a requested banner pattern and hands back a craft that is checked again before it is
 * taken. quotePattern snapshots the three inputs, checks the pattern item and layer limit, and
 * fires a pattern-select event if the pattern changed. It then builds the banner with the new
 * layer, lets a PrepareResultEvent replace it, and returns a quote whose preparer goes through
 * prepareCraft. Every later step compares the live slots with that snapshot and gives up if
 * anything moved. Closing empties the view and returns the inputs to the player, dropping what
 * does not fit.
 */
package org.dravavex.server.container.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.event.inventory.PrepareResultEvent;
import org.dravavex.api.event.player.PlayerLoomPatternSelectEvent;
import org.dravavex.api.inventory.LoomScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.BlockLoomView;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.util.data.BannerPattern;
import org.dravavex.api.util.data.DyeColor;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.FullContainerName;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.mapping.UIContainerMapping;
import org.dravavex.server.container.view.CloudLoomView;
import org.dravavex.server.item.VanillaItemDyes;
import org.dravavex.server.player.CloudPlayer;

public class CloudLoomContainerScreen extends CloudBlockContainerScreen implements LoomScreen, ResultContainerScreen {
    /**
     * Client UI slot numbers for the loom's inputs and result; trackResultSlots and isResultSlot
     * use these rather than the view's own indexes 0 to 3.
     */
    public static final int BANNER_UI_SLOT = 9;
    public static final int DYE_UI_SLOT = 10;

    private static final int PATTERN_UI_SLOT = 11;
    private static final int RESULT_UI_SLOT = 50;
    private static final int MAX_LAYERS = 6;
    /**
     * Pattern types listed here need the matching pattern item in the material slot; any pattern
     * type not listed needs that slot empty.
     */
    private static final Map<BannerPattern.Type, ItemType> PATTERN_ITEMS = Map.of(
            BannerPattern.Type.PATTERN_BRICK, ItemTypes.FIELD_MASONED_BANNER_PATTERN,
            BannerPattern.Type.PATTERN_CURLY_BORDER, ItemTypes.BORDURE_INDENTED_BANNER_PATTERN,
            BannerPattern.Type.PATTERN_FLOWER, ItemTypes.FLOWER_BANNER_PATTERN,
            BannerPattern.Type.PATTERN_CREEPER, ItemTypes.CREEPER_BANNER_PATTERN,
            BannerPattern.Type.PATTERN_SKULL, ItemTypes.SKULL_BANNER_PATTERN,
            BannerPattern.Type.PATTERN_MOJANG, ItemTypes.MOJANG_BANNER_PATTERN,
            BannerPattern.Type.PATTERN_GLOBE, ItemTypes.GLOBE_BANNER_PATTERN,
            BannerPattern.Type.PATTERN_PIGLIN, ItemTypes.PIGLIN_BANNER_PATTERN,
            BannerPattern.Type.PATTERN_FLOW, ItemTypes.FLOW_BANNER_PATTERN,
            BannerPattern.Type.PATTERN_GUSTER, ItemTypes.GUSTER_BANNER_PATTERN
    );

    private final CloudLoomView loom;
    /**
     * Makes a second close() a no-op and makes isUnavailable true for any quote or take still held
     * after closing.
     */
    private boolean closed;
    /**
     * -1 means no sound has been played yet, so the first result always plays one.
     */
    private int lastSoundTick = -1;

    public CloudLoomContainerScreen(CloudPlayer player, Block block) {
        super(ScreenTypes.LOOM, player, block);
        this.loom = new CloudLoomView(block);
    }

    @Override
    public BlockLoomView getLoom() {
        return this.loom;
    }

    @Override
    public void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        // The inputs are captured before the view's slots are emptied, and returned only after
        // super.close(). Stacks the player's container cannot hold come back from addItem as
        // leftovers and are dropped.
        Inputs inputs = this.inputs();
        this.loom.setBanner(ItemStack.EMPTY);
        this.loom.setDye(ItemStack.EMPTY);
        this.loom.setPattern(ItemStack.EMPTY);
        super.close();
        for (ItemStack stack : List.of(inputs.banner(), inputs.dye(), inputs.material())) {
            if (!stack.isEmpty()) {
                for (ItemStack leftover : this.player.getContainer().addItem(stack)) {
                    this.player.dropItem(leftover);
                }
            }
        }
    }

    @Override
    protected Container getStorageContainer() {
        return this.loom.getContainer();
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        this.addMapping(new UIContainerMapping(ContainerSlotType.LOOM_INPUT, this.loom, 0));
        this.addMapping(new UIContainerMapping(ContainerSlotType.LOOM_DYE, this.loom, 1));
        this.addMapping(new UIContainerMapping(ContainerSlotType.LOOM_MATERIAL, this.loom, 2));
        // Both result slot types point at view slot 3, so a result from either one reads the same
        // stack.
        this.addMapping(new UIContainerMapping(ContainerSlotType.LOOM_RESULT, this.loom, 3));
        this.addMapping(new UIContainerMapping(ContainerSlotType.CREATED_OUTPUT, this.loom, 3));
    }

    @Override
    protected @Nullable FullContainerName uiSlotContainerName(ContainerSlotType type) {
        return switch (type) {
            // Loom slots report no container name; any other slot type falls back to the parent's
            // naming.
            case LOOM_INPUT, LOOM_DYE, LOOM_MATERIAL, LOOM_RESULT, CREATED_OUTPUT -> null;
            default -> super.uiSlotContainerName(type);
        };
    }

    @Override
    public boolean isInputSlot(ContainerSlotType type) {
        return type == ContainerSlotType.LOOM_INPUT || type == ContainerSlotType.LOOM_DYE || type == ContainerSlotType.LOOM_MATERIAL;
    }

    @Override
    public boolean isResultSlot(ContainerSlotType type, int slot) {
        // Only UI slot 50 counts as a result, and only for the two result slot types.
        return slot == RESULT_UI_SLOT && (type == ContainerSlotType.LOOM_RESULT || type == ContainerSlotType.CREATED_OUTPUT);
    }

    @Override
    public void trackResultSlots(BiConsumer<ContainerSlotType, Integer> tracker) {
        tracker.accept(ContainerSlotType.LOOM_INPUT, BANNER_UI_SLOT);
        tracker.accept(ContainerSlotType.LOOM_DYE, DYE_UI_SLOT);
        tracker.accept(ContainerSlotType.LOOM_MATERIAL, PATTERN_UI_SLOT);
        tracker.accept(ContainerSlotType.LOOM_RESULT, RESULT_UI_SLOT);
    }

    @Override
    public ResultContainerScreen.@Nullable ResultTake prepareTake(ItemStack expected, int count) {
        // Always null here; crafting from this screen goes through the preparer inside the quote
        // built by quotePattern.
        return null;
    }

    /**
     * Empty stacks are never rejected. The banner slot takes only banners, the dye slot only items
     * VanillaItemDyes maps to a colour, and the material slot only items in PATTERN_ITEMS. Other
     * slot types are never rejected.
     */
    public boolean rejectsInput(ContainerSlotType type, ItemStack item) {
        if (item.isEmpty()) {
            return false;
        }
        return switch (type) {
            case LOOM_INPUT -> item.getType() != ItemTypes.BANNER;
            case LOOM_DYE -> VanillaItemDyes.color(item.getType()) == null;
            case LOOM_MATERIAL -> !PATTERN_ITEMS.containsValue(item.getType());
            default -> false;
        };
    }

    public ResultContainerScreen.@Nullable ResultQuote quotePattern(String patternId, int requestedCrafts) {
        Inputs inputs = this.inputs();
        BannerPattern.Type pattern = BannerPattern.Type.getByName(patternId);
        // Null here means no result is offered: an unknown pattern id, a count of zero or less, or
        // inputs that fail isUnavailable.
        if (pattern == null || requestedCrafts <= 0 || this.isUnavailable(inputs)) {
            return null;
        }

        // Patterns without a pattern item need an empty material slot
        ItemType required = PATTERN_ITEMS.get(pattern);
        // For example, PATTERN_CREEPER needs a creeper banner pattern in the material slot, while
        // a pattern missing from the map is refused if any item sits there.
        if (required != null ? inputs.material().getType() != required : !inputs.material().isEmpty()) {
            return null;
        }

        // A banner without banner data counts as type 0 with no layers, and its base comes from
        // the COLOR component or, failing that, black.
        BannerData existing = inputs.banner().getOrDefault(ItemDataComponents.BANNER_DATA, BannerData.of(0,
                inputs.banner().getOrDefault(ItemDataComponents.COLOR, DyeColor.BLACK),
                List.of()));
        // Banners of non-zero type are refused, as are banners already at six layers: five layers
        // can take one more, six cannot.
        if (existing.getType() != 0 || existing.getPatterns().size() >= MAX_LAYERS) {
            return null;
        }

        // The select event fires only when the pattern differs from the loom's current selection.
        // A listener may cancel it or swap the pattern, and the inputs are checked again because
        // listeners run before this code resumes.
        if (pattern != this.loom.getSelectedPattern()) {
            PlayerLoomPatternSelectEvent event = new PlayerLoomPatternSelectEvent(this.player, this.loom, pattern);
            this.player.getServer().getEventManager().fire(event);
            if (event.cancellation().isCancelled() || this.isUnavailable(inputs)) {
                return null;
            }
            pattern = event.getPatternType();
        }

        // Dye item ids end in "_dye"; the rest is the colour name
        String dyeId = inputs.dye().getType().getId().getName();
        // For example, "light_blue_dye" has length 14; dropping the last 4 characters leaves
        // "light_blue", which becomes LIGHT_BLUE. A name with no matching DyeColor constant makes
        // valueOf throw IllegalArgumentException.
        DyeColor color = DyeColor.valueOf(dyeId.substring(0, dyeId.length() - 4).toUpperCase(Locale.ROOT));
        List<BannerPattern> layers = new ArrayList<>(existing.getPatterns());
        layers.add(new BannerPattern(pattern, color));
        // The result is a copy of the input banner with amount 1, the same type and base, and the
        // new layer appended.
        ItemStack result = inputs.banner().toBuilder().amount(1).setData(ItemDataComponents.BANNER_DATA,
                BannerData.of(existing.getType(), existing.getBase(), layers)).build();
        PrepareResultEvent prepare = new PrepareResultEvent(this, result);
        this.player.getServer().getEventManager().fire(prepare);
        // Listeners may replace the result; an empty result, or inputs changed meanwhile, yields
        // no quote.
        ItemStack output = prepare.getResult().normalizeBlockState();
        if (output.isEmpty() || this.isUnavailable(inputs)) {
            return null;
        }

        BannerPattern.Type selected = pattern;
        // Each craft uses one banner and one dye, so, for example, 10 requested with 3 banners and
        // 5 dyes allows 3. The pattern item is not counted.
        int maxCrafts = Math.min(requestedCrafts, Math.min(inputs.banner().getCount(), inputs.dye().getCount()));
        return new ResultContainerScreen.ResultQuote(
                output,
                count -> isInvalidCount(output, count, maxCrafts),
                count -> prepareCraft(inputs, selected, output, count, maxCrafts)
        );
    }

    /**
     * Checks again before building the take. crafts is the number of results, so if an event made
     * the output count 2, taking 6 means 3 crafts. On commit, finishCraft gets the banner and dye
     * stacks reduced by crafts and leaves the pattern item untouched; the sound callback is passed
     * separately.
     */
    private ResultContainerScreen.@Nullable ResultTake prepareCraft(Inputs inputs, BannerPattern.Type pattern,
                                                                    ItemStack output, int count, int maxCrafts) {
        if (this.isUnavailable(inputs) || isInvalidCount(output, count, maxCrafts)) {
            return null;
        }
        int crafts = count / output.getCount();
        return new ResultContainerScreen.ResultTake(
                output.withCount(count),
                () -> this.loom.finishCraft(remaining(inputs.banner(), crafts), remaining(inputs.dye(), crafts), pattern, output),
                this::playResultSound
        );
    }

    /**
     * A count is valid only if it is positive, a whole multiple of the output's count, and needs
     * no more crafts than maxCrafts. For example, with output count 2 and maxCrafts 3, a count of
     * 5 or 8 is invalid and 6 is valid.
     */
    private static boolean isInvalidCount(ItemStack output, int count, int maxCrafts) {
        return count <= 0 || count % output.getCount() != 0 || count / output.getCount() > maxCrafts;
    }

    /**
     * Also requires this to still be the player's open screen and the block to still be a loom.
     * The last test compares the live slots with the snapshot by record equality, so any change
     * between quote and take voids it.
     */
    private boolean isUnavailable(Inputs inputs) {
        return this.closed || this.player.getInventoryManager().getScreen() != this
                || this.player.getLevel() != this.block.getLevel()
                || !this.player.isAlive() || this.player.isSpectator()
                || !this.player.canInteractWithBlock(this.block.getPosition())
                || this.player.getLevel().getBlockState(this.block.getPosition()).getType() != BlockTypes.LOOM
                || inputs.banner().getType() != ItemTypes.BANNER
                || VanillaItemDyes.color(inputs.dye().getType()) == null
                || inputs.banner().get(ItemDataComponents.ITEM_LOCK) != null
                || inputs.dye().get(ItemDataComponents.ITEM_LOCK) != null
                || !this.inputs().equals(inputs);
    }

    private Inputs inputs() {
        return new Inputs(this.loom.getBanner(), this.loom.getDye(), this.loom.getPattern());
    }

    // Plays the loom sound at most once per tick
    private void playResultSound() {
        int tick = this.player.getServer().getTick();
        if (this.lastSoundTick != tick) {
            // Storing the tick before playing means a second result taken in the same tick finds a
            // match and stays silent.
            this.lastSoundTick = tick;
            this.player.getLevel().addLevelSoundEvent(this.block.getPosition(), SoundEvent.UI_LOOM_USE);
        }
    }

    /**
     * Taking the whole stack returns EMPTY; otherwise a copy with fewer items, e.g. 5 dyes and 3
     * crafts leave 2.
     */
    private static ItemStack remaining(ItemStack input, int count) {
        return count == input.getCount() ? ItemStack.EMPTY : input.withCount(input.getCount() - count);
    }

    /**
     * A snapshot of the banner, dye and material slots; its equality compares all three stacks.
     */
    private record Inputs(ItemStack banner, ItemStack dye, ItemStack material) {
    }
}
