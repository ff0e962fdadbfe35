/*
 * Serializes filled map items by looking up their MAP_ID component through a map lookup function.
 * A locked map gives aux value 6, and any map that is found adds a "map_display_players" byte to
 * the tag. The lookup function can be injected; the default asks the running server's map registry
 * and finds nothing when no server instance exists.
 */
package org.dravavex.server.item.serializer;

import java.util.Objects;
import java.util.Optional;
import java.util.function.LongFunction;

import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.map.MapView;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.CloudServer;

/**
 * Serializes a filled map with its display-players flag and reports locked maps through the aux value.
 */
public class FilledMapItemSerializer extends DefaultItemSerializer {
    private static final int LOCKED_VARIANT = 6;

    private final LongFunction<Optional<MapView>> maps;

    public FilledMapItemSerializer() {
        this(id -> {
            CloudServer server = CloudServer.getInstance();
            return server == null ? Optional.empty() : server.maps().get(id);
        });
    }

    public FilledMapItemSerializer(LongFunction<Optional<MapView>> maps) {
        this.maps = Objects.requireNonNull(maps, "maps");
    }

    @Override
    public int getAuxValue(ItemStack item) {
        // A missing id, an unknown map or an unlocked map all give 0.
        return findMap(item).filter(MapView::isLocked).isPresent() ? LOCKED_VARIANT : 0;
    }

    @Override
    public boolean isCacheable() {
        // Aux value and tag depend on the live map lookup rather than on the stack alone, so the
        // output must not be cached.
        return false;
    }

    @Override
    public void serialize(ItemStack item, NbtMapBuilder tag) {
        super.serialize(item, tag);
        // The byte is 1 when the map tracks position and 0 otherwise; when no map is found,
        // nothing is added.
        findMap(item).ifPresent(map -> tag.putByte("map_display_players", (byte) (map.isTrackingPosition() ? 1 : 0)));
    }

    private Optional<MapView> findMap(ItemStack item) {
        Long id = item.get(ItemDataComponents.MAP_ID);
        return id == null ? Optional.empty() : maps.apply(id);
    }
}
