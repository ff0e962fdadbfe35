package org.dravavex.api.inventory;

import org.dravavex.api.util.Identifier;

/**
 * A kind of screen a player opens, with the interface its screens have.
 */
public final class ScreenType<T extends InventoryScreen> {

    private final Identifier id;
    private final Class<T> screenClass;

    private ScreenType(Identifier id, Class<T> screenClass) {
        this.id = id;
        this.screenClass = screenClass;
    }

    public static <T extends InventoryScreen> ScreenType<T> of(String id, Class<T> screenClass) {
        return new ScreenType<>(Identifier.parse(id), screenClass);
    }

    public Identifier getId() {
        return this.id;
    }

    public Class<T> getScreenClass() {
        return this.screenClass;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
