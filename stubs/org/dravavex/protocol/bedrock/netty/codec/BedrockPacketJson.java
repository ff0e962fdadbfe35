// Stand-in for the protocol library: the stand-in wire format's packet encoding, through Jackson.
package org.dravavex.protocol.bedrock.netty.codec;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtList;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;
import org.dravavex.protocol.bedrock.data.definitions.ItemDefinition;
import org.dravavex.protocol.bedrock.data.definitions.SimpleItemDefinition;
import org.dravavex.protocol.bedrock.data.entity.EntityDataMap;
import org.dravavex.protocol.bedrock.data.entity.EntityDataType;
import org.dravavex.protocol.bedrock.data.entity.EntityDataTypes;
import org.dravavex.protocol.bedrock.data.entity.EntityFlag;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;

import tools.jackson.core.JsonGenerator;
import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.SerializationFeature;
import tools.jackson.databind.deser.std.StdDeserializer;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.module.SimpleModule;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;
import tools.jackson.databind.ser.std.StdSerializer;

/**
 * Packets as JSON: each packet an object naming its packet by simple class name, then its bean
 * properties, e.g. {"packet":"SetTimePacket","time":6000}; a batch is an array of them. Vectors
 * are [x, y, z], byte buffers and byte arrays base64, block definitions their runtime id, item
 * definitions their identifier, entity metadata an object of values by key plus "flags".
 */
@UtilityClass
public class BedrockPacketJson {

    public final String PACKET_PACKAGE = "org.dravavex.protocol.bedrock.packet.";

    private final JsonMapper MAPPER = JsonMapper.builder()
            .addModule(module())
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .changeDefaultPropertyInclusion(inclusion -> inclusion.withValueInclusion(JsonInclude.Include.NON_NULL))
            .build();

