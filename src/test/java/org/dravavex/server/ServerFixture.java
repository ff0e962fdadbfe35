/*
 * Starts a CloudServer rooted in a fresh JUnit temporary directory before each test and closes it
 * after, resetting the protected server, level and registry fields each time. Subclasses use those
 * fields and the helpers, which join players over an embedded Netty channel, look up block and
 * item types, tick the level, list dropped items and poll the light scheduler. The directory stays
 * the same within one test, so a test can call stop and then start to reopen what the first server
 * saved.
 */
package org.dravavex.server;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.registry.ItemRegistry;
import org.dravavex.api.util.Identifier;
import org.dravavex.protocol.bedrock.BedrockServerSession;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.network.nethernet.CloudNetherNetPeer;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * A server started in a temporary directory for each test, with its level "world", and the helpers
 * the tests in that level share.
 */
public abstract class ServerFixture {

    /**
     * JUnit injects this before start runs; it serves both as the server root and as the parent of
     * its levels directory.
     */
    @TempDir
    Path directory;
    protected CloudServer server;
    protected CloudLevel level;
    protected CloudBlockRegistry registry;

    @BeforeEach
    protected void start() {
        this.server = new CloudServer(new ServerFileLayout(this.directory, this.directory.resolve("levels")), Map.of());
        this.server.start();
        // Every subclass test works in this one level, so helpers below such as tick and
        // droppedItems act only on it.
        this.level = this.server.getLevel("world");
        this.registry = this.server.getBlockRegistry();
    }

    @AfterEach
    protected void stop() {
        this.server.close();
    }

    /**
     * A player joined over the channel, which keeps what the player is sent.
     */
    protected CloudPlayer join(EmbeddedChannel channel, UUID uuid, String name, String xuid) {
        // The player is wrapped as sub-client 0 of a NetherNet peer on the given channel, then
        // fetched back from the online players by its UUID.
        CloudPlayer.join(this.server, new CloudNetherNetPeer(channel, BedrockServerSession::new).createSubClient(0), uuid, name, xuid);
        return this.server.getOnlinePlayers().get(uuid);
    }

    protected BlockType type(String id) {
        // getOrThrow makes an unknown id fail the test at once instead of yielding nothing.
        return this.registry.getOrThrow(Identifier.parse(id));
    }

    protected static ItemType item(String id) {
        // Static because it reads the global item registry, not this server's fields; an unknown
        // id throws from orElseThrow.
        return ItemRegistry.get().getType(Identifier.parse(id)).orElseThrow();
    }

    protected void tick(int ticks) {
        // Ticks only the level, once per count; zero or a negative count does nothing.
        for (int i = 0; i < ticks; i++) {
            this.level.tick();
        }
    }

    protected List<ItemStack> droppedItems() {
        // Only dropped items that are still valid count, so items already removed are left out;
        // the result is an unmodifiable list.
        return this.level.getEntities().stream()
                .filter(entity -> entity instanceof DroppedItem && entity.isValid())
                .map(entity -> ((DroppedItem) entity).getItem())
                .toList();
    }

    public static void awaitLight(CloudLevel level) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about five seconds, and returns quietly even
        // if the scheduler is still busy, leaving the test's own assertions to fail.
        for (int i = 0; i < 500 && !level.getLightScheduler().isIdle(); i++) {
            Thread.sleep(10);
        }
    }
}
