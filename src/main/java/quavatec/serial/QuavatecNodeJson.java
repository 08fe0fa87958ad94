/*
 * Converts between QuavatecNode trees, loose Java values and kotlinx JsonElement trees. Encoding
 * uses nodeToJson for nodes and dynamicToJson for loose values, which hands any node it meets to
 * nodeToJson; both recurse into arrays and objects. Decoding uses jsonToNode for nodes, and
 * jsonElementToValue with jsonObjectToMap for plain values, the last two calling each other on
 * nested objects. Nodes take four JSON shapes: a string for Text, an array for Array, an object
 * with a "$r" key for Ref, and an object with a "t" key for Element, which goes through the
 * QuavatecElement serializer.
 */
package quavatec.serial;

import kotlin.ranges.RangesKt;

import kotlinx.serialization.SerializationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import kotlin.NoWhenBranchMatchedException;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElementKt;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonNull;

import quavatec.models.QuavatecElement;
import quavatec.models.QuavatecNode;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;

public abstract class QuavatecNodeJson {
    /**
     * The json argument matters only if an Element appears somewhere in the tree.
     */
    public static final JsonElement encodeQuavatecNode(Json json, QuavatecNode node) {
        return nodeToJson(json, node);
    }

    /**
     * A null value encodes as JsonNull rather than throwing.
     */
    public static final JsonElement encodeDynamic(Json json, Object value) {
        return dynamicToJson(json, value);
    }

    /**
     * Only a JsonObject is accepted; anything else throws SerializationException. The LinkedHashMap keeps the source's entry
     * order, and every value is converted recursively.
     */
    public static final Map<String, Object> jsonObjectToMap(JsonElement element) {
        Intrinsics.checkNotNullParameter(element, "<this>");
        final Map map;
        // JsonObject is itself a Map, so it serves directly as the source of entries.
        if (element instanceof JsonObject) {
            map = (JsonObject) element;
        } else {
            map = null;
        }
        if (map == null) {
            throw new SerializationException("Expected JSON object but found: " + element);
        }
        final Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (final Object e : map.entrySet()) {
            final Map.Entry entry = (Map.Entry) e;
            // Nested objects become nested LinkedHashMaps and arrays become ArrayLists through the
            // mutual recursion.
            result.put((String) entry.getKey(), jsonElementToValue((JsonElement) entry.getValue()));
        }
        return result;
    }

    /**
     * Maps JSON onto plain Java values: JsonNull to null, objects to Map, arrays to List, and
     * primitives to String, Boolean, Integer, Long or Double.
     */
    public static final Object jsonElementToValue(JsonElement element) {
        Intrinsics.checkNotNullParameter(element, "<this>");
        // JsonNull.INSTANCE maps to null, so null entries inside objects and arrays come back as null.
        if (Intrinsics.areEqual(element, JsonNull.INSTANCE)) {
            return null;
        }
        if (element instanceof JsonObject) {
            return jsonObjectToMap(element);
        }
        if (element instanceof JsonArray) {
            final Iterable items = (Iterable) element;
            // JsonArray is a List, so the capacity is its exact size; 10 applies only to a
            // non-Collection iterable.
            final Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (final Object item : items) {
                values.add(jsonElementToValue((JsonElement) item));
            }
            return values;
        }
        if (!(element instanceof JsonPrimitive)) {
            // JsonNull, objects and arrays are handled above, so only an unexpected JsonElement
            // subtype reaches this throw.
            throw new NoWhenBranchMatchedException();
        }
        final JsonPrimitive primitive = (JsonPrimitive) element;
        // When isString() holds, getContent() is returned unconverted; otherwise the four conversions below are
        // tried in order and the first non-null result wins, so reordering them changes the
        // returned type.
        if (primitive.isString()) {
            return primitive.getContent();
        }
        // Each getter runs twice, once to test and once to return; an unquoted true returns
        // Boolean.TRUE.
        if (JsonElementKt.getBooleanOrNull(primitive) != null) {
            return JsonElementKt.getBooleanOrNull(primitive);
        }
        if (JsonElementKt.getIntOrNull(primitive) != null) {
            // Example: 5 returns Integer 5, 3000000000 overflows int and falls to Long, and 1.5
            // fails both and returns Double 1.5.
            return JsonElementKt.getIntOrNull(primitive);
        }
        if (JsonElementKt.getLongOrNull(primitive) != null) {
            return JsonElementKt.getLongOrNull(primitive);
        }
        if (JsonElementKt.getDoubleOrNull(primitive) != null) {
            return JsonElementKt.getDoubleOrNull(primitive);
        }
        // Reached only by a non-string primitive whose content parses as none of the four types.
        throw new SerializationException("Unsupported JSON primitive: " + element);
    }

    /**
     * Each QuavatecNode subtype has its own shape; a subtype not listed here throws NoWhenBranchMatchedException.
     */
    private static final JsonElement nodeToJson(Json json, QuavatecNode node) {
        if (node instanceof QuavatecNode.Text) {
            // Text becomes a bare JSON string, which jsonToNode reads back as Text.
            return JsonElementKt.JsonPrimitive(((QuavatecNode.Text) node).getText());
        }
        if (node instanceof QuavatecNode.Array) {
            final Iterable items = ((QuavatecNode.Array) node).getItems();
            // Each item is cast to QuavatecNode, so a foreign item fails with ClassCastException.
            final ArrayList values = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (final Object item : items) {
                values.add(nodeToJson(json, (QuavatecNode) item));
            }
            return new JsonArray(values);
        }
        if (node instanceof QuavatecNode.Ref) {
            // Example: Ref(7) becomes {"$r":7}, the key that jsonToNode checks first.
            return new JsonObject(MapsKt.mapOf(TuplesKt.to("$r", JsonElementKt.JsonPrimitive(((QuavatecNode.Ref) node).getRef()))));
        }
        if (!(node instanceof QuavatecNode.Element)) {
            // Reached only by a QuavatecNode subtype other than Text, Array, Ref and Element.
            throw new NoWhenBranchMatchedException();
        }
        // The json argument is used only on this path, through the QuavatecElement serializer.
        return json.encodeToJsonElement(QuavatecElement.Companion.serializer(), ((QuavatecNode.Element) node).getElement());
    }

