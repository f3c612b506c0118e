// Stand-in for the message base of the vendor's fork of Wire, which the module's PB classes are
// written against: messages copy themselves with Message(Message) and are filled tag by tag
// (fillTagValue) instead of through Builder classes, which the served wire-runtime needs. The
// wire format itself is the served runtime's: varints, tags and reads go through its WireOutput
// and WireInput; the fields are found by their @ProtoField annotations.
package com.squareup.wire;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Message implements Serializable {

    /** The field types the messages use (varints, text, enums and nested messages). */
    public enum Datatype {
        /**
         * Wire also has UINT32, SINT32, SINT64, the fixed types, FLOAT, DOUBLE and BYTES; a field
         * of those types cannot be written or read here.
         */
        INT32, INT64, BOOL, ENUM, STRING, MESSAGE
    }

    public enum Label {
        /**
         * Wire also has REQUIRED and PACKED; with no PACKED here, a repeated number is always
         * written as one tagged record per element.
         */
        OPTIONAL, REPEATED
    }

    protected transient int hashCode;

    protected Message() {
    }

    protected Message(Message message) {
    }

    protected static <T> List<T> copyOf(List<T> source) {
        return source == null ? null : new ArrayList<>(source);
    }

    protected static <T> List<T> immutableCopyOf(List<T> source) {
        return source == null ? Collections.<T>emptyList() : Collections.unmodifiableList(new ArrayList<>(source));
    }

    protected boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /** The message in the protocol-buffer wire format. */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Field field : getClass().getFields()) {
                ProtoField proto = field.getAnnotation(ProtoField.class);
                Object value = proto == null ? null : field.get(this);
                if (value == null) {
                    continue;
                }
                if (proto.label() == Label.REPEATED) {
                    for (Object item : (List<?>) value) {
                        write(out, proto.tag(), proto.type(), item);
                    }
                } else {
                    write(out, proto.tag(), proto.type(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, int tag, Datatype type, Object value) {
        switch (type) {
            case STRING:
            case MESSAGE:
                byte[] bytes = type == Datatype.STRING ? ((String) value).getBytes(StandardCharsets.UTF_8)
                        : ((Message) value).toByteArray();
                varint(out, WireOutput.makeTag(tag, WireType.LENGTH_DELIMITED));
                varint(out, bytes.length);
                out.write(bytes, 0, bytes.length);
                break;
            default:
                long number = value instanceof Boolean ? ((Boolean) value ? 1 : 0)
                        : value instanceof ProtoEnum ? ((ProtoEnum) value).getValue() : ((Number) value).longValue();
                varint(out, WireOutput.makeTag(tag, WireType.VARINT));
                varint(out, number);
        }
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        byte[] buffer = new byte[10];
        out.write(buffer, 0, WireOutput.writeVarint(value, buffer, 0));
    }

    /**
     * Reads a message of the type from the wire format: each known field's value (repeated fields
     * collected in order) goes to the message's fillTagValue(tag, value); unknown fields are
     * skipped.
     */
    public static <M extends Message> M parseFrom(byte[] bytes, Class<M> type) throws IOException {
        Map<Integer, Field> fields = new LinkedHashMap<>();
        for (Field field : type.getFields()) {
            ProtoField proto = field.getAnnotation(ProtoField.class);
            if (proto != null) {
                fields.put(proto.tag(), field);
            }
        }
        Map<Integer, Object> values = new LinkedHashMap<>();
        WireInput in = WireInput.newInstance(bytes);
        int key;
        while ((key = in.readTag()) != 0) {
            int tag = key >>> 3;
            int wireType = key & 7;
            Field field = fields.get(tag);
            if (field == null) {
                // An unknown field is dropped here, whereas Wire keeps it with the message and
                // writes it back in toByteArray.
                skip(in, wireType);
                continue;
            }
            ProtoField proto = field.getAnnotation(ProtoField.class);
            Object value = read(in, proto.type(), elementType(field, proto));
            if (proto.label() == Label.REPEATED) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) values.get(tag);
                if (list == null) {
                    list = new ArrayList<>();
                    values.put(tag, list);
                }
                list.add(value);
            } else {
                values.put(tag, value);
            }
        }
        try {
            M message = type.getDeclaredConstructor().newInstance();
            Method fill = type.getMethod("fillTagValue", int.class, Object.class);
            for (Map.Entry<Integer, Object> entry : values.entrySet()) {
                fill.invoke(message, entry.getKey(), entry.getValue());
            }
            return message;
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot fill " + type.getName(), e);
        }
    }

    private static Class<?> elementType(Field field, ProtoField proto) {
        if (proto.label() == Label.REPEATED) {
            return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        }
        return field.getType();
    }

    @SuppressWarnings("unchecked")
    private static Object read(WireInput in, Datatype type, Class<?> javaType) throws IOException {
        switch (type) {
            case STRING:
                return in.readString();
            case MESSAGE:
                return parseFrom(in.readBytes().toByteArray(), (Class<? extends Message>) javaType);
            case BOOL:
                return in.readVarint32() != 0;
            case ENUM:
                int number = in.readVarint32();
                for (Object constant : javaType.getEnumConstants()) {
                    if (((ProtoEnum) constant).getValue() == number) {
                        return constant;
                    }
                }
                // A number that matches no constant gives null here, so fillTagValue gets null;
                // Wire instead keeps such a value as an unknown field.
                return null;
            case INT64:
                return in.readVarint64();
            default:
                return in.readVarint32();
        }
    }

    private static void skip(WireInput in, int wireType) throws IOException {
        switch (wireType) {
            case 0:
                in.readVarint64();
                break;
            case 1:
                in.readFixed64();
                break;
            case 2:
                in.readBytes();
                break;
            case 5:
                in.readFixed32();
                break;
            default:
                throw new IOException("unexpected wire type " + wireType);
        }
    }
}
