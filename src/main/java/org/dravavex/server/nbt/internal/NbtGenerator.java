/*
 * Turns a stream of Jackson write calls into an in-memory NBT value instead of output bytes. Two
 * parallel stacks move in step: Jackson's write context tracks whether a name or a value is due,
 * and the chain of Container objects builds each open compound, list or array. Each closing call
 * builds the finished container and adds it to its parent, until the outermost value lands in the
 * Root, where result() reads it. A pending type declaration from expect() is taken by the next
 * write; without one, a write falls back to the element type declared for the enclosing container.
 */
package org.dravavex.server.nbt.internal;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.dravavex.nbt.NbtList;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.nbt.NbtUtils;
import org.dravavex.server.nbt.NbtTagType;
import org.jetbrains.annotations.Nullable;

import tools.jackson.core.Base64Variant;
import tools.jackson.core.ErrorReportConfiguration;
import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonGenerator;
import tools.jackson.core.ObjectWriteContext;
import tools.jackson.core.SerializableString;
import tools.jackson.core.StreamReadConstraints;
import tools.jackson.core.StreamWriteCapability;
import tools.jackson.core.StreamWriteConstraints;
import tools.jackson.core.StreamWriteFeature;
import tools.jackson.core.TokenStreamContext;
import tools.jackson.core.Version;
import tools.jackson.core.base.GeneratorBase;
import tools.jackson.core.io.ContentReference;
import tools.jackson.core.io.IOContext;
import tools.jackson.core.util.JacksonFeatureSet;
import tools.jackson.core.util.SimpleStreamWriteContext;
import tools.jackson.databind.ser.BeanPropertyWriter;

/**
 * Jackson streaming generator that builds NBT values instead of writing bytes; the built value is
 * available from {@link #result()}.
 *
 * <p>A value's shape alone doesn't fix its tag type (a byte and an int both arrive as a number, an
 * empty list carries no element type), so callers may declare the outgoing types through
 * {@link #expect(NbtTagType, NbtTagType)} immediately before a write. The expectation is consumed by
 * the next write. NBT values embedded via {@link #writeEmbeddedObject} are copied in as they are.</p>
 *
 * <p>With a root property marker, only root compound properties whose names were approved through
 * {@link #approveName()} are kept, and an {@link org.dravavex.nbt.NbtMap} embedded directly at the
 * root is replaced by an empty compound.</p>
 */
public class NbtGenerator extends GeneratorBase {

    /**
     * May be null, which turns off all root-property filtering: omits and approveName then report
     * false, and writeName never marks a property as discarded.
     */
    private final Class<? extends Annotation> rootPropertyMarker;

    /**
     * The write context and the container chain are pushed and popped together, so the current
     * Container always matches the innermost open Jackson context.
     */
    private SimpleStreamWriteContext writeContext = SimpleStreamWriteContext.createRootContext(null);
    private Container container = new Root();
    /**
     * Null means no pending declaration, which makes takeExpected fall back to the enclosing
     * container's element type rather than to AUTO.
     */
    @Nullable
    private NbtTagType expectedValue;
    private NbtTagType expectedElement = NbtTagType.AUTO;
    /**
     * Set by approveName and consumed by the very next root-level writeName, so approval covers
     * exactly one property name.
     */
    private boolean nameApproved;

    public NbtGenerator(Class<? extends Annotation> rootPropertyMarker) {
        // The IOContext is marked as having released its buffer recycler, and _releaseBuffers is
        // empty, since values are collected in memory and no output buffers are ever needed.
        super(ObjectWriteContext.empty(), new IOContext(
                StreamReadConstraints.defaults(),
                StreamWriteConstraints.defaults(),
                ErrorReportConfiguration.defaults(),
                null,
                ContentReference.unknown(),
                false,
                null
        ).markBufferRecyclerReleased(), StreamWriteFeature.collectDefaults());
        this.rootPropertyMarker = rootPropertyMarker;
    }

