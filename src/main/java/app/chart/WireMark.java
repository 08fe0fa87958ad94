/*
 * Holds an immutable mark made of a type name, an optional list of data and a map of properties.
 * Equality, hash and string form all cover the three fields. Copies reuse the same list and map
 * references. The copy helper with a bit mask lets a caller replace only some fields.
 */
package app.chart;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mark with a type, optional data and properties.
 */
public final class WireMark {
    private final String type;
    /**
     * Data may be null; type and props are checked for null both here and in copy.
     */
    private final List data;
    private final Map props;

    public WireMark(String type, List data, Map props) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(props, "props");
        this.type = type;
        this.data = data;
        this.props = props;
    }

    /**
     * Each set bit keeps the current field instead of the argument given: 1 keeps type, 2 keeps
     * data, 4 keeps props. For example, mask 5 keeps type and props and takes the new data.
     */
    public static WireMark copy$default(WireMark wireMark, String type, List data, Map props, int mask, Object marker) {
        if ((mask & 1) != 0) {
            type = wireMark.type;
        }
        if ((mask & 2) != 0) {
            data = wireMark.data;
        }
        if ((mask & 4) != 0) {
            props = wireMark.props;
        }
        return wireMark.copy(type, data, props);
    }

    public final WireMark copy(String type, List data, Map props) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(props, "props");
        return new WireMark(type, data, props);
    }

    public final List getData() {
        return this.data;
    }

    public final Map getProps() {
        return this.props;
    }

    public final String getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WireMark)) {
            return false;
        }
        WireMark wireMark = (WireMark) obj;
        if (!Intrinsics.areEqual(this.type, wireMark.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.data, wireMark.data)) {
            return false;
        }
        return Intrinsics.areEqual(this.props, wireMark.props);
    }

    @Override
    public int hashCode() {
        // Fields are combined with multiplier 31, and null data counts as 0. This matches equals,
        // which treats two null data lists as equal.
        int hash = this.type.hashCode() * 31;
        List list = this.data;
        return ((hash + (list == null ? 0 : list.hashCode())) * 31) + this.props.hashCode();
    }

    @Override
    public String toString() {
        return "WireMark(type=" + this.type + ", data=" + this.data + ", props=" + this.props + ")";
    }
}
