/*
 * Turns a player's time and their level's gamerules into Bedrock packets. The time packet carries
 * the player's time folded into the lunar cycle. Every gamerule packet reports the daylight-cycle
 * rule as advancesAutomatically decides for that player, not as the level stores it, so the
 * client's clock only runs by itself when the server's clock would advance at normal speed.
 */
package org.dravavex.server.network;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.level.WorldClock;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.player.Player;
import org.dravavex.protocol.bedrock.data.GameRuleData;
import org.dravavex.protocol.bedrock.packet.GameRulesChangedPacket;
import org.dravavex.protocol.bedrock.packet.SetTimePacket;

/**
 * Builds time and gamerule packets. Network time wraps every eight-day lunar cycle.
 */
@UtilityClass
public final class LevelTimePacketFactory {

    private static final long LUNAR_CYCLE_TICKS = 192_000L;

    /**
     * floorMod keeps the result in 0..191999 even for negative input, so the int cast never
     * overflows: 200000 gives 8000 and -1 gives 191999.
     */
    public static int networkTime(long fullTime) {
        return (int) Math.floorMod(fullTime, LUNAR_CYCLE_TICKS);
    }

    public static SetTimePacket time(Player player) {
        SetTimePacket packet = new SetTimePacket();
        packet.setTime(networkTime(player.getPlayerTime()));
        return packet;
    }

    public static boolean advancesAutomatically(Player player) {
        WorldClock clock = player.getLevel().getDefaultClock();
        // All five conditions must hold: a default clock exists, player time is relative, the
        // clock is not paused, its rate is exactly 1, and the daylight-cycle rule is on. A rate of
        // 2, for example, returns false.
        return clock != null
                && player.isPlayerTimeRelative()
                && !clock.isPaused()
                && clock.getRate() == 1f
                && player.getLevel().getGameRules().get(GameRules.DO_DAYLIGHT_CYCLE);
    }

    public static GameRulesChangedPacket gameRules(Player player) {
        GameRulesChangedPacket packet = new GameRulesChangedPacket();
        writeGameRules(player, packet.getGameRules());
        return packet;
    }

    /**
     * Sends only the daylight-cycle rule instead of the entire gamerule table.
     */
    public static GameRulesChangedPacket daylightRule(Player player) {
        GameRulesChangedPacket packet = new GameRulesChangedPacket();
        packet.getGameRules().add(daylightCycle(player));
        return packet;
    }

    /**
     * Converts level rules and replaces the daylight-cycle rule with whether the player's clock
     * advances automatically.
     */
    public static void writeGameRules(Player player, List<GameRuleData<?>> rules) {
        NetworkUtils.gameRulesToNetwork(player.getLevel().getGameRules(), rules);
        // Removing the converted rule first keeps the list from carrying two daylight-cycle
        // entries with possibly different values.
        rules.removeIf(rule -> rule.getName().equals(GameRules.DO_DAYLIGHT_CYCLE.getName()));
        rules.add(daylightCycle(player));
    }

    private static GameRuleData<Boolean> daylightCycle(Player player) {
        return new GameRuleData<>(GameRules.DO_DAYLIGHT_CYCLE.getName(), advancesAutomatically(player));
    }
}
