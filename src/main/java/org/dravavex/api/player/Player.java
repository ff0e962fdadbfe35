package org.dravavex.api.player;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.command.CommandSender;
import org.dravavex.api.entity.LivingEntity;
import org.dravavex.api.inventory.view.PlayerInventoryView;
import org.dravavex.api.event.player.KickCause;
import org.dravavex.api.util.Direction;

/**
 * A connected player.
 */
public interface Player extends CommandSender, LivingEntity {

    PlayerInventoryView getInventory();

    GameMode getGameMode();

    default boolean isCreative() {
        return getGameMode() == GameMode.CREATIVE;
    }

    default boolean isSurvival() {
        return getGameMode() == GameMode.SURVIVAL;
    }

    default boolean isAdventure() {
        return getGameMode() == GameMode.ADVENTURE;
    }

    default boolean isSpectator() {
        return getGameMode() == GameMode.SPECTATOR;
    }

    boolean isSneaking();

    /**
     * Whether the player is an operator of the server.
     */
    boolean isOp();

    /**
     * The horizontal direction the player faces.
     */
    default Direction getHorizontalDirection() {
        return Direction.fromYaw(getYaw());
    }

    boolean isOnline();

    /**
     * Whether the player's connection is still open.
     */
    boolean isConnected();

    PlayerAbilities getAbilities();

    /**
     * The time of day the player sees, in ticks.
     */
    long getPlayerTime();

    /**
     * Whether the player's time follows the level's clock.
     */
    boolean isPlayerTimeRelative();

    int getFoodLevel();

    void setFoodLevel(int foodLevel);

    float getSaturation();

    void setSaturation(float saturation);

    /**
     * The id the server knows the player by, the unique id of their profile.
     */
    default UUID getServerId() {
        return getProfile().getUniqueId();
    }

    void kick(Component reason, KickCause cause);

    @Nullable InetSocketAddress getAddress();

    /**
     * Who the player is: the unique id and name they joined with.
     */
    OfflinePlayer getProfile();

    /**
     * The round trip time to the player, in milliseconds.
     */
    int getPing();
}
