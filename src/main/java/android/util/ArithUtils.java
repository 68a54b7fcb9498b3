/*
 * Arithmetic on BigDecimal for values passed as Number, String or BigDecimal, so that sums and
 * products avoid binary floating-point error. Every operand goes through getBigDecimal, which
 * turns null and empty strings into zero and converts a Number through its toString text. Division
 * and percentages return zero unless both operands are positive. getHexString converts integer
 * text between radixes.
 */
package android.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * 解决精度问题
 */
public final class ArithUtils {
    /**
     * Filled by the first getInstance call and returned by each later call.
     */
    public static ArithUtils arithUtils;

    private ArithUtils() {
    }

    public static ArithUtils getInstance() {
        if (arithUtils == null) {
            arithUtils = new ArithUtils();
        }
        return arithUtils;
    }

    public BigDecimal add(BigDecimal val1, BigDecimal val2) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        return b1.add(b2);
    }

    /**
     * Nulls count as zero. add(0.1, 0.2) gives exactly 0.3, because each Double becomes a
     * BigDecimal from its text "0.1" and "0.2" rather than from its binary value.
     */
    public BigDecimal add(Number val1, Number val2) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        return b1.add(b2);
    }

    /**
     * Folds each extra value into the first, left to right. With no extras, the first value is
     * returned alone, and null elements add zero. A call with exactly two arguments resolves to
     * the two-argument overload instead.
     */
    public BigDecimal add(Number val1, Number... val2) {
        BigDecimal b1 = getBigDecimal(val1);
        if (val2 == null || val2.length == 0) {
            return b1;
        }
        for (Number val : val2) {
            BigDecimal number = getBigDecimal(val);
            b1 = b1.add(number);
        }
        return b1;
    }


    /**
     * A null list returns val1 as a BigDecimal. Otherwise the list elements are passed to the
     * varargs add.
     */
    public BigDecimal add(Number val1, List<? extends Number> val2) {
        BigDecimal b1 = getBigDecimal(val1);
        if (val2 == null) {
            return b1;
        }
        return add(val1, val2.toArray(new Number[0]));
    }

    /**
     * null and "" count as zero. Text such as "abc" or " 1" makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    public BigDecimal add(String val1, String val2) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        return b1.add(b2);
    }


    public BigDecimal sub(Number val1, Number val2) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        return b1.subtract(b2);
    }

    public BigDecimal sub(BigDecimal val1, BigDecimal val2) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        return b1.subtract(b2);
    }

    public BigDecimal sub(String val1, String val2) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        return b1.subtract(b2);
    }

    public BigDecimal mul(Number val1, Number val2) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        return b1.multiply(b2);
    }

    /**
     * Folds the factors in the same way as the varargs add. A null factor counts as zero and makes
     * the whole product zero.
     */
    public BigDecimal mul(Number val1, Number... val2) {
        BigDecimal b1 = getBigDecimal(val1);
        if (val2 == null || val2.length == 0) {
            return b1;
        }
        for (Number val : val2) {
            BigDecimal number = getBigDecimal(val);
            b1 = b1.multiply(number);
        }
        return b1;
    }

    public BigDecimal mul(BigDecimal val1, BigDecimal val2) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        return b1.multiply(b2);
    }

    public BigDecimal mul(String val1, String val2) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        return b1.multiply(b2);
    }

    /**
     * Uses ten decimal places, rounded half up, so div(1, 3) gives 0.3333333333.
     */
    public BigDecimal div(Number val1, Number val2) {
        return div(val1, val2, 10);
    }

    public BigDecimal div(Number val1, Number val2, int scale) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        // compareTo returns -1, 0 or 1, so ">= 1" means strictly positive. Zero or negative
        // operands give zero instead of throwing: div(5, 0) and div(-6, 3) both give 0.
        if (b1.compareTo(BigDecimal.ZERO) >= 1 && b2.compareTo(BigDecimal.ZERO) >= 1) {
            return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP);
        } else {
            return BigDecimal.ZERO;
        }
    }

    public BigDecimal div(BigDecimal val1, BigDecimal val2) {
        return div(val1, val2, 10);
    }

    public BigDecimal div(BigDecimal val1, BigDecimal val2, int scale) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        if (b1.compareTo(BigDecimal.ZERO) >= 1 && b2.compareTo(BigDecimal.ZERO) >= 1) {
            return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP);
        } else {
            return BigDecimal.ZERO;
        }
    }

    public BigDecimal div(String val1, String val2) {
        return div(val1, val2, 10);
    }

    public BigDecimal div(String val1, String val2, int scale) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        if (b1.compareTo(BigDecimal.ZERO) >= 1 && b2.compareTo(BigDecimal.ZERO) >= 1) {
            return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP);
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Rounds the ratio half up to two places, moves the point two places right and drops any
     * fraction. So 1 of 3 gives 0.33 and then 33, 2 of 3 gives 67, and 1024 of 1024 gives 100. A
     * value above the total gives more than 100: 3 of 2 gives 150. Non-positive operands give 0.
     */
    public int getPercentile(Number val1, Number val2) {
        final BigDecimal b1 = getBigDecimal(val1);
        final BigDecimal b2 = getBigDecimal(val2);
        if (b1.compareTo(BigDecimal.ZERO) >= 1 && b2.compareTo(BigDecimal.ZERO) >= 1) {
            return b1.divide(b2, 2, BigDecimal.ROUND_HALF_UP)
                    .movePointRight(2)
                    .intValue();
        } else {
            return 0;
        }
    }

    /**
     * Uses key when it is non-null and otherwise value; if both are null, the result is zero.
     */
    public BigDecimal getBigDecimal(Number key, Number value) {
        return key == null ? getBigDecimal(value) : getBigDecimal(key);
    }

    public BigDecimal getBigDecimal(String key, String value) {
        return key == null ? getBigDecimal(value) : getBigDecimal(key);
    }

    /**
     * Converting through toString keeps the decimal text, so the Double 0.1 becomes exactly 0.1.
     * The text of a Double NaN or Infinity is not numeric, so BigDecimal throws
     * NumberFormatException.
     */
    public BigDecimal getBigDecimal(Number key) {
        return key == null ? BigDecimal.ZERO : getBigDecimal(key.toString());
    }

    /**
     * Only null and "" map to zero. Text with spaces or non-numeric characters throws
     * NumberFormatException.
     */
    public BigDecimal getBigDecimal(String key) {
        return key == null || key.isEmpty() ? BigDecimal.ZERO : new BigDecimal(key);
    }

    /**
     * Converts key from fromRadix to toRadix, e.g. ("0xff", 16, 10) gives "255". Only a lowercase
     * "0x" is stripped. A blank key and any parse failure give "0".
     */
    public String getHexString(String key, int fromRadix, int toRadix) {
        try {
            String number;
            if (key == null || key.trim().isEmpty()) {
                number = "0";
            } else {
                number = key.trim();
            }
            if (number.startsWith("0x")) {
                return new BigInteger(number.substring(2), fromRadix).toString(toRadix);
            } else {
                return new BigInteger(number, fromRadix).toString(toRadix);
            }
        } catch (Exception e) {
            return "0";
        }
    }
}
