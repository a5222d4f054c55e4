package unnamed;

/**
 * A script value: an int, a 16.16 fixed point number, a boolean, a
 * string or an object (a node or a field), as its type says.
 */
final class Argument {
    static final int INT = 1;
    static final int FIXED = 2;
    static final int BOOL = 3;
    static final int STRING = 4;
    static final int OBJECT = 5;

    int type = INT;
    int value;
    String text;
    Object objValue;

    final void setInt(int v) {
        type = INT;
        value = v;
    }

    final void setFixed(int v) {
        type = FIXED;
        value = v;
    }

    final void setBool(boolean b) {
        type = BOOL;
        value = b ? 1 : 0;
    }

    final void setString(String s) {
        type = STRING;
        text = s == null ? "" : s;
    }

    final void setObject(Object o) {
        type = OBJECT;
        objValue = o;
    }

    /** The value as a whole number: a fixed value is truncated, a string parsed. */
    final int intValue() {
        if (type == FIXED) return value >> 16;
        if (type == STRING) {
            try {
                return Integer.parseInt(text.trim());
            } catch (Exception e) {
                return 0;
            }
        }
        return type == OBJECT ? (objValue == null ? 0 : 1) : value;
    }

    /** The value as 16.16 fixed point. */
    final int getFixed() {
        if (type == FIXED) return value;
        if (type == STRING) return FixedMath.parse(text);
        return intValue() << 16;
    }

    final String asString() {
        switch (type) {
            case FIXED: return FixedMath.format(value);
            case BOOL: return value != 0 ? "true" : "false";
            case STRING: return text;
            case OBJECT: return String.valueOf(objValue);
            default: return Integer.toString(value);
        }
    }

    final Object getObject() {
        return type == OBJECT ? objValue : null;
    }

    final void assign(Argument other) {
        type = other.type;
        value = other.value;
        text = other.text;
        objValue = other.objValue;
    }

    /** Compares as strings when either is a string, as fixed point when either is fixed. */
    final int compare(Argument other) {
        if (type == STRING || other.type == STRING) {
            return asString().compareTo(other.asString());
        }
        if (type == OBJECT || other.type == OBJECT) {
            return getObject() == other.getObject() ? 0 : 1;
        }
        int a, b;
        if (type == FIXED || other.type == FIXED) {
            a = getFixed();
            b = other.getFixed();
        } else {
            a = value;
            b = other.value;
        }
        return a < b ? -1 : (a > b ? 1 : 0);
    }
}
