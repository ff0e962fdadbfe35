/*
 * Pairs a parsed identifier with the view interface class. The class is kept at runtime so code
 * can check a slot group against it or cast to it.
 */
package org.dravavex.api.inventory.view;

import org.dravavex.api.util.Identifier;

/**
 * A kind of slot group, with the interface its groups have.
 */
public final class SlotGroupType<T extends SlotGroup> {

    private final Identifier id;
    private final Class<T> viewClass;

    private SlotGroupType(Identifier id, Class<T> viewClass) {
        this.id = id;
        this.viewClass = viewClass;
    }

    public static <T extends SlotGroup> SlotGroupType<T> of(String id, Class<T> viewClass) {
        return new SlotGroupType<>(Identifier.parse(id), viewClass);
    }

    public Identifier getId() {
        return this.id;
    }

    public Class<T> getViewClass() {
        return this.viewClass;
    }

    /**
     * equals is not overridden, so two types built from the same id differ. Use the shared
     * constants or compare getId.
     */
    @Override
    public String toString() {
        return this.id.toString();
    }
}