    /**
     * The tests run in order, so a value matching several types takes the first branch that fits.
     */
    private static final JsonElement dynamicToJson(Json json, Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        // QuavatecNode is tested before Map and List, so a node value always takes the node
        // encoding.
        if (value instanceof QuavatecNode) {
            // Node values keep the node encoding even when the node class also implements Map or
            // List.
            return nodeToJson(json, (QuavatecNode) value);
        }
        if (value instanceof Map) {
            final Iterable entries = ((Map) value).entrySet();
            // The computed capacity is raised to at least 16, so small maps get the usual default
            // table size.
            final int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10)), 16);
            final Map result = new LinkedHashMap(capacity);
            for (final Object item : entries) {
                final Map.Entry entry = (Map.Entry) item;
                final Object key = entry.getKey();
                final Object mapValue = entry.getValue();
                final String stringKey = ((key instanceof String) ? (String) key : null);
                // A null or non-String key aborts the whole conversion, discarding entries already
                // converted.
                if (stringKey == null) {
                    throw new SerializationException("Dynamic object keys must be strings: " + key);
                }
                result.put(stringKey, dynamicToJson(json, mapValue));
            }
            return new JsonObject(result);
        }
        if (value instanceof List) {
            final Iterable items = (List) value;
            final ArrayList values = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (final Object item : items) {
                values.add(dynamicToJson(json, item));
            }
            return new JsonArray(values);
        }
        if (value instanceof String) {
            // Strings are tested before the numeric cases, and become JSON string primitives.
            return JsonElementKt.JsonPrimitive((String) value);
        }
        if (value instanceof Boolean) {
            return JsonElementKt.JsonPrimitive((Boolean) value);
        }
        if (value instanceof Integer) {
            // Integer, Long, Float and Double are passed through as Number without conversion.
            return JsonElementKt.JsonPrimitive((Number) value);
        }
        if (value instanceof Long) {
            return JsonElementKt.JsonPrimitive((Number) value);
        }
        if (value instanceof Float) {
            return JsonElementKt.JsonPrimitive((Number) value);
        }
        if (value instanceof Double) {
            return JsonElementKt.JsonPrimitive((Number) value);
        }
        // A value that matched no case above and is not a Number throws SerializationException naming its class.
        if (!(value instanceof Number)) {
            throw new SerializationException("Unsupported dynamic value type: " + Reflection.getOrCreateKotlinClass(value.getClass()).getSimpleName());
        }
        // Any other Number is turned into a double first, so a Short 3 encodes as 3.0 and a large
        // BigInteger can lose precision.
        return JsonElementKt.JsonPrimitive(((Number) value).doubleValue());
    }

    /**
     * Inverse of nodeToJson for the four node shapes; every other input throws.
     */
    public static final QuavatecNode jsonToNode(JsonElement element, Json json) {
        Intrinsics.checkNotNullParameter(element, "<this>");
        Intrinsics.checkNotNullParameter(json, "json");
        if (element instanceof JsonPrimitive) {
            final JsonPrimitive primitive = (JsonPrimitive) element;
            // A primitive is accepted only when isString() is true, and becomes a Text holding getContent().
            if (!primitive.isString()) {
                // JsonNull is also a non-string primitive, so a JSON null is rejected here too, as
                // are numbers and booleans.
                throw new SerializationException("Unsupported QuavatecNode primitive: " + element);
            }
            return new QuavatecNode.Text(primitive.getContent());
        } else {
            if (element instanceof JsonArray) {
                final Iterable items = (Iterable) element;
                final ArrayList nodes = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
                for (final Object item : items) {
                    // Each item is decoded recursively, so one bad item anywhere aborts the whole
                    // array.
                    nodes.add(jsonToNode((JsonElement) item, json));
                }
                return new QuavatecNode.Array(nodes);
            }
            if (!(element instanceof JsonObject)) {
                throw new NoWhenBranchMatchedException();
            }
            final Map map = (Map) element;
            // "$r" is checked before "t", so an object holding both keys becomes a Ref.
            if (map.containsKey("$r")) {
                // The "$r" value must convert to an Integer; otherwise SerializationException is thrown with the
                // whole element.
                final Integer integer = JsonElementKt.getIntOrNull(JsonElementKt.getJsonPrimitive((JsonElement) MapsKt.getValue(map, "$r")));
                if (integer == null) {
                    // Thrown when the "$r" value is not an integer, for example 1.5 or true.
                    throw new SerializationException("QuavatecNode ref must be an integer: " + element);
                }
                return new QuavatecNode.Ref(integer);
            }
            if (map.containsKey("t")) {
                // The whole object, "t" key included, is handed to the QuavatecElement serializer.
                return new QuavatecNode.Element(json.decodeFromJsonElement(QuavatecElement.Companion.serializer(), element));
            }
            // Reached by any object with neither key, for example {}.
            throw new SerializationException("Unsupported QuavatecNode shape: " + element);
        }
    }
}
