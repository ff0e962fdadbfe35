/*
 * Starts real servers in a temporary directory on a loopback port and connects Netty clients that
 * speak the Bedrock batch framing. Each test shapes the files a server reads (whitelist, ops,
 * configuration, packs) before starting it, then drives the server by calling tick from the test
 * thread while it waits for packets. A Client keeps every packet it gets in order, plus a queue
 * that next consumes. Servers started here are closed after each test, before the shared event
 * loop is shut down.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.util.Identifier;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.PacketCompressionAlgorithm;
import org.dravavex.protocol.bedrock.data.inventory.crafting.CraftingRecipeData;
import org.dravavex.protocol.bedrock.netty.BedrockBatchWrapper;
import org.dravavex.protocol.bedrock.netty.BedrockPacketWrapper;
import org.dravavex.protocol.bedrock.netty.codec.BedrockBatchCodec;
import org.dravavex.protocol.bedrock.netty.codec.compression.NoopCompression;
import org.dravavex.protocol.bedrock.netty.codec.compression.SimpleCompressionStrategy;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.CommandRequestPacket;
import org.dravavex.protocol.bedrock.packet.CraftingDataPacket;
import org.dravavex.protocol.bedrock.packet.DisconnectPacket;
import org.dravavex.protocol.bedrock.packet.LoginPacket;
import org.dravavex.protocol.bedrock.packet.MovePlayerPacket;
import org.dravavex.protocol.bedrock.packet.PlayStatusPacket;
import org.dravavex.protocol.bedrock.packet.PlayerListPacket;
import org.dravavex.protocol.bedrock.packet.ResourcePackChunkDataPacket;
import org.dravavex.protocol.bedrock.packet.ResourcePackChunkRequestPacket;
import org.dravavex.protocol.bedrock.packet.ResourcePackClientResponsePacket;
import org.dravavex.protocol.bedrock.packet.ResourcePackDataInfoPacket;
import org.dravavex.protocol.bedrock.packet.StartGamePacket;
import org.dravavex.protocol.bedrock.packet.TextPacket;
import org.dravavex.protocol.bedrock.packet.UpdateBlockPacket;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.registry.CloudRecipeRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Players joining a running server over the stand-in transport, as a client speaking its frames.
 */
class PlayerJoinTest {

    /**
     * Fixed UUIDs, so the ban list, player list and player data file name can be checked against
     * them.
     */
    private static final UUID STEVE = UUID.fromString("c7d2a1f0-1234-4bcd-9a9b-0123456789ab");
    private static final UUID ALEX = UUID.fromString("5b6e7a80-1111-4222-8333-944455556666");

