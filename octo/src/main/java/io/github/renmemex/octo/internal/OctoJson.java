package io.github.renmemex.octo.internal;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;

/** The SDK's JSON helpers: one shared mapper and null-safe field readers. */
public final class OctoJson {

    /**
     * Shared by all callers. Jackson mappers may be used concurrently once configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private OctoJson() {
    }

    /** A new, empty JSON object. */
    public static ObjectNode newObject() {
        return MAPPER.createObjectNode();
    }

    /** Parse a JSON object; anything else, an empty text included, is refused. */
    public static ObjectNode parseObject(String json) throws JsonProcessingException {
        // A top-level array or scalar such as [1] or 5 is refused as well.
        if (MAPPER.readTree(json) instanceof ObjectNode object) {
            return object;
        }
        throw new JsonParseException(null, "not a JSON object");
    }

    /** The field as text, or {@code null} when it is absent or JSON null. */
    public static String text(JsonNode n, String key) {
        JsonNode v = value(n, key);
        return v == null ? null : v.asText();
    }

    /** The field as an {@code Integer}, or {@code null} when it is absent or JSON null. */
    public static Integer intValue(JsonNode n, String key) {
        JsonNode v = value(n, key);
        // Jackson's asInt gives 0 for non-numeric text, so "abc" reads as 0 and "5" reads as 5.
        return v == null ? null : v.asInt();
    }

    /** The field as a {@code Long}, or {@code null} when it is absent or JSON null. */
    public static Long longValue(JsonNode n, String key) {
        JsonNode v = value(n, key);
        return v == null ? null : v.asLong();
    }

    /** The field as a {@code BigDecimal} (a number or numeric text), or {@code null} when absent or JSON null. */
    public static BigDecimal decimal(JsonNode n, String key) {
        JsonNode v = value(n, key);
        // Going through text keeps the digits as written. Non-numeric text or a boolean throws
        // NumberFormatException.
        return v == null ? null : new BigDecimal(v.asText());
    }

    private static JsonNode value(JsonNode n, String key) {
        JsonNode v = n == null ? null : n.get(key);
        // JSON null is treated the same as an absent field.
        return v == null || v.isNull() ? null : v;
    }
}
