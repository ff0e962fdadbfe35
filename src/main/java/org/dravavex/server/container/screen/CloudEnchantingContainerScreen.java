/*
 * Runs an enchanting table window over its own view holding an input item and a reagent. The view
 * is given updateOffers as its callback, which counts the bookshelves around the table and
 * generates offers from the input, that count and the player's enchantment seed; sendOffers writes
 * the current offers to the client. On close, both items are taken out of the view before the
 * listener is removed, then added to the player's inventory, with whatever does not fit dropped.
 */
package org.dravavex.server.container.screen;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.inventory.EnchantingScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.EnchantingView;
import org.dravavex.api.inventory.view.EnchantmentOffer;
import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.EnchantOptionData;
import org.dravavex.protocol.bedrock.packet.PlayerEnchantOptionsPacket;
import org.dravavex.server.block.component.EnchantingTableBlockHandlers;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.mapping.UIContainerMapping;
import org.dravavex.server.container.view.CloudEnchantingView;
import org.dravavex.server.enchantment.TableEnchantments;
import org.dravavex.server.player.CloudPlayer;

/**
 * The window of an enchanting table: the offers for the item put in follow the bookshelves around
 * the table and the player's enchantment seed.
 */
public class CloudEnchantingContainerScreen extends CloudBlockContainerScreen implements EnchantingScreen {

    private final CloudEnchantingView enchanting;

    public CloudEnchantingContainerScreen(CloudPlayer player, Block block) {
        super(ScreenTypes.ENCHANTING, player, block);
        // The seed is passed as a supplier, not a value, so the view reads the player's seed when
        // it asks for it.
        this.enchanting = new CloudEnchantingView(this::updateOffers, () -> player.getExperience().enchantmentSeed());
    }

    @Override
    public EnchantingView getEnchanting() {
        return this.enchanting;
    }

    private void updateOffers() {
        // Bookshelves are counted on each update, so shelves placed or broken while the window is
        // open change the next offers.
        int bookshelves = EnchantingTableBlockHandlers.countBookshelves(this.block.getLevel(), this.block.getPosition());
        this.enchanting.updateOffers(TableEnchantments.generate(this.enchanting.getInput(), bookshelves, this.enchanting.getSeed()));
    }

    /**
     * Sends the client the offers it shows, each by its slot as its network id.
     */
    public void sendOffers() {
        PlayerEnchantOptionsPacket packet = new PlayerEnchantOptionsPacket();
        List<@Nullable EnchantmentOffer> offers = this.enchanting.getOffers();
        // Null offers are skipped, but each sent offer keeps its list index as its id: with offers
        // at indexes 0 and 2 and index 1 null, ids 0 and 2 go out.
        for (int slot = 0; slot < offers.size(); slot++) {
            EnchantmentOffer offer = offers.get(slot);
            if (offer != null) {
                packet.getOptions().add(new EnchantOptionData(offer.cost(), offer.enchantments().stream()
                        .map(enchantment -> enchantment.type().identifier() + " " + enchantment.level()).toList(), slot));
            }
        }
        this.player.sendPacket(packet);
    }

    @Override
    protected Container getStorageContainer() {
        return this.enchanting.getContainer();
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        // Each slot type maps to one fixed slot of the view, whatever UI slot the client names.
        this.addMapping(new UIContainerMapping(ContainerSlotType.ENCHANTING_INPUT, this.enchanting, CloudEnchantingView.INPUT_SLOT));
        this.addMapping(new UIContainerMapping(ContainerSlotType.ENCHANTING_MATERIAL, this.enchanting, CloudEnchantingView.REAGENT_SLOT));
    }

    /**
     * The item and the lapis go back to the player, and what does not fit is dropped.
     */
    @Override
    public void close() {
        // Both items are read before the slots are emptied, so nothing is lost once the slots are
        // cleared.
        List<ItemStack> items = List.of(this.enchanting.getInput(), this.enchanting.getReagent());
        this.enchanting.setInput(ItemStack.EMPTY);
        this.enchanting.setReagent(ItemStack.EMPTY);
        super.close();
        for (ItemStack item : items) {
            // addItem gives back what did not fit, and each such stack is dropped by the player.
            for (ItemStack leftover : this.player.getContainer().addItem(item)) {
                this.player.dropItem(leftover);
            }
        }
    }
}
