package org.dravavex.api.inventory;

import org.dravavex.api.util.Identifier;

/**
 * A kind of screen a player opens; the class it is made with names the interface its screens have.
 */
public final class ScreenType<T extends InventoryScreen> {

    private final Identifier id;

    private ScreenType(Identifier id) {
        this.id = id;
    }

    public static <T extends InventoryScreen> ScreenType<T> of(String id, Class<T> screenClass) {
        return new ScreenType<>(Identifier.parse(id));
    }

    public Identifier getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
