/*
 * Runs console command lines through a real server's command registry and compares the text that
 * comes back, line by line, with what is expected. start() builds a server on the test's temp
 * directory and records each broadcast as text; run() clears that record, dispatches one line
 * through a fresh RecordingConsole and returns the console messages followed by the broadcasts.
 * startWithSteve() also writes a plugin jar, starts the server and joins a player, for commands
 * that act on a player, an item or the level. Every server built is kept in a list so that
 * closeServers can close each one after the test.
 */
package org.dravavex.server.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.event.server.BroadcastMessageEvent;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.BedrockServerSession;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.network.nethernet.CloudNetherNetPeer;
import org.dravavex.server.player.CloudPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lines typed at the console, run through the server's command registry.
 */
class ConsoleCommandsTest {

    /**
     * The field is not static, so each test gets its own directory; every server a test builds
     * shares it, which is how a restarted server reads the files the first one wrote.
     */
    @TempDir
    Path directory;
    /**
     * Holds every server from start(), closed after each test; tests take the one from
     * startWithSteve with getFirst.
     */
    private final List<CloudServer> servers = new ArrayList<>();
    /**
     * Text of broadcast messages, added by the subscription in start() and cleared at the start of
     * each run.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @AfterEach
    void closeServers() {
        this.servers.forEach(CloudServer::close);
    }

    private CloudServer start() {
        // The server is built but not started here; the ban, tick and parsing tests run their
        // commands on such an unstarted server.
        CloudServer server = new CloudServer(new ServerFileLayout(this.directory, this.directory.resolve("levels")), Map.of());
        server.getEventManager().subscribe(BroadcastMessageEvent.class,
                event -> this.broadcasts.add(CloudConsoleCommandSender.text(event.message())));
        this.servers.add(server);
        return server;
    }

    /**
     * A started server with Steve online and the plugin Hello, whose jar holds its plugin.yml alone.
     */
    private CloudPlayer startWithSteve() throws IOException {
        // The jar is written before server.start() below, and the version test later finds the
        // plugin it describes.
        Path plugins = Files.createDirectories(this.directory.resolve("plugins"));
        try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(plugins.resolve("hello.jar")))) {
            jar.putNextEntry(new ZipEntry("plugin.yml"));
            // The version test reads back the name, the version and both authors from this text.
            jar.write("name: Hello\nversion: 1.0.0\nmain: java.lang.Object\nauthors: [Alex, Sam]\n".getBytes());
        }
        CloudServer server = start();
        server.start();
        // The same UUID as the cache entry written in the ban test; the player is looked up by it
        // once joined.
        UUID uuid = UUID.fromString("c7d2a1f0-1234-4bcd-9a9b-0123456789ab");
        // The player joins over a sub-client of a peer built on Netty's in-memory EmbeddedChannel,
        // so no real network is used.
        CloudPlayer.join(server, new CloudNetherNetPeer(new EmbeddedChannel(), BedrockServerSession::new).createSubClient(0), uuid, "Steve", "1");
        return server.getOnlinePlayers().get(uuid);
    }

    /**
     * What the line answers, to the console or broadcast.
     */
    private List<String> run(CloudServer server, String line) {
        // A new console for each call keeps messages from earlier lines out of the result.
        RecordingConsole console = new RecordingConsole(server);
        this.broadcasts.clear();
        server.getCommandRegistry().dispatch(new CloudCommandSourceStack(server, console), line);
        // Console messages come first and broadcasts after them, so each expected list follows
        // that order.
        List<String> output = new ArrayList<>(console.messages);
        output.addAll(this.broadcasts);
        return output;
    }

    @Test
    void banListAndPardonAPlayerOfTheProfileCache() throws Exception {
        // The profile cache is seeded with Steve and an expiry far ahead, so the name resolves
        // with no player online.
        Files.writeString(this.directory.resolve("usercache.json"), """
                [{"uuid": "c7d2a1f0-1234-4bcd-9a9b-0123456789ab", "name": "Steve", "expiresOn": "2999-01-01T00:00:00Z"}]""");
        CloudServer server = start();

        // Steve is found through the cache, while Alex is not in it, which gives the not-found
        // answer below.
        assertEquals(List.of("Banned Steve: griefing"), run(server, "ban Steve griefing"));
        String stored = Files.readString(this.directory.resolve("banned-players.json"));
        // The stored entry names the console as its source and keeps the reason, and a second ban
        // without a reason reports no change.
        assertTrue(stored.contains("\"source\": \"CONSOLE\"") && stored.contains("\"reason\": \"griefing\""), stored);
        assertEquals(List.of("Nothing changed: Steve is already banned"), run(server, "ban Steve"));
        assertEquals(List.of("No player was found by that name"), run(server, "ban Alex"));

        // The list survives a restart.
        server.getProfileCache().close();
        // The second server reads banned-players.json from the same directory, so its list holds
        // the single ban.
        CloudServer restarted = start();
        assertEquals(List.of("Player bans: 1", "Steve | CONSOLE | griefing"), run(restarted, "banlist players"));
        assertEquals(List.of("Pardoned Steve"), run(restarted, "pardon Steve"));
        assertEquals(List.of("Nothing changed: Steve is not banned"), run(restarted, "pardon Steve"));
    }

    @Test
    void banAndPardonAnAddressInItsCanonicalForm() throws Exception {
        CloudServer server = start();

        // The full loopback form is stored and reported as ::1, and later lines given as ::1 and
        // ::0001 match the same entry.
        assertEquals(List.of("Banned the IP address ::1: Banned by an operator."), run(server, "ban-ip 0:0:0:0:0:0:0:1"));
        assertTrue(Files.readString(this.directory.resolve("banned-ips.json")).contains("\"ip\": \"::1\""));
        assertEquals(List.of("Nothing changed: the IP address ::1 is already banned"), run(server, "ban-ip ::1"));
        assertEquals(List.of("IP address bans: 1", "::1 | CONSOLE | Banned by an operator."), run(server, "banlist ips"));
        // A host name is refused as not being an address.
        assertEquals(List.of("Not an IP address"), run(server, "pardon-ip example.com"));
        assertEquals(List.of("Pardoned the IP address ::1"), run(server, "pardon-ip ::0001"));
        // After the pardon the file holds an empty JSON array.
        assertEquals("[]", Files.readString(this.directory.resolve("banned-ips.json")));
    }

    @Test
    void tickRatesAndTimes() {
        CloudServer server = start();

        // On this unstarted server the three averages read 20.0, and below every tick time reads
        // 0.0.
        assertEquals(List.of("TPS from last 1m, 5m, 15m: 20.0, 20.0, 20.0"), run(server, "tps"));
        List<String> memory = run(server, "tps mem");
        // The first line is the TPS line as above; only the start of the second is checked, since
        // memory figures vary from run to run.
        assertTrue(memory.get(1).startsWith("Current memory usage: "), memory.toString());
        assertEquals(List.of("Server tick times (avg/min/max) from last 5s, 10s, 1m:", "0.0/0.0/0.0, 0.0/0.0/0.0, 0.0/0.0/0.0"),
                run(server, "mspt"));
    }

    @Test
    void unknownOrIncompleteLinesAreAnswered() {
        CloudServer server = start();

        // The position is the index where parsing stopped, with --> after the text read so far: 0
        // for an unknown name, 3 after a bare ban with its arguments missing, 4 at an x that tps
        // does not accept.
        assertEquals(List.of("Unknown or incomplete command at position 0: -->foo"), run(server, "foo"));
        assertEquals(List.of("Unknown or incomplete command at position 3: ban-->"), run(server, "ban"));
        assertEquals(List.of("Incorrect argument for command at position 4: tps -->x"), run(server, "tps x"));
    }

    @Test
    void effectsAreGivenAndTakenAway() throws Exception {
        CloudPlayer steve = startWithSteve();
        CloudServer server = this.servers.getFirst();

        assertEquals(List.of("Gave speed * 1 to Steve for 30 seconds"), run(server, "effect Steve speed 30 1"));
        // The 30 seconds are stored as 600, twenty units per second.
        assertEquals(600, steve.getEffect(EffectTypes.SPEED).getDuration());
        // A duration of 0 asks to take the effect away, and Steve has no slowness to take.
        assertEquals(List.of("Could not take minecraft:slowness from Steve, who does not have it"), run(server, "effect Steve slowness 0"));
        assertEquals(List.of("Took all effects from Steve"), run(server, "effect Steve clear"));
        assertFalse(steve.hasEffect(EffectTypes.SPEED));
    }

    @Test
    void theHeldItemIsEnchantedUpToTheMaximumLevel() throws Exception {
        CloudPlayer steve = startWithSteve();
        CloudServer server = this.servers.getFirst();

        // With nothing selected the command answers about the held item, and the level argument
        // may be left out.
        assertEquals(List.of("Steve holds no item"), run(server, "enchant Steve sharpness"));
        steve.getInventory().setSelectedItem(ItemStack.from(ItemTypes.DIAMOND_SWORD));
        assertEquals(List.of("Enchanted the item of Steve"), run(server, "enchant Steve sharpness 2"));
        assertEquals(2, steve.getInventory().getSelectedItem().get(ItemDataComponents.ENCHANTMENTS).get(EnchantmentTypes.SHARPNESS).level());
        assertEquals(List.of("minecraft:sharpness does not go up to level 9"), run(server, "enchant Steve sharpness 9"));
    }

    @Test
    void experienceIsGivenInLevelsOrPoints() throws Exception {
        CloudPlayer steve = startWithSteve();
        CloudServer server = this.servers.getFirst();

        // A number followed by L gives levels, and a bare number gives points.
        assertEquals(List.of("Gave 5 levels to Steve"), run(server, "xp 5L Steve"));
        // Level 5 takes 17 points to the next; the 13 left are in level 6.
        assertEquals(List.of("Gave 30 experience points to Steve"), run(server, "xp 30 Steve"));
        assertEquals(List.of(6, 13), List.of(steve.getExperience().level(), steve.getExperience().points()));
        // A negative amount and a missing target both get the same usage answer.
        assertEquals(List.of("Incorrect use of /xp"), run(server, "xp -3 Steve"));
        assertEquals(List.of("Incorrect use of /xp"), run(server, "xp 5"));
    }

    @Test
    void entitiesAreTeleportedToCoordinates() throws Exception {
        CloudPlayer steve = startWithSteve();

        // Each coordinate is echoed with one decimal and set exactly on the player.
        assertEquals(List.of("Teleported Steve to 10.0, -60.0, 10.0"), run(this.servers.getFirst(), "tp Steve 10 -60 10"));
        assertEquals(Vector3f.from(10, -60, 10), steve.getPosition());
        // Five numbers are coordinates with a rotation, not a target named 20, and the console has no position of its own.
        assertEquals(List.of("Incorrect use of /tp"), run(this.servers.getFirst(), "tp 20 -60 20 90 0"));
    }

    @Test
    void blocksAreSetUnlessKept() throws Exception {
        startWithSteve();
        CloudServer server = this.servers.getFirst();

        assertEquals(List.of("Block placed"), run(server, "setblock 3 -60 3 stone"));
        // The keep mode refuses dirt at the cell that stone now fills, and the stone stays.
        assertEquals(List.of("Could not set the block"), run(server, "setblock 3 -60 3 dirt keep"));
        assertEquals(BlockTypes.STONE.getDefaultState(), server.getDefaultLevel().getBlockState(Vector3i.from(3, -60, 3)));
    }

    @Test
    void pluginVersionsAreNamed() throws Exception {
        startWithSteve();
        CloudServer server = this.servers.getFirst();

        // The partial name hell finds Hello, and its two authors are joined with a comma.
        assertEquals(List.of("Hello version 1.0.0", "Authors: Alex, Sam"), run(server, "version hell"));
        assertEquals(List.of("This server runs no plugin by that name"), run(server, "version Nope"));
    }
}