    /**
     * Whether the property should be left out: it belongs to the root compound and lacks the root
     * property marker.
     */
    public boolean omits(BeanPropertyWriter property) {
        // Only a property whose enclosing compound sits directly under the Root is filtered;
        // properties of nested compounds are always kept.
        return rootPropertyMarker != null && atRootCompound() && property.getAnnotation(rootPropertyMarker) == null;
    }

    public void approveName() {
        // Called after the name check and before writeName. Outside the root compound, or without
        // a marker, it resets the flag to false instead of approving.
        this.nameApproved = rootPropertyMarker != null && atRootCompound();
    }

    /**
     * Drops a pending {@link #approveName()} approval.
     */
    public void clearApproval() {
        this.nameApproved = false;
    }

    private boolean atRootCompound() {
        // True only while the innermost open container is a compound whose parent is the Root,
        // that is, the outermost object.
        return container instanceof Compound compound && compound.parent instanceof Root;
    }

    /**
     * Declares the NBT type of the next written value and of its elements, immediately before the write.
     * Either constraint may be {@link NbtTagType#AUTO}. Consumed by the next write.
     */
    public void expect(NbtTagType value, NbtTagType element) {
        this.expectedValue = value;
        this.expectedElement = element;
    }

    /**
     * Drops a pending {@link #expect} that no write consumed. Without this, a stale expectation
     * applies to the next write.
     */
    public void clearExpectation() {
        this.expectedValue = null;
        this.expectedElement = NbtTagType.AUTO;
    }

    /**
     * The value written at the root, or null if nothing has been written there.
     */
    @Nullable
    public Object result() {
        // Only valid once every started object and array has been ended. While one is still open,
        // container is not the Root and the cast fails.
        return ((Root) container).value;
    }

    @Override
    public JsonGenerator writeStartObject() throws JacksonException {
        return writeStartObject(null);
    }

    @Override
    public JsonGenerator writeStartObject(Object forValue) throws JacksonException {
        _verifyValueWrite("start an object");
        // Read before takeExpected, because takeExpected clears the expectation and resets
        // expectedElement to AUTO.
        NbtTagType element = expectedElement;
        NbtTagType type = takeExpected();
        if (type != NbtTagType.AUTO && type != NbtTagType.COMPOUND) {
            throw mismatch("an object", type);
        }
        writeContext = writeContext.createChildObjectContext(forValue);
        // The captured element type becomes this compound's default for property values written
        // without their own expect().
        container = new Compound(container, element);
        return this;
    }

    @Override
    public JsonGenerator writeEndObject() throws JacksonException {
        // Both checks are needed: the context can say object while the container chain disagrees
        // only if the two stacks fell out of step.
        if (!(container instanceof Compound compound) || !writeContext.inObject()) {
            throw _constructWriteException("Current context not an object but %s", writeContext.typeDesc());
        }
        writeContext = writeContext.clearAndGetParent();
        container = compound.parent;
        // The parent compound still holds the property name from writeName, so the built map is
        // stored under that name, or dropped if that property was discarded.
        container.add(compound.builder.build());
        return this;
    }

    @Override
    public JsonGenerator writeStartArray() throws JacksonException {
        return writeStartArray(null);
    }

    @Override
    public JsonGenerator writeStartArray(Object forValue) throws JacksonException {
        _verifyValueWrite("start an array");
        NbtTagType element = expectedElement;
        NbtTagType type = takeExpected();
        // With AUTO or LIST, the pending element type is handed to the list. A primitive-array
        // kind instead fixes each element's number type inside ArrayContainer.
        Container container = switch (type) {
            case AUTO, LIST -> new ListContainer(this.container, element);
            case BYTE_ARRAY, INT_ARRAY, LONG_ARRAY -> new ArrayContainer(this.container, type);
            default -> throw mismatch("an array", type);
        };
        this.container = container;
        writeContext = writeContext.createChildArrayContext(forValue);
        return this;
    }

