/*
 * Builds player list add and remove packets and picks who should see them. snapshot and viewers
 * filter any iterable with a caller-supplied visibility test and keep iteration order. snapshot
 * passes the chosen players' profiles to additions. incrementalViewers applies the same filter but
 * leaves out the candidate whose identity matches the subject.
 */
package org.dravavex.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

import org.dravavex.protocol.bedrock.data.skin.SerializedSkin;
import org.dravavex.protocol.bedrock.packet.PlayerListPacket;

/**
 * Builds player list packets and selects the players that should receive them.
 */
@UtilityClass
public final class PlayerListPackets {

    public static PlayerListPacket additions(List<Profile> profiles) {
        PlayerListPacket packet = new PlayerListPacket();
        for (Profile profile : profiles) {
            PlayerListPacket.Entry entry = new PlayerListPacket.Entry(profile.serverId());
            entry.setAction(PlayerListPacket.Action.ADD);
            entry.setName(profile.name());
            entry.setEntityId(profile.entityId());
            entry.setSkin(profile.skin());
            // The entry color comes from the skin, so a Profile with a null skin fails here.
            entry.setColor(profile.skin().getColor());
            entry.setXuid(profile.xuid());
            // Empty rather than null platform chat id.
            entry.setPlatformChatId("");
            packet.getEntries().add(entry);
        }
        return packet;
    }

    public static PlayerListPacket removal(UUID serverId) {
        PlayerListPacket packet = new PlayerListPacket();
        // A removal needs only the id; no name or skin is set.
        PlayerListPacket.Entry entry = new PlayerListPacket.Entry(serverId);
        entry.setAction(PlayerListPacket.Action.REMOVE);
        packet.getEntries().add(entry);
        return packet;
    }

    /**
     * An empty or fully filtered input still yields a packet, just one with no entries.
     */
    public static <T> PlayerListPacket snapshot(Iterable<T> players, Predicate<? super T> visible, Function<? super T, Profile> describe) {
        List<Profile> profiles = new ArrayList<>();
        for (T player : players) {
            if (visible.test(player)) {
                profiles.add(describe.apply(player));
            }
        }
        return additions(profiles);
    }

    public static <T> List<T> viewers(Iterable<T> candidates, Predicate<? super T> visible) {
        List<T> selected = new ArrayList<>();
        candidates.forEach(candidate -> {
            if (visible.test(candidate)) {
                selected.add(candidate);
            }
        });
        return selected;
    }

    public static <T> List<T> incrementalViewers(Iterable<T> candidates, UUID subject, Function<? super T, UUID> identity, Predicate<? super T> visible) {
        // Calling subject.equals means a null identity does not fail, but a null subject throws.
        // The subject is excluded before visible is tested.
        return viewers(candidates, candidate -> !subject.equals(identity.apply(candidate)) && visible.test(candidate));
    }

    public record Profile(UUID serverId, long entityId, String name, SerializedSkin skin, String xuid) {
    }
}
