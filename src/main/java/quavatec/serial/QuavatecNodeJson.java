package quavatec.serial;

import Fi.k_2;

import ik.j_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ji.A_2;

import ki.S_2;
import ki.u_2;

import kotlin.Pair;

import nk.C_2;
import nk.E_2;
import nk.i_2;
import nk.z_2;

import quavatec.models.QuavatecElement;
import quavatec.models.QuavatecNode;

import zi.P_2;
import zi.s_2;

public abstract class QuavatecNodeJson {
    public static final i_2 encodeQuavatecNode(nk.b_2 json, QuavatecNode node) {
        return nodeToJson(json, node);
    }

    public static final i_2 encodeDynamic(nk.b_2 json, Object value) {
        return dynamicToJson(json, value);
    }

    /**
     * Only a C_2 is accepted; anything else throws j_2. The LinkedHashMap keeps the source's entry
     * order, and every value is converted recursively.
     */
    public static final Map<String, Object> jsonObjectToMap(i_2 element) {
        s_2.h(element, "<this>");
        final Map map;
        if (element instanceof C_2) {
            map = (C_2) element;
        } else {
            map = null;
        }
        if (map == null) {
            throw new j_2("Expected JSON object but found: " + element);
        }
        final Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (final Object e : map.entrySet()) {
            final Map.Entry entry = (Map.Entry) e;
            result.put((String) entry.getKey(), jsonElementToValue((i_2) entry.getValue()));
        }
        return result;
    }

    public static final Object jsonElementToValue(i_2 element) {
        s_2.h(element, "<this>");
        // z_2.INSTANCE maps to null, so null entries inside objects and arrays come back as null.
        if (s_2.c((Object) element, (Object) z_2.INSTANCE)) {
            return null;
        }
        if (element instanceof C_2) {
            return jsonObjectToMap(element);
        }
        if (element instanceof nk.c_2) {
            final Iterable items = (Iterable) element;
            final Collection values = new ArrayList(u_2.y(items, 10));
            for (final Object item : items) {
                values.add(jsonElementToValue((i_2) item));
            }
            return values;
        }
        if (!(element instanceof E_2)) {
            throw new ji.s_2();
        }
        final E_2 primitive = (E_2) element;
        // When g() holds, e() is returned unconverted; otherwise the four conversions below are
        // tried in order and the first non-null result wins, so reordering them changes the
        // returned type.
        if (primitive.g()) {
            return primitive.e();
        }
        if (nk.j_2.e(primitive) != null) {
            return nk.j_2.e(primitive);
        }
        if (nk.j_2.k(primitive) != null) {
            return nk.j_2.k(primitive);
        }
        if (nk.j_2.o(primitive) != null) {
            return nk.j_2.o(primitive);
        }
        if (nk.j_2.h(primitive) != null) {
            return nk.j_2.h(primitive);
        }
        throw new j_2("Unsupported JSON primitive: " + element);
    }

    /**
     * Each QuavatecNode subtype has its own shape; a subtype not listed here throws ji.s_2.
     */
    private static final i_2 nodeToJson(nk.b_2 json, QuavatecNode node) {
        if (node instanceof QuavatecNode.Text) {
            return nk.j_2.c(((QuavatecNode.Text) node).getText());
        }
        if (node instanceof QuavatecNode.Array) {
            final Iterable items = ((QuavatecNode.Array) node).getItems();
            final ArrayList values = new ArrayList(u_2.y(items, 10));
            for (final Object item : items) {
                values.add(nodeToJson(json, (QuavatecNode) item));
            }
            return new nk.c_2(values);
        }
        if (node instanceof QuavatecNode.Ref) {
            // A Ref becomes the one-key object {"$r": ref}, the shape jsonToNode turns back into a
            // Ref.
            return new C_2(S_2.f(A_2.a("$r", nk.j_2.b(((QuavatecNode.Ref) node).getRef()))));
        }
        if (!(node instanceof QuavatecNode.Element)) {
            throw new ji.s_2();
        }
        // The json argument is used only on this path, through the QuavatecElement serializer.
        return json.e(QuavatecElement.Companion.serializer(), ((QuavatecNode.Element) node).getElement());
    }

