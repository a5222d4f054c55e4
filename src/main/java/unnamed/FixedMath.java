package unnamed;

/** 16.16 fixed point arithmetic and conversions. */
final class FixedMath {
    /** 180 / pi in 16.16. */
    private static final long DEGREES = 3754937L;

    private FixedMath() {
    }

    static int mul(int a, int b) {
        // Multiplies in long so the product does not overflow before the shift.
        return (int) (((long) a * b) >> 16);
    }

    /** a / b; 0 when b is 0. */
    static int div(int a, int b) {
        return b == 0 ? 0 : (int) (((long) a << 16) / b);
    }

    /** Scene time in ms as the 16.16 seconds that scripts see. */
    static int secondsOf(int ms) {
        // 1500 ms gives 1500 * 65536 / 1000 = 98304, that is 1.5.
        return (int) (((long) ms << 16) / 1000);
    }

    /**
     * 16.16 radians to 16.16 degrees, rounded to 1/512 degree so that
     * whole degrees come out whole (a 16.16 radian is that coarse).
     */
    static int toDegrees(int radians) {
        return (int) ((((long) radians * DEGREES) >> 16) + 64) & ~127;
    }

    /** The value in decimals: at most 4 places, no trailing zeros ("1.5", "-2"). */
    static String format(int v) {
        long a = v < 0 ? -(long) v : v;
        long whole = a >> 16;
        // Four decimal places, rounded: 0x18000 gives 5000, printed as "1.5". 0xFFFF rounds to
        // 10000 and carries into whole, giving "1".
        int frac = (int) (((a & 0xffff) * 10000 + 32768) >> 16);
        if (frac == 10000) {
            whole++;
            frac = 0;
        }
        StringBuffer sb = new StringBuffer();
        // No "-0" is printed for a negative value that rounds to zero.
        if (v < 0 && (whole != 0 || frac != 0)) sb.append('-');
        sb.append(whole);
        if (frac != 0) {
            sb.append('.');
            for (int d = 1000; d > 0 && frac != 0; d /= 10) {
                sb.append((char) ('0' + frac / d));
                frac %= d;
            }
        }
        return sb.toString();
    }

    /** Reads a decimal number ("-1.25", ".5"); 0 when it is not one. */
    static int parse(String s) {
        s = s.trim();
        int i = 0, n = s.length();
        // A leading '+' is skipped like '-'.
        boolean negative = n > 0 && (s.charAt(0) == '-' || s.charAt(0) == '+');
        if (negative) {
            negative = s.charAt(0) == '-';
            i++;
        }
        long whole = 0, frac = 0, scale = 1;
        boolean point = false, digits = false;
        for (; i < n; i++) {
            char c = s.charAt(i);
            if (c == '.' && !point) {
                point = true;
            } else if (c >= '0' && c <= '9') {
                digits = true;
                if (!point) {
                    whole = whole * 10 + (c - '0');
                    // Whole parts above 32767 do not fit the signed 16.16 range.
                    if (whole > 32767) return 0;
                } else if (scale < 100000) {
                    frac = frac * 10 + (c - '0');
                    scale *= 10;
                }
            } else {
                // A second '.' or any other character makes the whole string invalid.
                return 0;
            }
        }
        if (!digits) return 0;
        // For "1.25": 65536 + (25 * 65536 + 50) / 100 = 81920.
        int v = (int) ((whole << 16) + (((frac << 16) + scale / 2) / scale));
        return negative ? -v : v;
    }
}
