/*
 * Starts a real CloudServer over a temporary directory and checks the "world" level it makes:
 * blocks and clock kept across a close and a restart, light spread and sky shading, scheduled
 * ticks and neighbour updates reaching the type's handlers, and the daylight-cycle rule. Each test
 * calls start() itself and closes what it started. In the first test, the second start reads back
 * what the first server saved to the same directory. state(id) goes through
 * CloudServer.getInstance(), so it needs a server to exist.
 */
package org.dravavex.server.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.util.Identifier;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.ServerFixture;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The level the server makes from its configuration.
 */
class CloudLevelTest {

    /**
     * JUnit gives each test a fresh directory, so the first start in a test never finds a level
     * saved by another test.
     */
    @TempDir
    Path directory;

    private CloudServer start() {
        CloudServer server = new CloudServer(new ServerFileLayout(this.directory, this.directory.resolve("levels")), Map.of());
        server.start();
        return server;
    }

    private static BlockState state(String id) {
        // Resolves the id through the static server instance, so it works only after a server was
        // created. getOrThrow fails on an unknown id.
        return CloudServer.getInstance().getBlockRegistry().getOrThrow(Identifier.parse(id)).getDefaultState();
    }

    @Test
    void blocksAndTimeAreStoredAndReadBack() {
        CloudServer server = start();
        CloudLevel level = server.getLevel("world");
        // This block lies far from the origin and from the other writes, so reading it back shows
        // that saving reaches beyond the area near spawn.
        Vector3i far = Vector3i.from(500, 10, -500);
        level.setBlockState(far, BlockTypes.STONE.getDefaultState());
        level.setBlockState(Vector3i.from(1, -60, 1), state("gold_block"));
        // Five ticks move the default clock to 5, and that value must survive the restart.
        for (int i = 0; i < 5; i++) {
            level.tick();
        }
        // Closing the server must save the level. The reload below reads only what this close
        // wrote.
        server.close();

        CloudLevel reloaded = start().getLevel("world");
        assertEquals(BlockTypes.STONE.getDefaultState(), reloaded.getBlockState(far));
        assertEquals(state("gold_block"), reloaded.getBlockState(Vector3i.from(1, -60, 1)));
        // The grass layer at y -61 was never touched, and it must still read back as grass after
        // the reload.
        assertEquals(state("grass_block"), reloaded.getBlockState(Vector3i.from(1, -61, 1)));
        assertEquals(5, reloaded.getDefaultClock().getTotalTicks());
        // The restarted server was not kept in a variable, so it is reached through its level to
        // be closed.
        reloaded.getServer().close();
    }

    @Test
    void lightSpreadsFromASourceAndIsShadedUnderARoof() throws InterruptedException {
        CloudServer server = start();
        CloudLevel level = server.getLevel("world");
        // Glowstone at (8, -50, 8) is the only block light source. The assertions below measure
        // distances from it.
        level.setBlockState(Vector3i.from(8, -50, 8), BlockTypes.GLOWSTONE.getDefaultState());
        // Lays a 16 by 16 stone roof at y -55 over x 16 to 31 and z 0 to 15, so the air below it
        // is cut off from the sky.
        for (int x = 16; x < 32; x++) {
            for (int z = 0; z < 16; z++) {
                level.setBlockState(Vector3i.from(x, -55, z), BlockTypes.STONE.getDefaultState());
            }
        }
        // Light is worked out by the level's light scheduler. awaitLight waits until it is done,
        // and isIdle confirms nothing is pending, so the reads below see final values.
        ServerFixture.awaitLight(level);
        assertTrue(level.getLightScheduler().isIdle());

        // Block light drops by one per block. It is 15 at the source and 14 one step along x.
        // Along z it is 15 − 5 = 10 at z 13, which is five steps away.
        assertEquals(15, level.getBlockLightAt(8, -50, 8));
        assertEquals(14, level.getBlockLightAt(9, -50, 8));
        assertEquals(10, level.getBlockLightAt(8, -50, 13));
        // At z 40 the column lies outside the roof and gets full sky light. (24, -58, 8) lies
        // under the roof, so its value must be lower.
        assertEquals(15, level.getSkyLightAt(8, -58, 40));
        assertTrue(level.getSkyLightAt(24, -58, 8) < 15, "under the roof");
        server.close();
    }

    @Test
    void scheduledTicksAndNeighbourUpdatesReachTheHandlersOfTheType() {
        CloudServer server = start();
        CloudLevel level = server.getLevel("world");
        List<String> heard = new ArrayList<>();
        // The handlers are set on the observer type, so they receive the dispatch for any observer
        // block in this level.
        server.getBlockRegistry().configure(state("observer").getType())
                .set(BlockComponents.ON_TICK, (TickBlockHandler) (block, random) -> heard.add("tick " + block.getPosition()))
                .set(BlockComponents.ON_NEIGHBOUR_CHANGED, (NeighborBlockHandler) (block, neighbour) -> heard.add("neighbour " + neighbour.getPosition()));
        Vector3i observer = Vector3i.from(3, 0, 3);
        level.setBlockState(observer, state("observer"));
        // The second call asks for a shorter delay. Yet the test expects nothing after one tick
        // and a single tick after two, so the first schedule stands and no second entry is added.
        level.scheduleUpdate(observer, 2);
        level.scheduleUpdate(observer, 1);
        assertTrue(level.isUpdateScheduled(observer));

        level.tick();
        assertEquals(List.of(), heard);
        level.tick();
        assertEquals(List.of("tick " + observer), heard);
        // Firing the tick clears the schedule.
        assertFalse(level.isUpdateScheduled(observer));

        Vector3i above = Vector3i.from(3, 1, 3);
        // Stone set above the observer with updates on makes the level tell the observer, passing
        // the changed block as the neighbour.
        level.setBlockState(above, BlockTypes.STONE.getDefaultState());
        assertEquals(List.of("tick " + observer, "neighbour " + above), heard);
        // Without updates, the neighbours don't hear of a change.
        level.setBlockState(above, BlockStates.AIR, false, false);
        assertEquals(2, heard.size());
        server.close();
    }

    @Test
    void theClockRunsWhileTheDaylightCycleRuleAllows() {
        CloudServer server = start();
        CloudLevel level = server.getLevel("world");
        level.tick();
        level.tick();
        assertEquals(2, level.getDefaultClock().getTotalTicks());

        // With the daylight-cycle rule off, a tick leaves the clock at 2.
        level.getGameRules().set(GameRules.DO_DAYLIGHT_CYCLE, false);
        level.tick();
        assertEquals(2, level.getDefaultClock().getTotalTicks());

        level.getGameRules().set(GameRules.DO_DAYLIGHT_CYCLE, true);
        // The rule is back on but the clock is paused, and the clock still does not move. Both
        // must allow it before it advances.
        level.getDefaultClock().setPaused(true);
        level.tick();
        assertEquals(2, level.getDefaultClock().getTotalTicks());
        server.close();
    }
}