    @Override
    public JsonGenerator writeEndArray() throws JacksonException {
        // Any container reached here is a ListContainer or ArrayContainer, the only kinds whose
        // build() does not throw.
        if (!writeContext.inArray()) {
            throw _constructWriteException("Current context not an array but %s", writeContext.typeDesc());
        }
        writeContext = writeContext.clearAndGetParent();
        Container finished = container;
        container = finished.parent;
        container.add(finished.build());
        return this;
    }

    @Override
    public JsonGenerator writeName(String name) throws JacksonException {
        if (!writeContext.writeName(name)) {
            throw _constructWriteException("Cannot write a property name, expecting a value");
        }
        // writeContext.writeName only succeeds inside an object awaiting a name, so the current
        // container is a Compound here.
        Compound compound = (Compound) container;
        compound.name = name;
        // At the root compound with a marker, an unapproved name marks the coming value for
        // dropping. The approval is then cleared so it cannot carry over to the next property.
        if (rootPropertyMarker != null && compound.parent instanceof Root) {
            compound.discard = !nameApproved;
            nameApproved = false;
        }
        return this;
    }

    @Override
    public JsonGenerator writePropertyId(long id) throws JacksonException {
        // Numeric property ids become decimal-string compound keys, e.g. id 42 becomes the name
        // "42".
        return writeName(Long.toString(id));
    }

    @Override
    public JsonGenerator writeString(String value) throws JacksonException {
        if (value == null) {
            return writeNull();
        }
        _verifyValueWrite("write a string");
        NbtTagType type = takeExpected();
        if (type != NbtTagType.AUTO && type != NbtTagType.STRING) {
            throw mismatch("a string", type);
        }
        // Adding also resets the enclosing compound's name and discard state, ready for the next
        // property.
        container.add(value);
        return this;
    }

    @Override
    public JsonGenerator writeString(char[] buffer, int offset, int len) throws JacksonException {
        return writeString(new String(buffer, offset, len));
    }

    @Override
    public JsonGenerator writeRawUTF8String(byte[] buffer, int offset, int len) throws JacksonException {
        return writeString(new String(buffer, offset, len, StandardCharsets.UTF_8));
    }

    @Override
    public JsonGenerator writeUTF8String(byte[] buffer, int offset, int len) throws JacksonException {
        return writeString(new String(buffer, offset, len, StandardCharsets.UTF_8));
    }

    @Override
    public JsonGenerator writeBinary(Base64Variant variant, byte[] data, int offset, int len) throws JacksonException {
        // The Base64 variant is ignored; the bytes are stored raw as a byte array, copied from the
        // given range.
        _verifyValueWrite("write a binary value");
        NbtTagType type = takeExpected();
        if (type != NbtTagType.AUTO && type != NbtTagType.BYTE_ARRAY) {
            throw mismatch("binary data", type);
        }
        container.add(Arrays.copyOfRange(data, offset, offset + len));
        return this;
    }

    @Override
    public JsonGenerator writeArray(int[] array, int offset, int length) throws JacksonException {
        if (hasConflictingType(NbtTagType.INT_ARRAY)) {
            // Another type was declared: write the elements one by one instead.
            return super.writeArray(array, offset, length);
        }
        // This shortcut runs only when the declared or inherited type is AUTO or INT_ARRAY, so the
        // whole range is stored at once as an int array.
        _verifyValueWrite("write an int array");
        // Called only to consume the pending expectation, which would otherwise apply to the
        // following write.
        takeExpected();
        container.add(Arrays.copyOfRange(array, offset, offset + length));
        return this;
    }

    @Override
    public JsonGenerator writeArray(long[] array, int offset, int length) throws JacksonException {
        // As with int arrays, a conflicting declared type makes the inherited path emit an array
        // start, one number per element and an array end. The pending expectation is left for the
        // array start to take.
        if (hasConflictingType(NbtTagType.LONG_ARRAY)) {
            return super.writeArray(array, offset, length);
        }
        _verifyValueWrite("write a long array");
        takeExpected();
        container.add(Arrays.copyOfRange(array, offset, offset + length));
        return this;
    }