    /**
     * JUnit gives each test a new empty directory, used as the server's root.
     */
    @TempDir
    Path directory;
    /**
     * A single-thread event loop shared by every client in the test, shut down after the test.
     */
    private final EventLoopGroup group = new MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory());
    private final List<CloudServer> servers = new ArrayList<>();

    @AfterEach
    void close() {
        // Servers are closed first, while the clients' event loop is still running.
        this.servers.forEach(CloudServer::close);
        this.group.shutdownGracefully().syncUninterruptibly();
    }

    /**
     * A server on a free port of this machine, the settings given, with its network open.
     */
    private CloudServer start(String... settings) throws IOException {
        Map<String, String> overrides = new HashMap<>();
        // Port 0 makes the system pick a free port. The socket is closed as soon as the number is
        // read, so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            overrides.put("server-port", Integer.toString(socket.getLocalPort()));
        }
        // The loopback address keeps every connection on this machine.
        overrides.put("server-ip", InetAddress.getLoopbackAddress().getHostAddress());
        for (String setting : settings) {
            // Each setting is split at its first '='. A setting with no '=' throws, and a setting
            // naming server-port or server-ip replaces the value above.
            overrides.put(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        // The temporary directory is the root, with levels kept under its levels subdirectory.
        CloudServer server = new CloudServer(new ServerFileLayout(this.directory, this.directory.resolve("levels")), overrides);
        this.servers.add(server);
        // The network is opened last, after the server has started and its tick statistics are
        // running.
        server.start();
        server.getTickStatistics().start();
        server.openNetwork();
        return server;
    }

    /**
     * Writes the global configuration with its network section replaced.
     */
    private void network(String section) throws IOException {
        // Loading the configurations once leaves the default global file on disk, which is then
        // read and edited.
        ServerConfigurations.load(new ServerFileLayout(this.directory, this.directory.resolve("levels")), Map.of());
        Path global = this.directory.resolve("config/cloudburst-global.yml");
        String text = Files.readString(global);
        // Everything from "network:" up to "level-storage:" is replaced. The section must
        // therefore end in a newline, and the file must hold both keys in that order; if either is
        // missing, indexOf returns -1 and the substring call throws.
        Files.writeString(global, text.substring(0, text.indexOf("network:")) + section + text.substring(text.indexOf("level-storage:")));
    }

    private static void tickUntil(CloudServer server, BooleanSupplier done) throws InterruptedException {
        // Waits at most ten seconds and then fails the test with "Timed out".
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "Timed out");
            // Nothing advances the server unless the test ticks it, so the loop ticks between
            // checks and sleeps 5 ms to let the network threads deliver.
            server.tick();
            Thread.sleep(5);
        }
    }

    /**
     * Logs in, answers the pack offer with the packs it has, and waits for the join message.
     */
    private Client join(CloudServer server, String name, UUID uuid) throws Exception {
        Client client = new Client(server);
        // After the login, the PlayStatusPacket that answers it must come before the pack
        // responses are sent.
        client.send(login(name, uuid));
        client.next(server, PlayStatusPacket.class);
        client.respond(ResourcePackClientResponsePacket.Status.HAVE_ALL_PACKS);
        client.respond(ResourcePackClientResponsePacket.Status.COMPLETED);
        // next passes over every packet before the join message, so the client's queue is left
        // just after it.
        assertEquals(name + " joined the game", client.next(server, TextPacket.class).getMessage());
        return client;
    }

    private static LoginPacket login(String name, UUID uuid) {
        // Only the name and the UUID are set on the login.
        LoginPacket login = new LoginPacket();
        login.setName(name);
        login.setUuid(uuid);
        return login;
    }

    /**
     * Checks the spawn sequence, the player list and the recipe ids that a single join produces,
     * and then the list update a second join produces.
     */
    @Test
    void aPlayerJoinsAndSpawnsAndTheOthersListHim() throws Exception {
        CloudServer server = start();
        Client steve = join(server, "Steve", STEVE);
        StartGamePacket start = steve.first(StartGamePacket.class);
        assertEquals(server.getOnlinePlayers().get(STEVE).getRuntimeId(), start.getRuntimeEntityId());
        assertEquals("world", start.getLevelName());
        assertEquals("Steve", steve.first(PlayerListPacket.class).getEntries().getFirst().getName());
        // The exact packet types, in order, from StartGamePacket through the join message.
        assertEquals(List.of("StartGamePacket", "AvailableCommandsPacket", "CraftingDataPacket", "SetTimePacket", "GameRulesChangedPacket",
                "UpdateAbilitiesPacket", "UpdateAttributesPacket", "InventoryContentPacket", "InventoryContentPacket",
                "InventoryContentPacket", "InventoryContentPacket", "PlayerHotbarPacket", "PlayerListPacket", "PlayStatusPacket",
                "TextPacket"),
                steve.received.subList(steve.received.indexOf(start), steve.received.size()).stream()
                        .map(packet -> packet.getClass().getSimpleName()).toList());
        // The join is expected to write the player's name to usercache.json in the root directory.
        assertTrue(Files.readString(this.directory.resolve("usercache.json")).contains("Steve"));
        // The client chooses a stonecutter recipe by the network id it is sent.
        CraftingRecipeData bricks = steve.first(CraftingDataPacket.class).getCraftingData().stream()
                .filter(recipe -> recipe.getResults().getFirst().getDefinition().getIdentifier().equals("minecraft:stone_bricks"))
                .findFirst().orElseThrow();
        // The network id sent to the client is expected to map back to the same recipe on the
        // server.
        assertEquals(Identifier.parse(bricks.getId()), CloudRecipeRegistry.get().getRecipeFromNetId(bricks.getNetId()).getId());

        join(server, "Alex", ALEX);
        tickUntil(server, () -> server.getOnlinePlayers().size() == 2);
        // Steve's own list packet came before his join message and was already passed over, so the
        // next one he gets is Alex's.
        assertEquals("Alex", steve.next(server, PlayerListPacket.class).getEntries().getFirst().getName());
    }

    @Test
    void aBlockChangeReachesThePlayersWhoSeeIt() throws Exception {
        CloudServer server = start();
        Client steve = join(server, "Steve", STEVE);
        // A block at (3, -60, 3), which Steve should see from where he spawns.
        server.getLevel("world").setBlockState(Vector3i.from(3, -60, 3), BlockTypes.STONE.getDefaultState());
        UpdateBlockPacket update = steve.next(server, UpdateBlockPacket.class);
        assertEquals(Vector3i.from(3, -60, 3), update.getBlockPosition());
        assertEquals(BlockPalette.INSTANCE.getDefinition(BlockTypes.STONE.getDefaultState()).getRuntimeId(),
                update.getDefinition().getRuntimeId());
    }

    @Test
    void bannedNotWhitelistedAndSurplusPlayersAreRefused() throws Exception {
        // Both Steve and Alex are on the whitelist; Herobrine is not.
        Files.writeString(this.directory.resolve("whitelist.json"), "[{\"name\": \"Steve\"}, {\"name\": \"Alex\"}]");
        // max-players=1 lets the test fill the server with Steve alone.
        CloudServer server = start("whitelist=true", "max-players=1");
        server.getPlayerBanList().addBan(ALEX, "griefing", null, null);

        // contains is used here because the ban message may carry more text, such as the reason.
        assertTrue(new Client(server).refusal(server, login("Alex", ALEX)).contains("You are banned from this server."));
        assertEquals("You are not invited to play on this server.", new Client(server).refusal(server, login("Herobrine", UUID.randomUUID())));
        join(server, "Steve", STEVE);
        server.getPlayerBanList().pardon(ALEX);
        // Alex is whitelisted and no longer banned, so the only refusal left is that Steve has
        // taken the one slot.
        assertEquals("The server is full!", new Client(server).refusal(server, login("Alex", ALEX)));
    }

    @Test
    void aPackOfTwentyThousandBytesGoesInThreeChunks() throws Exception {
        UUID pack = UUID.randomUUID();
        Files.createDirectories(this.directory.resolve("resource_packs"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(this.directory.resolve("resource_packs/pack.zip")))) {
            // Level 0 stores the entries uncompressed. The archive is therefore a little over the
            // 20,000 bytes of texture, which puts it between 16,384 and 24,576 bytes.
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"header\": {\"uuid\": \"" + pack + "\", \"version\": [1, 2, 0]}}").getBytes());
            zip.putNextEntry(new ZipEntry("texture.bin"));
            zip.write(new byte[20_000]);
        }
        CloudServer server = start();
        long size = Files.size(this.directory.resolve("resource_packs/pack.zip"));
        Client steve = new Client(server);
        steve.send(login("Steve", STEVE));
        ResourcePackClientResponsePacket request = new ResourcePackClientResponsePacket();
        request.setStatus(ResourcePackClientResponsePacket.Status.SEND_PACKS);
        // A pack is asked for by its UUID and version joined with an underscore, matching the
        // manifest's 1.2.0.
        request.getPackIds().add(pack + "_1.2.0");
        steve.next(server, PlayStatusPacket.class);
        steve.send(request);
        // The chunk count is the archive size divided by 8192, rounded up. An archive of, for
        // example, 20,300 bytes gives (20,300 + 8191) / 8192 = 3.
        assertEquals((size + 8191) / 8192, steve.next(server, ResourcePackDataInfoPacket.class).getChunkCount());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int chunk = 0; chunk < (size + 8191) / 8192; chunk++) {
            ResourcePackChunkRequestPacket chunkRequest = new ResourcePackChunkRequestPacket();
            chunkRequest.setPackId(pack);
            chunkRequest.setPackVersion("1.2.0");
            chunkRequest.setChunkIndex(chunk);
            steve.send(chunkRequest);
            ResourcePackChunkDataPacket data = steve.next(server, ResourcePackChunkDataPacket.class);
            // Each chunk reports its byte offset, chunk times 8192, as its progress.
            assertEquals(chunk * 8192L, data.getProgress());
            received.writeBytes(ByteBufUtil.getBytes(data.getData()));
        }
        assertEquals(3, (size + 8191) / 8192);
        // The chunks joined together must equal the archive byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(this.directory.resolve("resource_packs/pack.zip")), received.toByteArray()));
        steve.respond(ResourcePackClientResponsePacket.Status.HAVE_ALL_PACKS);
        steve.respond(ResourcePackClientResponsePacket.Status.COMPLETED);
        steve.next(server, StartGamePacket.class);
    }

    @Test
    void packetsBeyondTheLimitOfTheirTypeAreNotHandled() throws Exception {
        // CommandRequestPacket is limited to a burst of 2 at a rate of 0.1. The other network keys
        // are left out of the rewritten section.
        network("network:\n  packet-limits:\n    - {packets: [CommandRequestPacket], rate: 0.1, burst: 2}\n");
        // Steve is made an operator so that /mspt is answered at all.
        Files.writeString(this.directory.resolve("ops.json"), "[{\"name\": \"Steve\", \"level\": 4}]");
        CloudServer server = start();
        Client steve = join(server, "Steve", STEVE);
        CommandRequestPacket mspt = new CommandRequestPacket();
        mspt.setCommand("/mspt");
        // All three commands go in one batch, and only two are answered.
        steve.send(mspt, mspt, mspt);
        tickUntil(server, () -> steve.count("Server tick times") == 2);
        // The extra ticks leave time for the third command to be answered if it were going to be.
        for (int i = 0; i < 20; i++) {
            server.tick();
            Thread.sleep(5);
        }
        assertEquals(2, steve.count("Server tick times"));
    }

    @Test
    void smallBatchesGoUncompressedAndLargeOnesCompressed() throws Exception {
        // Batches under 256 bytes are expected to go uncompressed.
        CloudServer server = start("network-compression-threshold=256");
        Client steve = join(server, "Steve", STEVE);
        assertFalse(steve.compressed.getFirst(), "the login's answer is small");
        // compressed has one entry per received packet, so the index of StartGamePacket in
        // received finds the flag for its batch.
        assertTrue(steve.compressed.get(steve.received.indexOf(steve.first(StartGamePacket.class))), "the spawn is large");
    }

    @Test
    void aConnectionThatNeverLogsInIsClosedAfterTheTimeout() throws Exception {
        // A login timeout of 1, with no packet limits.
        network("network:\n  packet-limits: []\n  login-timeout: 1\n");
        CloudServer server = start();
        Client idle = new Client(server);
        long started = System.nanoTime();
        // The test drives no ticks while it waits. The lower bound of 900 ms leaves room for timer
        // slack but shows the connection was not dropped at once.
        assertTrue(idle.channel.closeFuture().await(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - started >= TimeUnit.MILLISECONDS.toNanos(900));
    }

    @Test
    void joinsBeyondTheAllowedFromOneAddressAreRefused() throws Exception {
        // join-attempts is set to 2, and three connections are made from the same loopback
        // address.
        network("network:\n  packet-limits: []\n  join-attempts: 2\n");
        CloudServer server = start();
        List<Client> clients = List.of(new Client(server), new Client(server), new Client(server));
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        // Waits until one connection is closed, or five seconds pass.
        while (clients.stream().allMatch(client -> client.channel.isActive()) && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        // The extra 200 ms lets a further close show up before the live connections are counted.
        Thread.sleep(200);
        assertEquals(2, clients.stream().filter(client -> client.channel.isActive()).count());
    }

    @Test
    void aPlayersDataIsSavedAtQuitAndLoadedAtTheNextJoin() throws Exception {
        CloudServer server = start("gamemode=creative");
        Client steve = join(server, "Steve", STEVE);
        MovePlayerPacket move = new MovePlayerPacket();
        move.setPosition(Vector3f.from(20.5f, -58, 7.5f));
        steve.send(move);
        // Waits until the server has applied the move.
        tickUntil(server, () -> server.getOnlinePlayers().get(STEVE).getPosition().getX() == 20.5f);
        steve.channel.close().sync();
        // Waits until the server has handled the disconnect, which is when the player data is
        // written.
        tickUntil(server, () -> server.getOnlinePlayers().isEmpty());
        assertTrue(Files.exists(this.directory.resolve("levels/world/playerdata/" + STEVE + ".dat")));
        server.close();
        // Removed from the list, so close does not close it a second time.
        this.servers.remove(server);

        // The new server's default game mode differs from the saved one.
        CloudServer restarted = start("gamemode=survival");
        StartGamePacket start = join(restarted, "Steve", STEVE).first(StartGamePacket.class);
        assertEquals(Vector3f.from(20.5f, -58, 7.5f), start.getPlayerPosition());
        // Bedrock numbers creative as 1, so the saved game mode wins over the survival default,
        // just as the saved position does.
        assertEquals(1, start.getPlayerGameMode());
    }

    @Test
    void aCommandIsRefusedWithoutOperatorsRightsAndAnsweredWithThem() throws Exception {
        // Only Alex is an operator.
        Files.writeString(this.directory.resolve("ops.json"), "[{\"name\": \"Alex\", \"level\": 4}]");
        CloudServer server = start();
        CommandRequestPacket tps = new CommandRequestPacket();
        tps.setCommand("/tps");
        Client steve = join(server, "Steve", STEVE);
        steve.send(tps);
        // A player who is not an operator is answered as if the command did not exist.
        assertTrue(steve.next(server, TextPacket.class).getMessage().startsWith("Unknown or incomplete command"));

        Client alex = join(server, "Alex", ALEX);
        alex.send(tps);
        assertTrue(alex.next(server, TextPacket.class).getMessage().startsWith("TPS from last 1m, 5m, 15m: "));
    }

    /**
     * A client connection: what it receives is kept in order, with whether its batch came
     * compressed.
     */
    private final class Client {

        /**
         * Connected to the server's network address by the time the constructor returns.
         */
        final Channel channel;
        /**
         * received and compressed grow together, so the same index refers to one packet and its
         * batch's flag.
         */
        final List<BedrockPacket> received = new ArrayList<>();
        final List<Boolean> compressed = new ArrayList<>();
        /**
         * Holds what next has not yet consumed, while received keeps everything for first and
         * count.
         */
        private final LinkedBlockingQueue<BedrockPacket> incoming = new LinkedBlockingQueue<>();

        Client(CloudServer server) throws InterruptedException {
            this.channel = new Bootstrap()
                    .group(PlayerJoinTest.this.group)
                    .channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<>() {
                        @Override
                        protected void initChannel(Channel channel) {
                            BedrockBatchCodec codec = new BedrockBatchCodec();
                            // Outgoing batches are not compressed.
                            codec.setCompressionStrategy(new SimpleCompressionStrategy(new NoopCompression()));
                            channel.pipeline().addLast(codec, new ChannelInboundHandlerAdapter() {
                                @Override
                                public void channelRead(ChannelHandlerContext ctx, Object msg) {
                                    BedrockBatchWrapper batch = (BedrockBatchWrapper) msg;
                                    // The event-loop thread appends here while the test thread
                                    // reads through count and first, so both sides lock the
                                    // client.
                                    synchronized (Client.this) {
                                        for (BedrockPacketWrapper wrapper : batch.getPackets()) {
                                            Client.this.received.add(wrapper.getPacket());
                                            // Every packet in a batch records that batch's
                                            // algorithm.
                                            Client.this.compressed.add(batch.getAlgorithm() == PacketCompressionAlgorithm.ZLIB);
                                            Client.this.incoming.add(wrapper.getPacket());
                                        }
                                    }
                                }
                            });
                        }
                    })
                    .connect(server.getNetworkAddress())
                    .sync()
                    .channel();
        }

        void send(BedrockPacket... packets) {
            // Every packet given goes in one batch, with zero for each wrapper id field.
            BedrockBatchWrapper batch = new BedrockBatchWrapper();
            for (BedrockPacket packet : packets) {
                batch.getPackets().add(BedrockPacketWrapper.create(0, 0, 0, packet, null));
            }
            // Waits until the write has completed before returning.
            this.channel.writeAndFlush(batch).syncUninterruptibly();
        }

        void respond(ResourcePackClientResponsePacket.Status status) {
            ResourcePackClientResponsePacket response = new ResourcePackClientResponsePacket();
            response.setStatus(status);
            this.send(response);
        }

        /**
         * The next packet of the type, ticking the server until it comes; others are passed over.
         */
        <T extends BedrockPacket> T next(CloudServer server, Class<T> type) throws InterruptedException {
            // Like tickUntil, this ticks the server itself, with at most ten seconds overall and
            // waits of 5 ms.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            while (System.nanoTime() < end) {
                server.tick();
                BedrockPacket packet = this.incoming.poll(5, TimeUnit.MILLISECONDS);
                // A packet of another type is taken off the queue and lost to later next calls,
                // though received still holds it. An empty poll returns null, which isInstance
                // rejects.
                if (type.isInstance(packet)) {
                    return type.cast(packet);
                }
            }
            // The failure lists every packet received, to show what came instead.
            throw new AssertionError("No " + type.getSimpleName() + " came; received " + this.received);
        }

        /**
         * How many messages received begin with the text.
         */
        synchronized long count(String text) {
            // Counts over everything received, whether or not next has consumed it.
            return this.received.stream().filter(packet -> packet instanceof TextPacket message && message.getMessage().startsWith(text)).count();
        }

        synchronized <T extends BedrockPacket> T first(Class<T> type) {
            // Also searches everything received. It throws NoSuchElementException if no packet of
            // the type has come.
            return this.received.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
        }

        /**
         * The message of the disconnect that answers the login.
         */
        String refusal(CloudServer server, LoginPacket login) throws InterruptedException {
            this.send(login);
            // Other packets before the disconnect are passed over.
            String message = this.next(server, DisconnectPacket.class).getKickMessage();
            // The server must also close the connection within five seconds of refusing it.
            assertTrue(this.channel.closeFuture().await(5, TimeUnit.SECONDS));
            return message;
        }
    }
}