    public ObjectNode toJson(BedrockPacket packet) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("packet", packet.getClass().getSimpleName());
        node.setAll((ObjectNode) MAPPER.valueToTree(packet));
        return node;
    }

    public BedrockPacket fromJson(JsonNode node) {
        if (!node.isObject() || !node.path("packet").isString()) {
            throw new IllegalArgumentException("A packet is an object naming its packet: " + node);
        }
        ObjectNode fields = (ObjectNode) node.deepCopy();
        return MAPPER.treeToValue(fields, packetType(fields.remove("packet").asString()));
    }

    public Class<? extends BedrockPacket> packetType(String name) {
        try {
            Class<?> type = Class.forName(PACKET_PACKAGE + name, false, BedrockPacketJson.class.getClassLoader());
            if (BedrockPacket.class.isAssignableFrom(type) && !type.isInterface()) {
                return type.asSubclass(BedrockPacket.class);
            }
        } catch (ClassNotFoundException ignored) {
            // Answered below.
        }
        throw new IllegalArgumentException("Unknown packet: " + name);
    }

    public String write(BedrockPacket packet) {
        return MAPPER.writeValueAsString(toJson(packet));
    }

    public BedrockPacket read(String json) {
        return fromJson(MAPPER.readTree(json));
    }

    public byte[] writeBatch(List<BedrockPacket> packets) {
        ArrayNode batch = MAPPER.createArrayNode();
        packets.forEach(packet -> batch.add(toJson(packet)));
        return MAPPER.writeValueAsBytes(batch);
    }

    public List<BedrockPacket> readBatch(byte[] json) {
        JsonNode batch = MAPPER.readTree(json);
        if (!batch.isArray()) {
            throw new IllegalArgumentException("A batch is an array of packets");
        }
        List<BedrockPacket> packets = new ArrayList<>();
        batch.values().forEach(node -> packets.add(fromJson(node)));
        return packets;
    }

    private SimpleModule module() {
        SimpleModule module = new SimpleModule("BedrockPacketJson");
        module.addSerializer(Vector3i.class, serializer(Vector3i.class, (value, gen) -> gen.writeArray(
                new int[]{value.getX(), value.getY(), value.getZ()}, 0, 3)));
        module.addDeserializer(Vector3i.class, deserializer(Vector3i.class, node ->
                Vector3i.from(node.get(0).asInt(), node.get(1).asInt(), node.get(2).asInt())));
        module.addSerializer(Vector3f.class, serializer(Vector3f.class, (value, gen) -> {
            gen.writeStartArray();
            gen.writeNumber(value.getX());
            gen.writeNumber(value.getY());
            gen.writeNumber(value.getZ());
            gen.writeEndArray();
        }));
        module.addDeserializer(Vector3f.class, deserializer(Vector3f.class, node ->
                Vector3f.from(node.get(0).asDouble(), node.get(1).asDouble(), node.get(2).asDouble())));
        module.addSerializer(ByteBuf.class, serializer(ByteBuf.class, (value, gen) -> gen.writeBinary(ByteBufUtil.getBytes(value))));
        module.addDeserializer(ByteBuf.class, deserializer(ByteBuf.class, node -> Unpooled.wrappedBuffer(node.binaryValue())));
        module.addSerializer(BlockDefinition.class, serializer(BlockDefinition.class, (value, gen) -> gen.writeNumber(value.getRuntimeId())));
        module.addDeserializer(BlockDefinition.class, deserializer(BlockDefinition.class, node -> {
            int runtimeId = node.asInt();
            return () -> runtimeId;
        }));
        module.addSerializer(ItemDefinition.class, serializer(ItemDefinition.class, (value, gen) -> gen.writeString(value.getIdentifier())));
        module.addDeserializer(ItemDefinition.class, deserializer(ItemDefinition.class, node -> new SimpleItemDefinition(node.asString(), 0)));
        module.addDeserializer(NbtMap.class, deserializer(NbtMap.class, node -> (NbtMap) toNbt(node)));
        module.addSerializer(EntityDataMap.class, serializer(EntityDataMap.class, BedrockPacketJson::writeEntityData));
        module.addDeserializer(EntityDataMap.class, new StdDeserializer<>(EntityDataMap.class) {
            @Override
            public EntityDataMap deserialize(JsonParser p, DeserializationContext ctxt) {
                return readEntityData(ctxt.readTree(p), ctxt);
            }
        });
        return module;
    }

    /**
     * JSON numbers become int (long past its range) or double, booleans bytes, arrays lists.
     */
    private Object toNbt(JsonNode node) {
        if (node.isObject()) {
            NbtMapBuilder builder = NbtMap.builder();
            node.properties().forEach(entry -> builder.put(entry.getKey(), toNbt(entry.getValue())));
            return builder.build();
        }
        if (node.isArray()) {
            List<Object> values = new ArrayList<>();
            node.values().forEach(value -> values.add(toNbt(value)));
            return nbtList(values);
        }
        if (node.isBoolean()) {
            return (byte) (node.asBoolean() ? 1 : 0);
        }
        if (node.isIntegralNumber()) {
            return node.canConvertToInt() ? (Object) node.asInt() : (Object) node.asLong();
        }
        if (node.isNumber()) {
            return node.asDouble();
        }
        return node.asString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private NbtList<?> nbtList(List<Object> values) {
        NbtType type = values.isEmpty() ? NbtType.END : NbtType.byClass(values.getFirst().getClass());
        return new NbtList(type, values);
    }

    private void writeEntityData(EntityDataMap data, JsonGenerator gen) {
        gen.writeStartObject();
        for (Map.Entry<EntityDataType<?>, Object> entry : data.getValues().entrySet()) {
            gen.writePOJOProperty(entry.getKey().getName(), entry.getValue());
        }
        gen.writeName("flags");
        gen.writeStartArray();
        for (EntityFlag flag : data.getFlags()) {
            gen.writeString(flag.name());
        }
        gen.writeEndArray();
        gen.writeEndObject();
    }

    @SuppressWarnings("unchecked")
    private EntityDataMap readEntityData(JsonNode node, DeserializationContext ctxt) {
        EntityDataMap data = new EntityDataMap();
        for (Map.Entry<String, JsonNode> entry : node.properties()) {
            if (entry.getKey().equals("flags")) {
                entry.getValue().values().forEach(flag -> data.setFlag(EntityFlag.valueOf(flag.asString()), true));
                continue;
            }
            EntityDataType<Object> type = (EntityDataType<Object>) EntityDataTypes.byName(entry.getKey());
            if (type == null) {
                throw new IllegalArgumentException("Unknown entity data: " + entry.getKey());
            }
            data.set(type, ctxt.readTreeAsValue(entry.getValue(), type.getType()));
        }
        return data;
    }

    private <T> StdSerializer<T> serializer(Class<T> type, Writer<T> writer) {
        return new StdSerializer<>(type) {
            @Override
            public void serialize(T value, JsonGenerator gen, SerializationContext provider) {
                writer.write(value, gen);
            }
        };
    }

    private <T> StdDeserializer<T> deserializer(Class<T> type, Reader<T> reader) {
        return new StdDeserializer<>(type) {
            @Override
            public T deserialize(JsonParser p, DeserializationContext ctxt) {
                return reader.read(ctxt.readTree(p));
            }
        };
    }

    private interface Writer<T> {
        void write(T value, JsonGenerator gen);
    }

    private interface Reader<T> {
        T read(JsonNode node);
    }
}
