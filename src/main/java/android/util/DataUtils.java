/*
 * Null-tolerant conversions and checks for UI text, maps, collections and Android containers. Most
 * getters return a default, zero or an empty collection in place of null. Numeric parsing goes
 * through getNumber, which trims the text and builds a BigDecimal. isNull treats the text "null"
 * as null, and compareTo and isGreaterThan build on that rule. The empty collections returned for
 * null input are the immutable ones from Collections.
 */
package android.util;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataUtils {
    private static final String LINE_END = "\n";
    private static final String EQUAL_SIGN = "=";

    /**
     * Falls back to comparing toString text, so equals(1, "1") and equals(1L, 1) are both true.
     * One null and one non-null argument give false.
     */
    public static boolean equals(Object a, Object b) {
        if (Objects.equals(a, b)) {
            return true;
        } else if (a != null && b != null) {
            return a.toString().equals(b.toString());
        } else {
            return false;
        }
    }

    /**
     * True when the array is null, or when any element is null or is text that trims to "null" in
     * any case, such as " NULL ". An empty string and a call with no arguments give false.
     */
    public static boolean isNull(Object... objects) {
        if (objects == null) {
            return true;
        } else {
            for (Object o : objects) {
                if (o == null) {
                    return true;
                }
                if (o instanceof CharSequence) {
                    String value = o.toString().trim();
                    if (value.equalsIgnoreCase("null")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * True if any argument is null or has length zero. Whitespace such as " " is not empty, and a
     * call with no arguments gives false.
     */
    public static boolean isEmpty(CharSequence... charSequences) {
        final int length = charSequences.length;
        for (int i = 0; i < length; i++) {
            CharSequence charSequence = charSequences[i];
            if (charSequence == null || charSequence.length() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Set<?> set) {
        return set == null || set.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * A null view gives "" rather than null.
     */
    public static String getString(TextView textView) {
        return textView == null ? "" : textView.getText().toString();
    }

    public static Number getNumber(TextView textView) {
        final String key = textView == null ? null : textView.getText().toString();
        return getNumber(key);
    }

    /**
     * Null or empty text gives BigDecimal.ZERO. Other text is trimmed first, and non-numeric text
     * such as "12a" throws NumberFormatException.
     */
    public static Number getNumber(CharSequence key) {
        if (TextUtils.isEmpty(key)) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(key.toString().trim());
    }

    public static String getString(CharSequence key) {
        return getString(key, "");
    }

    public static String getString(CharSequence key, String defValue) {
        return key == null ? defValue : key.toString();
    }

    public static Set<String> getStringSet(Set<String> key, Set<String> defValues) {
        return key == null ? defValues : key;
    }

    /**
     * intValue drops the fraction, so "12.9" gives 12. A value past the int range keeps only its
     * low 32 bits.
     */
    public static Integer getInt(CharSequence key) {
        return getNumber(key).intValue();
    }

    public static Integer getInt(Integer key) {
        return getInt(key, 0);
    }

    public static Integer getInt(Integer key, int defValue) {
        return key == null ? defValue : key;
    }

    public static Integer getInt(TextView textView) {
        return getNumber(textView).intValue();
    }

    public static Long getLong(Long key) {
        return getLong(key, 0L);
    }

    public static Long getLong(Long key, long defValue) {
        return key == null ? defValue : key;
    }

    public static Long getLong(CharSequence key) {
        return getNumber(key).longValue();
    }


    public static Long getLong(TextView textView) {
        return getNumber(textView).longValue();
    }

    //由于float有精度丢失问题，不推荐使用
    @SuppressWarnings("unused")
    public static Float getFloat(Float number, float defValue) {
        return number == null ? defValue : number;
    }

    //由于float有精度丢失问题，不推荐使用
    public static Float getFloat(TextView textView) {
        return getNumber(textView).floatValue();
    }

    //由于float有精度丢失问题，不推荐使用
    public static Float getFloat(CharSequence number) {
        return getNumber(number).floatValue();
    }

    //由于float有精度丢失问题，不推荐使用
    @SuppressWarnings("unused")
    public static Double getDouble(Double number, double defValue) {
        return number == null ? defValue : number;
    }

    //由于float有精度丢失问题，不推荐使用
    public static Double getDouble(TextView textView) {
        return getNumber(textView).doubleValue();
    }

    //由于float有精度丢失问题，不推荐使用
    @SuppressWarnings("unused")
    public static Double getDouble(CharSequence number) {
        return getNumber(number).doubleValue();
    }

    @SuppressWarnings("unused")
    public static Boolean getBoolean(Boolean key, boolean defValue) {
        return key == null ? defValue : key;
    }

    @SuppressWarnings("all")
    public static <T> T getObject(T key, T defValue) {
        return key == null ? defValue : key;
    }

    /**
     * The cast is unchecked, so a wrong type is not caught here. It throws ClassCastException
     * where the caller assigns the result.
     */
    @SuppressWarnings("all")
    @Nullable
    public static <T> T getObject(Object key) {
        return (T) key;
    }

    @Nullable
    public static <T> T getObject(Map<String, ?> map, String key) {
        return getObject(map, key, null);
    }

    /**
     * A missing key or a null value gives defValue, and so does a null map, through the caught
     * exception. The unchecked cast cannot fail inside this method.
     */
    @SuppressWarnings("all")
    public static <T> T getObject(Map<String, ?> map, String key, T defValue) {
        try {
            Object o = map.get(key);
            return o != null ? (T) o : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }


    /**
     * After trimming, only "true" in any case gives true. A null value reaches the catch and gives
     * false.
     */
    @SuppressWarnings("all")
    public static Boolean getBoolean(String value) {
        try {
            return Boolean.parseBoolean(value.trim());
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 判断字符串是否是数字
     */
    @SuppressWarnings("unused")
    public static boolean isNumber(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        // Only ASCII digits pass, so "123" is true while "-1", "1.5" and " 1" are false. Null and
        // "" are handled above, because "[0-9]*" alone would also match "".
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }


    public static Map<String, ?> getMap(Intent intent) {
        return getMap(intent.getExtras());
    }

    /**
     * Copies each key into a new HashMap. A null bundle gives an immutable empty map, so callers
     * must not put into the result without checking.
     */
    public static Map<String, ?> getMap(Bundle bundle) {
        if (bundle == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> stringMap = new HashMap<>();
        for (String key : bundle.keySet()) {
            stringMap.put(key, bundle.get(key));
        }
        return stringMap;
    }

    public static Map<String, ?> getMap(ContentValues cv) {
        if (cv == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> stringMap = new HashMap<>();
        for (String key : cv.keySet()) {
            stringMap.put(key, cv.get(key));
        }
        return stringMap;
    }


    /**
     * False only when a non-empty key is present in the map with a null value. Missing keys, null
     * keys and empty keys all pass. For example, {a=null} with key "a" gives false, and with key
     * "b" gives true.
     */
    public static boolean isNonNullValue(Map<String, ?> maps, String... keys) {
        for (String key : keys) {
            if (!isEmpty(key) && maps.containsKey(key)) {
                Object o = maps.get(key);
                if (o == null) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * TextUtils.split treats expression as a regular expression. Pieces without "=" are skipped.
     * The key is the text before the first "=" and the value is everything after it, and a later
     * duplicate key replaces an earlier one. For example, "a=1\nb=2=3\nc" gives {a=1, b=2=3}.
     */
    public static Map<String, String> getMap(String str, String expression) {
        if (str == null) {
            return Collections.emptyMap();
        }
        Map<String, String> stringMap = new HashMap<>();
        String[] splits = TextUtils.split(str, expression);
        for (String split : splits) {
            if (split.contains(EQUAL_SIGN)) {
                String[] strings = split.split(EQUAL_SIGN, -1);
                stringMap.put(strings[0], split.substring(strings[0].length() + 1));
            }
        }
        return stringMap;
    }


    public static Map<String, String> getMap(String str) {
        return getMap(str, LINE_END);
    }

    /**
     * @param first  key
     * @param second value
     */
    public static <T, V> Pair<T, V> getPair(T first, V second) {
        return new Pair<>(first, second);
    }


    @SuppressWarnings("unused")
    public static <T> List<T> getList(List<T> key, List<T> defValue) {
        return key == null ? defValue : key;
    }

    public static <T> List<T> getList(List<T> list) {
        return getList(list, Collections.<T>emptyList());
    }

    /**
     * Copies the set into a new ArrayList in the set's iteration order.
     */
    public static <T> List<T> getList(Set<T> set) {
        return set == null ? Collections.<T>emptyList() : new ArrayList<>(set);
    }

    public static <T> List<T> getList(Map<T, ?> map) {
        return map == null ? Collections.<T>emptyList() : new ArrayList<>(map.keySet());
    }

    /**
     * Returns the same list instance, not a copy.
     */
    public static <T> List<T> getList(ArrayList<T> arrayList) {
        return arrayList == null ? Collections.<T>emptyList() : arrayList;
    }

    /**
     * Duplicate elements collapse into one.
     */
    public static <T> Set<T> getSet(List<T> list) {
        return list == null ? Collections.<T>emptySet() : new HashSet<>(list);
    }

    /**
     * Null values and "null" text sort before other text, and two such values tie, so
     * compareTo("null", null) is 0. Otherwise the comparison ignores case, so "Abc" against "abd"
     * is negative.
     */
    public static int compareTo(CharSequence o1, CharSequence o2) {
        if (isNull(o1) && isNull(o2)) {
            return 0;
        } else if (isNull(o1) && !isNull(o2)) {
            return -1;
        } else if (!isNull(o1) && isNull(o2)) {
            return 1;
        } else {
            return o1.toString().toLowerCase(Locale.ENGLISH)
                    .compareToIgnoreCase(o2.toString().toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * Both values become BigDecimal from their text, so 1 and 1.0 compare as equal.
     */
    public static int compareTo(Number o1, Number o2) {
        if (isNull(o1) && isNull(o2)) {
            return 0;
        } else if (isNull(o1) && !isNull(o2)) {
            return -1;
        } else if (!isNull(o1) && isNull(o2)) {
            return 1;
        } else {
            BigDecimal b1 = new BigDecimal(o1.toString());
            BigDecimal b2 = new BigDecimal(o2.toString());
            return b1.compareTo(b2);
        }
    }

    /**
     * compareTo results are whole numbers, so ">= 1" means strictly greater.
     */
    public static boolean isGreaterThan(Number o1, Number o2) {
        return compareTo(o1, o2) >= 1;
    }

    public static boolean isGreaterThan(CharSequence o1, CharSequence o2) {
        return compareTo(o1, o2) >= 1;
    }
}
