package org.dravavex.server.nbt.internal;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.nbt.NbtMap;

import tools.jackson.core.JsonParser;
import tools.jackson.core.JsonToken;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.BinaryNode;
import tools.jackson.databind.node.DoubleNode;
import tools.jackson.databind.node.FloatNode;
import tools.jackson.databind.node.IntNode;
import tools.jackson.databind.node.JsonNodeFactory;
import tools.jackson.databind.node.LongNode;
import tools.jackson.databind.node.ObjectNode;
import tools.jackson.databind.node.ShortNode;
import tools.jackson.databind.node.StringNode;
import tools.jackson.databind.node.TreeTraversingParser;

/**
 * Jackson streaming parser over an NBT value: compounds read as objects, lists and int or long
 * arrays as arrays, byte arrays as binary and bytes as ints. {@link #currentTag()} gives the NBT
 * value of the current token.
 */
public class NbtParser extends TreeTraversingParser {

    private final Map<JsonNode, Object> tags;
    /**
     * The children of every object and array entered, followed alongside the parent class's own
     * cursors, which do not show the node of a start token.
     */
    private final Deque<Iterator<JsonNode>> children = new ArrayDeque<>();
    private @Nullable JsonNode named;
    private @Nullable JsonNode current;

    public NbtParser(Object tag) {
        this(tag, new IdentityHashMap<>());
    }

    private NbtParser(Object tag, Map<JsonNode, Object> tags) {
        super(node(tag, tags));
        this.tags = tags;
    }

    /**
     * The NBT value the current token stands for, or null for a property name or an end token.
     */
    public @Nullable Object currentTag() {
        return current == null ? null : tags.get(current);
    }

    @Override
    public JsonToken nextToken() {
        JsonToken token = super.nextToken();
        current = null;
        if (token == JsonToken.PROPERTY_NAME) {
            named = children.getFirst().next();
        } else if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
            children.pop();
        } else if (token != null) {
            current = named != null ? named : children.isEmpty() ? _source : children.getFirst().next();
            named = null;
            if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                children.push(current.values().iterator());
            }
        }
        return token;
    }

    @Override
    public JsonParser skipChildren() {
        JsonToken token = currentToken();
        super.skipChildren();
        if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
            children.pop();
            current = null;
        }
        return this;
    }

    /**
     * Every node is made new, so that its identity leads back to its tag.
     */
    private static JsonNode node(Object tag, Map<JsonNode, Object> tags) {
        JsonNodeFactory factory = JsonNodeFactory.instance;
        JsonNode node = switch (tag) {
            case NbtMap map -> {
                ObjectNode object = factory.objectNode();
                map.forEach((key, value) -> object.set(key, node(value, tags)));
                yield object;
            }
            case List<?> list -> {
                ArrayNode array = factory.arrayNode(list.size());
                list.forEach(value -> array.add(node(value, tags)));
                yield array;
            }
            case int[] values -> {
                ArrayNode array = factory.arrayNode(values.length);
                for (int value : values) {
                    array.add(new IntNode(value));
                }
                yield array;
            }
            case long[] values -> {
                ArrayNode array = factory.arrayNode(values.length);
                for (long value : values) {
                    array.add(new LongNode(value));
                }
                yield array;
            }
            case byte[] values -> new BinaryNode(values.clone());
            case Byte value -> new IntNode(value);
            case Short value -> new ShortNode(value);
            case Integer value -> new IntNode(value);
            case Long value -> new LongNode(value);
            case Float value -> new FloatNode(value);
            case Double value -> new DoubleNode(value);
            case String value -> new StringNode(value);
            default -> throw new IllegalArgumentException("Not an NBT value: " + tag.getClass().getName());
        };
        tags.put(node, tag);
        return node;
    }
}