    @Override
    public JsonGenerator writeNumber(short v) throws JacksonException {
        return writeNumber(v, NbtTagType.SHORT);
    }

    @Override
    public JsonGenerator writeNumber(int v) throws JacksonException {
        return writeNumber(v, NbtTagType.INT);
    }

    @Override
    public JsonGenerator writeNumber(long v) throws JacksonException {
        return writeNumber(v, NbtTagType.LONG);
    }

    @Override
    public JsonGenerator writeNumber(BigInteger v) throws JacksonException {
        // BigInteger and BigDecimal have no natural NBT type, so they need a declared number type;
        // otherwise writeNumber reports a mismatch.
        return v == null ? writeNull() : writeNumber(v, NbtTagType.AUTO);
    }

    @Override
    public JsonGenerator writeNumber(double v) throws JacksonException {
        return writeNumber(v, NbtTagType.DOUBLE);
    }

    @Override
    public JsonGenerator writeNumber(float v) throws JacksonException {
        return writeNumber(v, NbtTagType.FLOAT);
    }

    @Override
    public JsonGenerator writeNumber(BigDecimal v) throws JacksonException {
        return v == null ? writeNull() : writeNumber(v, NbtTagType.AUTO);
    }

    @Override
    public JsonGenerator writeNumber(String encodedValue) throws JacksonException {
        // Encoded numbers are rejected outright, because their tag type cannot be chosen without
        // parsing the text.
        return _reportUnsupportedOperation("NBT cannot hold encoded numbers");
    }

    @Override
    public JsonGenerator writeBoolean(boolean state) throws JacksonException {
        // Booleans are bytes 1 and 0, but a declared type still applies; with an expectation of
        // INT, true is stored as the int 1.
        return writeNumber(state ? (byte) 1 : (byte) 0, NbtTagType.BYTE);
    }

    @Override
    public JsonGenerator writeNull() throws JacksonException {
        _verifyValueWrite("write a null");
        takeExpected();
        // NBT has no null tag. Inside a compound, a null just clears the pending name and discard
        // flag, so the property is left out.
        if (!(container instanceof Compound compound)) {
            throw _constructWriteException("NBT cannot hold null outside a compound");
        }
        compound.name = null;
        compound.discard = false;
        return this;
    }

    @Override
    public JsonGenerator writeEmbeddedObject(Object object) throws JacksonException {
        if (object == null) {
            return writeNull();
        }
        // Resolved before anything else, so an unsupported class fails before the pending
        // expectation is consumed.
        NbtType<?> kind = embeddedType(object);
        _verifyValueWrite("write an NBT value");
        NbtTagType element = expectedElement;
        NbtTagType expected = takeExpected();
        if (expected != NbtTagType.AUTO && expected.getNbtType() != kind) {
            throw mismatch("an NBT " + kind.getEnum(), expected);
        }
        // For a list, the declared element type must match the list's own element type as well as
        // the value type.
        if (object instanceof NbtList<?> list && (element != NbtTagType.AUTO && list.getType() != element.getNbtType())) {
            throw mismatch("an NBT list of " + list.getType().getEnum(), element);
        }
        // Only a map that is the whole root value is replaced. Maps added inside compounds or
        // lists go through the copy below.
        if (rootPropertyMarker != null && container instanceof Root && object instanceof NbtMap) {
            // With a root marker, a compound embedded directly at the root is replaced by an empty one.
            container.add(NbtMap.EMPTY);
        } else {
            // Values are passed through NbtUtils.copy before being stored, rather than added as
            // the caller's instance.
            container.add(NbtUtils.copy(object));
        }
        return this;
    }

