// Stand-in for the NBT library: only the members this server calls.
package org.dravavex.nbt;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

/**
 * An immutable NBT list: every element has the list's tag type.
 */
public final class NbtList<E> extends AbstractList<E> implements RandomAccess {

    private final NbtType<E> type;
    private final Object[] elements;

    public NbtList(NbtType<E> type, Collection<? extends E> values) {
        if (type == null) {
            throw new NullPointerException("type");
        }
        Object[] copy = values.toArray();
        if (type == NbtType.END && copy.length > 0) {
            throw new IllegalArgumentException("A list of TAG_End must be empty");
        }
        for (Object value : copy) {
            if (!type.getTagClass().isInstance(value)) {
                throw new IllegalArgumentException("A list of " + type.getTypeName() + " cannot hold "
                        + (value == null ? "null" : value.getClass().getName()));
            }
        }
        this.type = type;
        this.elements = copy;
    }

    public NbtType<E> getType() {
        return type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof List<?> list) || list.size() != elements.length) {
            return false;
        }
        if (other instanceof NbtList<?> nbt && nbt.type != type) {
            return false;
        }
        int index = 0;
        for (Object value : list) {
            if (!NbtValues.equal(elements[index++], value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (Object value : elements) {
            hash = 31 * hash + NbtValues.hash(value);
        }
        return hash;
    }

    @Override
    public String toString() {
        return NbtValues.format(this);
    }
}