    private static final i_2 dynamicToJson(nk.b_2 json, Object value) {
        if (value == null) {
            return z_2.INSTANCE;
        }
        // QuavatecNode is tested before Map and List, so a node value always takes the node
        // encoding.
        if (value instanceof QuavatecNode) {
            return nodeToJson(json, (QuavatecNode) value);
        }
        if (value instanceof Map) {
            final Iterable entries = ((Map) value).entrySet();
            final int capacity = k_2.f(S_2.e(u_2.y(entries, 10)), 16);
            // LinkedHashMap keeps the input map's iteration order in the output object.
            final Map result = new LinkedHashMap(capacity);
            for (final Object item : entries) {
                final Map.Entry entry = (Map.Entry) item;
                final Object key = entry.getKey();
                final Object mapValue = entry.getValue();
                // A null key also fails here, since null is not an instance of String.
                final String stringKey = ((key instanceof String) ? (String) key : null);
                if (stringKey == null) {
                    throw new j_2("Dynamic object keys must be strings: " + key);
                }
                final Pair<String, i_2> pair = A_2.a(stringKey, dynamicToJson(json, mapValue));
                result.put(pair.e(), pair.f());
            }
            return new C_2(result);
        }
        if (value instanceof List) {
            final Iterable items = (List) value;
            final ArrayList values = new ArrayList(u_2.y(items, 10));
            for (final Object item : items) {
                values.add(dynamicToJson(json, item));
            }
            return new nk.c_2(values);
        }
        if (value instanceof String) {
            return nk.j_2.c((String) value);
        }
        if (value instanceof Boolean) {
            return nk.j_2.a((Boolean) value);
        }
        // Integer, Long, Float and Double keep their own number type in the JSON value.
        if (value instanceof Integer) {
            return nk.j_2.b((Number) value);
        }
        if (value instanceof Long) {
            return nk.j_2.b((Number) value);
        }
        if (value instanceof Float) {
            return nk.j_2.b((Number) value);
        }
        if (value instanceof Double) {
            return nk.j_2.b((Number) value);
        }
        // A value that matched no case above and is not a Number throws j_2 naming its class.
        if (!(value instanceof Number)) {
            throw new j_2("Unsupported dynamic value type: " + P_2.b(value.getClass()).A());
        }
        // Any other Number, such as Short or BigDecimal, goes through doubleValue(), so large or
        // very precise values can lose precision.
        return nk.j_2.b(((Number) value).doubleValue());
    }

    public static final QuavatecNode jsonToNode(i_2 element, nk.b_2 json) {
        s_2.h(element, "<this>");
        s_2.h(json, "json");
        if (element instanceof E_2) {
            final E_2 primitive = (E_2) element;
            // A primitive is accepted only when g() is true, and becomes a Text holding e().
            if (!primitive.g()) {
                throw new j_2("Unsupported QuavatecNode primitive: " + element);
            }
            return new QuavatecNode.Text(primitive.e());
        } else {
            if (element instanceof nk.c_2) {
                final Iterable items = (Iterable) element;
                final ArrayList nodes = new ArrayList(u_2.y(items, 10));
                for (final Object item : items) {
                    nodes.add(jsonToNode((i_2) item, json));
                }
                return new QuavatecNode.Array(nodes);
            }
            if (!(element instanceof C_2)) {
                throw new ji.s_2();
            }
            final Map map = (Map) element;
            // "$r" is tested before "t", so an object carrying both keys decodes as a Ref.
            if (map.containsKey("$r")) {
                // The "$r" value must convert to an Integer; otherwise j_2 is thrown with the
                // whole element.
                final Integer integer = nk.j_2.k(nk.j_2.l((i_2) S_2.j(map, "$r")));
                if (integer == null) {
                    throw new j_2("QuavatecNode ref must be an integer: " + element);
                }
                final int resolvedInteger = integer;
                return new QuavatecNode.Ref(resolvedInteger);
            }
            if (map.containsKey("t")) {
                return new QuavatecNode.Element((QuavatecElement) json.c(QuavatecElement.Companion.serializer(), element));
            }
            // An object with neither "$r" nor "t" cannot be decoded and throws.
            throw new j_2("Unsupported QuavatecNode shape: " + element);
        }
    }
}