    private NbtType<?> embeddedType(Object value) {
        if (value instanceof NbtMap) return NbtType.COMPOUND;
        if (value instanceof NbtList) return NbtType.LIST;
        // Any class that NbtType.byClass rejects with IllegalArgumentException becomes a write
        // exception naming the class and, when known, the current property.
        try {
            return NbtType.byClass(value.getClass());
        } catch (IllegalArgumentException e) {
            String name = writeContext.currentName();
            String property = name == null ? "" : " (property '" + name + "')";
            throw _constructWriteException("NBT cannot hold a %s%s", value.getClass().getName(), property);
        }
    }

    /**
     * The natural type is used only when neither an expect() nor the container's element type
     * declares one.
     */
    private JsonGenerator writeNumber(Number value, NbtTagType natural) {
        _verifyValueWrite("write a number");
        NbtTagType type = takeExpected();
        if (type == NbtTagType.AUTO) {
            type = natural;
        }
        Container container = this.container;
        // Conversion goes through Number's narrowing methods, so a declared BYTE turns the int 300
        // into 44. A natural type of AUTO with nothing declared, or a non-number type such as
        // STRING, falls to the default branch and fails.
        Number number = switch (type) {
            case BYTE -> value.byteValue();
            case SHORT -> value.shortValue();
            case INT -> value.intValue();
            case LONG -> value.longValue();
            case FLOAT -> value.floatValue();
            case DOUBLE -> value.doubleValue();
            default -> throw mismatch("the number " + value, type);
        };
        container.add(number);
        return this;
    }

    private boolean hasConflictingType(NbtTagType type) {
        // Uses the same fallback as takeExpected but leaves the expectation in place, so the
        // inherited element-wise path can still consume it.
        NbtTagType expected = expectedValue != null ? expectedValue : container.element;
        return expected != NbtTagType.AUTO && expected != type;
    }

    private NbtTagType takeExpected() {
        // Inside an ArrayContainer this fallback yields BYTE, INT or LONG, which is how elements
        // written one by one get the array's number type.
        NbtTagType type = expectedValue != null ? expectedValue : container.element;
        clearExpectation();
        return type;
    }

    private JacksonException mismatch(String what, NbtTagType expected) {
        String name = writeContext.currentName();
        // Produces messages such as "Cannot write a string as NBT" plus the declared type, or
        // "without a declared NBT type" for AUTO, followed by the property name when known.
        return _constructWriteException(String.format(Locale.ROOT, "Cannot write %s %s%s",
                what, expected == NbtTagType.AUTO ? "without a declared NBT type" : "as NBT " + expected,
                name == null ? "" : " (property '" + name + "')"));
    }

    @Override
    public Version version() {
        return Version.unknownVersion();
    }

    @Override
    public TokenStreamContext streamWriteContext() {
        return writeContext;
    }

    @Override
    public Object currentValue() {
        return writeContext.currentValue();
    }

    @Override
    public void assignCurrentValue(Object v) {
        writeContext.assignCurrentValue(v);
    }

    @Override
    public Object streamWriteOutputTarget() {
        // There is no output target and no buffered output, since the value only ever exists as
        // the in-memory result.
        return null;
    }

    @Override
    public int streamWriteOutputBuffered() {
        return -1;
    }

    @Override
    public JacksonFeatureSet<StreamWriteCapability> streamWriteCapabilities() {
        return DEFAULT_BINARY_WRITE_CAPABILITIES;
    }

    @Override
    public JsonGenerator writeRaw(String text) throws JacksonException {
        return _reportUnsupportedOperation("NBT cannot hold raw content");
    }

    @Override
    public JsonGenerator writeRaw(String text, int offset, int len) throws JacksonException {
        return _reportUnsupportedOperation("NBT cannot hold raw content");
    }

    @Override
    public JsonGenerator writeRaw(char[] text, int offset, int len) throws JacksonException {
        return _reportUnsupportedOperation("NBT cannot hold raw content");
    }

    @Override
    public JsonGenerator writeRaw(char c) throws JacksonException {
        return _reportUnsupportedOperation("NBT cannot hold raw content");
    }

    @Override
    public JsonGenerator writeRaw(SerializableString text) throws JacksonException {
        return _reportUnsupportedOperation("NBT cannot hold raw content");
    }

