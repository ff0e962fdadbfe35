/*
 * Declares the typed keys an item type is configured with. Each key is an ItemBehavior whose
 * identifier is parsed from a lowercase string and whose type parameter states what is stored
 * under it. Some keys hold handler types that compute a value or react to use, and others hold
 * plain values such as a SoundType or an Integer.
 */
package org.dravavex.api.item;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.BooleanTypeHandler;
import org.dravavex.api.block.component.IntTypeHandler;
import org.dravavex.api.item.component.ArmorComponent;
import org.dravavex.api.item.component.BlockItemHandler;
import org.dravavex.api.item.component.DamageItemHandler;
import org.dravavex.api.item.component.DeathProtectionComponent;
import org.dravavex.api.item.component.EnchantItemHandler;
import org.dravavex.api.item.component.EquipmentSlotItemHandler;
import org.dravavex.api.item.component.FinishUseHandler;
import org.dravavex.api.item.component.IntItemHandler;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.api.item.component.UseOnHandler;
import org.dravavex.api.item.data.JukeboxSong;
import org.dravavex.api.level.sound.SoundType;

/**
 * Lombok's UtilityClass makes the class final with a private constructor that throws, so it is
 * never instantiated.
 */
@UtilityClass
public class ItemBehaviors {
    /**
     * The type parameter exists only at compile time and is erased at runtime.
     */
    public static final ItemBehavior<IntItemHandler> GET_MAX_STACK_SIZE = ItemBehavior.of("get_max_stack_size");
    public static final ItemBehavior<IntItemHandler> GET_MAX_DAMAGE = ItemBehavior.of("get_max_damage");
    /**
     * DAMAGEABLE and FUEL_DURATION are typed with handlers from the block component package,
     * unlike the item handlers around them.
     */
    public static final ItemBehavior<BooleanTypeHandler> DAMAGEABLE = ItemBehavior.of("damageable");
    public static final ItemBehavior<DamageItemHandler> ON_DAMAGE = ItemBehavior.of("on_damage");
    public static final ItemBehavior<IntItemHandler> GET_ENCHANTABILITY = ItemBehavior.of("get_enchantability");
    public static final ItemBehavior<EnchantItemHandler> CAN_ENCHANT_WITH = ItemBehavior.of("can_enchant_with");
    public static final ItemBehavior<BlockItemHandler> GET_BLOCK = ItemBehavior.of("get_block");
    public static final ItemBehavior<EquipmentSlotItemHandler> GET_EQUIPMENT_SLOT = ItemBehavior.of("get_equipment_slot");
    /**
     * From here to JUKEBOX_PLAYABLE, the keys are typed with component and data types rather than
     * item handlers.
     */
    public static final ItemBehavior<ArmorComponent> ARMOR = ItemBehavior.of("armor");
    public static final ItemBehavior<SoundType> EQUIP_SOUND = ItemBehavior.of("equip_sound");
    public static final ItemBehavior<DeathProtectionComponent> DEATH_PROTECTION = ItemBehavior.of("death_protection");
    public static final ItemBehavior<JukeboxSong> JUKEBOX_PLAYABLE = ItemBehavior.of("jukebox_playable");
    /**
     * Ticks the item burns for in a furnace.
     */
    public static final ItemBehavior<IntTypeHandler> FUEL_DURATION = ItemBehavior.of("fuel_duration");
    /**
     * The chance, in percent, that the item raises a composter's level.
     */
    public static final ItemBehavior<Integer> COMPOSTING_CHANCE = ItemBehavior.of("composting_chance");
    /**
     * Using the item in the air.
     */
    public static final ItemBehavior<UseHandler> USE = ItemBehavior.of("use");
    /**
     * Using the item on a face of a block.
     */
    public static final ItemBehavior<UseOnHandler> USE_ON = ItemBehavior.of("use_on");
    /**
     * The end of using the item over time.
     */
    public static final ItemBehavior<FinishUseHandler> FINISH_USE = ItemBehavior.of("finish_use");
}
