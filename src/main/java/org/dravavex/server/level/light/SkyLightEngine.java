/*
 * Computes sky light for chunks in X bands, and sky darkness from time and weather. initializeBand
 * fills each column from the top down with the light that reaches each cell. spreadBand then
 * queues into a LightPropagation the lit cells that could brighten a neighbour. On the last band
 * it also queues lit border cells of neighbouring chunks. skyDarkness interpolates keyframes over
 * a 24000-tick day and dims the result for rain and thunder.
 */
package org.dravavex.server.level.light;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.level.DayCycle;
import org.dravavex.api.util.Direction;

/**
 * Sky-light routines: top-down column fill and spread-source seeding per chunk band, seeding at
 * chunk borders, and the sky darkness for the current day time and weather.
 */
@UtilityClass
public final class SkyLightEngine {

    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Sky light by tick of day; the last segment wraps past midnight to the first keyframe, rising
     * from 4 to 15 between ticks 22330 and 24133.
     */
    private static final List<SkyLightKeyframe> SKY_LIGHT_CYCLE = List.of(
            new SkyLightKeyframe(133, 15.0F),
            new SkyLightKeyframe(11867, 15.0F),
            new SkyLightKeyframe(13670, 4.0F),
            new SkyLightKeyframe(22330, 4.0F)
    );

    /**
     * Sky darkness for the given world time and weather: 15 minus the interpolated sky light,
     * dimmed by rain and thunder.
     */
    public static int skyDarkness(long time, float rainLevel, float thunderLevel) {
        float light = SkyLightEngine.skyLightLevel(time);
        float rain = Math.clamp(rainLevel, 0.0F, 1.0F);
        float thunder = Math.clamp(thunderLevel, 0.0F, 1.0F) * rain;
        // Rain pulls light toward 4 by 0.3125 of the gap, and thunder (scaled by rain) by
        // 0.52734375: at daylight 15, rain 1 and thunder 0 give 11.5625 and darkness 3, while rain
        // 1 and thunder 1 give 9.19921875 and darkness 5.
        light += (4.0F - light) * (rain - thunder) * 0.3125F;
        light += (4.0F - light) * thunder * 0.52734375F;
        // The cast truncates toward zero.
        return (int) (15.0F - light);
    }

    public static void initializeBand(LightAccess access, int chunkX, int chunkZ, int band, int bands) {
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        int fromX = LightPositions.bandFromX(band, bands);
        int toX = LightPositions.bandToX(band, bands);
        LightStateCache states = access.states();
        for (int x = fromX; x < toX; x++) {
            for (int z = 0; z < 16; z++) {
                // Each column starts at full light 15, with air above its highest cell.
                int light = 15;
                BlockState abovePrimary = BlockStates.AIR;
                BlockState aboveSecondary = BlockStates.AIR;
                for (int y = access.maxHeight() - 1; y >= access.minHeight(); y--) {
                    BlockState primary = access.primary(minX + x, y, minZ + z);
                    BlockState secondary = access.secondary(minX + x, y, minZ + z);
                    // The light arriving downward into this cell becomes the incoming level for
                    // the cell below.
                    light = LightChannel.SKY.arrive(states, abovePrimary, aboveSecondary, primary, secondary, Direction.DOWN, light);
                    // Only differing values are written.
                    if (access.light(minX + x, y, minZ + z) != light) {
                        access.setLight(minX + x, y, minZ + z, light);
                    }
                    abovePrimary = primary;
                    aboveSecondary = secondary;
                }
            }
        }
    }

    public static void spreadBand(LightAccess access, int chunkX, int chunkZ, int band, int bands, LightPropagation into) {
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        int fromX = LightPositions.bandFromX(band, bands);
        int toX = LightPositions.bandToX(band, bands);
        for (int x = fromX; x < toX; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = access.minHeight(); y < access.maxHeight(); y++) {
                    int level = access.light(minX + x, y, minZ + z);
                    // A cell becomes a spread source only when some neighbour, checked in every
                    // direction except up, would end up brighter from it.
                    if (level > 0 && needsSpread(access, minX + x, y, minZ + z, level)) {
                        into.source(LightPositions.pack(minX + x, y, minZ + z));
                    }
                }
            }
        }
        // Border seeding runs once per chunk, on its last band.
        if (band == bands - 1) {
            LightPositions.forNeighbourBorder(chunkX, chunkZ, access.minHeight(), access.maxHeight(),
                    (x, y, z, intoChunk) -> SkyLightEngine.sourceIfLit(access, into, x, y, z, intoChunk));
        }
    }

    private static boolean needsSpread(LightAccess access, int x, int y, int z, int level) {
        int minHeight = access.minHeight();
        int maxHeight = access.maxHeight();
        for (Direction direction : DIRECTIONS) {
            if (direction == Direction.UP) {
                continue;
            }
            int nx = x + direction.getStepX();
            int ny = y + direction.getStepY();
            int nz = z + direction.getStepZ();
            // Neighbours outside the height range or in unloaded chunks are ignored.
            if (ny < minHeight || ny >= maxHeight || !access.isLoaded(nx, nz)) {
                continue;
            }
            // The neighbour must be darker than both this cell and the light this cell would
            // deliver to it.
            if (access.light(nx, ny, nz) < level &&
                    access.light(nx, ny, nz) < LightChannel.SKY.arrive(access, x, y, z, direction, level)) {
                return true;
            }
        }
        return false;
    }

    /**
     * from is a cell in a neighbouring chunk and intoChunk the step into this chunk; the cell is
     * queued when the light it would deliver exceeds what its inner neighbour holds.
     */
    private static void sourceIfLit(LightAccess access, LightPropagation into, int fromX, int fromY, int fromZ, Direction intoChunk) {
        if (!access.isLoaded(fromX, fromZ)) {
            return;
        }
        int level = access.light(fromX, fromY, fromZ);
        if (level <= 0) {
            return;
        }
        int toX = fromX + intoChunk.getStepX();
        int toZ = fromZ + intoChunk.getStepZ();
        // A neighbour already at or above level can't be raised, so arrive is not called.
        if (access.light(toX, fromY, toZ) >= level) {
            return;
        }
        if (LightChannel.SKY.arrive(access, fromX, fromY, fromZ, intoChunk, level) > access.light(toX, fromY, toZ)) {
            into.source(LightPositions.pack(fromX, fromY, fromZ));
        }
    }

    private static float skyLightLevel(long time) {
        int tick = DayCycle.timeOfDay(time);
        // Ticks before the first keyframe belong to the wrapping segment and move into the next
        // day: tick 50 becomes 24050, progress (24050-22330)/1803 ≈ 0.954, light ≈ 14.49.
        if (tick < SKY_LIGHT_CYCLE.getFirst().tick()) {
            tick += 24000;
        }
        for (int i = 0; i < SKY_LIGHT_CYCLE.size(); i++) {
            SkyLightKeyframe start = SKY_LIGHT_CYCLE.get(i);
            SkyLightKeyframe end = SKY_LIGHT_CYCLE.get((i + 1) % SKY_LIGHT_CYCLE.size());
            // The last segment ends at the first keyframe plus 24000.
            int endTick = end.tick() + (i == SKY_LIGHT_CYCLE.size() - 1 ? 24000 : 0);
            if (tick < endTick) {
                float progress = (float) (tick - start.tick()) / (endTick - start.tick());
                return start.light() + (end.light() - start.light()) * progress;
            }
        }
        throw new IllegalStateException("Sky light cycle does not cover tick " + tick);
    }

    private record SkyLightKeyframe(int tick, float light) {

    }
}
