package org.dravavex.server.command.defaults;

import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentLike;

import org.dravavex.api.command.CommandSender;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.entity.TeleportCause;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.math.GenericMath;
import org.dravavex.math.vector.Vector3f;

/**
 * One executed {@code /tp} operation. Each variant knows its destination and its own
 * player-facing wording.
 */
public sealed interface TeleportOperation permits TeleportOperation.ToEntity, TeleportOperation.ToCoordinates {

    Location destination(Entity origin);

    Component report(Entity origin);

    Component victimReport();

    default void execute(Entity origin, CommandSender sender, Consumer<Component> broadcast) {
        origin.teleport(destination(origin), TeleportCause.COMMAND);
        broadcast.accept(report(origin));
        if (origin instanceof Player player && origin != sender) {
            player.sendMessage(victimReport());
        }
    }

    /** Teleport moving the origin onto a target entity. */
    record ToEntity(Entity target) implements TeleportOperation {

        @Override
        public Location destination(Entity origin) {
            return target.getLocation();
        }

        @Override
        public Component report(Entity origin) {
            return Component.translatable("commands.tp.success",
                    new ComponentLike[]{Component.text(origin.getName()), Component.text(target.getName())});
        }

        @Override
        public Component victimReport() {
            return Component.translatable("commands.tp.successVictim",
                    new ComponentLike[]{Component.text(target.getName())});
        }
    }

    /** Teleport moving the origin to coordinates in the source's level. */
    record ToCoordinates(
            Vector3f position, Float yaw, Float pitch, CommandSourceStack source
    ) implements TeleportOperation {

        @Override
        public Location destination(Entity origin) {
            float currentYaw = origin.getYaw();
            float currentPitch = origin.getPitch();
            return Location.from(
                    position,
                    yaw == null ? currentYaw : yaw,
                    pitch == null ? currentPitch : pitch,
                    source.level()
            );
        }

        @Override
        public Component report(Entity origin) {
            return Component.translatable("commands.tp.success.coordinates",
                    new ComponentLike[]{Component.text(origin.getName()),
                    Component.text(String.valueOf(GenericMath.round(position.getX(), 2))),
                    Component.text(String.valueOf(GenericMath.round(position.getY(), 2))),
                    Component.text(String.valueOf(GenericMath.round(position.getZ(), 2)))});
        }

        @Override
        public Component victimReport() {
            return Component.translatable("commands.tp.successVictim",
                    new ComponentLike[]{Component.text(position.toString())});
        }
    }
}