    @Override
    public void flush() {
    }

    @Override
    protected void _closeInput() {
    }

    @Override
    protected void _releaseBuffers() {
    }

    @Override
    protected void _verifyValueWrite(String typeMsg) throws JacksonException {
        // writeValue fails inside an object that is still waiting for a property name, which
        // catches a value written without a preceding writeName.
        if (!writeContext.writeValue()) {
            throw _constructWriteException("Cannot %s, expecting a property name", typeMsg);
        }
    }

    /**
     * Each open container keeps its parent for popping on close, plus the element type used by
     * writes that carry no expectation of their own.
     */
    private static sealed abstract class Container {
        final Container parent;
        final NbtTagType element;

        Container(Container parent, NbtTagType element) {
            this.parent = parent;
            this.element = element;
        }

        abstract void add(Object value);

        /**
         * Only list and array containers override this; a Root or Compound reaching writeEndArray
         * would throw here.
         */
        Object build() {
            throw new IllegalStateException();
        }
    }

    private static final class Root extends Container {
        /**
         * Each add overwrites the previous value, so after several root-level writes only the last
         * one remains.
         */
        Object value;

        Root() {
            super(null, NbtTagType.AUTO);
        }

        @Override
        void add(Object value) {
            this.value = value;
        }
    }

    private static final class Compound extends Container {
        final NbtMapBuilder builder = NbtMap.builder();
        String name;
        /**
         * Both name and discard describe only the next value and are reset by every add, whether
         * or not the value was stored.
         */
        boolean discard;

        Compound(Container parent, NbtTagType element) {
            super(parent, element);
        }

        @Override
        void add(Object value) {
            if (!discard) {
                builder.put(name, value);
            }
            name = null;
            discard = false;
        }
    }

    /**
     * Not static, because adding needs the generator's embeddedType and its write-exception
     * helper.
     */
    private final class ListContainer extends Container {
        final List<Object> values = new ArrayList<>();
        NbtType<?> type;

        ListContainer(Container parent, NbtTagType element) {
            super(parent, element);
        }

        @Override
        void add(Object value) {
            NbtType<?> valueType = embeddedType(value);
            // The first value fixes the list's NBT type, and later values must match it, e.g. a
            // string after ints fails.
            if (this.type == null) {
                this.type = valueType;
            } else if (this.type != valueType) {
                throw _constructWriteException("NBT list of %s cannot hold a %s",
                        this.type.getTypeName(), valueType.getTypeName());
            }
            values.add(value);
        }

        @Override
        Object build() {
            // An empty list has no value to infer its type from, so it takes the element type
            // declared when the array was started.
            return new NbtList(type != null ? type : element.getNbtType(), values);
        }
    }

    private static final class ArrayContainer extends Container {
        final NbtTagType kind;
        final List<Number> values = new ArrayList<>();

        ArrayContainer(Container parent, NbtTagType kind) {
            // The derived element type makes takeExpected return the matching number type for each
            // element, so writeNumber has already narrowed every value.
            super(parent, kind == NbtTagType.BYTE_ARRAY ? NbtTagType.BYTE
                    : kind == NbtTagType.INT_ARRAY ? NbtTagType.INT : NbtTagType.LONG);
            this.kind = kind;
        }

        @Override
        void add(Object value) {
            // The cast relies on every element having arrived through writeNumber, since the
            // element type is always a number type.
            values.add((Number) value);
        }

        @Override
        Object build() {
            int size = values.size();
            // The default branch covers LONG_ARRAY, the only remaining kind that writeStartArray
            // creates.
            return switch (kind) {
                case BYTE_ARRAY -> {
                    byte[] array = new byte[size];
                    for (int i = 0; i < size; i++) {
                        array[i] = values.get(i).byteValue();
                    }
                    yield array;
                }
                case INT_ARRAY -> values.stream().mapToInt(Number::intValue).toArray();
                default -> values.stream().mapToLong(Number::longValue).toArray();
            };
        }
    }
}
