/*
 * Tests DataUtils, a set of static helpers that compare, check and convert loosely typed values,
 * often through their text form. The tests cover equality and null or empty checks, numbers read
 * from TextViews and text, maps built from Bundles, Intents, ContentValues and key=value text, and
 * list, set and comparison helpers.
 */
package android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    @Test
    public void equalityNullAndEmptinessChecks() {
        // Equality compares text forms, so 1 equals "1" but "1.0" does not equal "1".
        assertTrue(DataUtils.equals(1, "1"));
        assertFalse(DataUtils.equals("1.0", "1"));
        assertFalse(DataUtils.equals(null, "1"));
        // True when any argument, trimmed and with case ignored, reads "null". An empty string
        // does not count as null.
        assertTrue(DataUtils.isNull("a", " NULL "));
        assertFalse(DataUtils.isNull("", "a"));
        assertTrue(DataUtils.isEmpty("a", ""));
        // A single space is not empty, so no trimming is done here.
        assertFalse(DataUtils.isEmpty(" "));
        assertTrue(DataUtils.isEmpty((List<?>) null));
        assertTrue(DataUtils.isEmpty(new HashSet<String>()));
        assertFalse(DataUtils.isEmpty(Collections.singletonMap("k", 1)));
        Map<String, Object> map = new HashMap<>();
        map.put("a", 1);
        map.put("b", null);
        // Only a key that is present with a null value fails the check. The empty key and the
        // absent key pass.
        assertTrue(DataUtils.isNonNullValue(map, "a", "", "missing"));
        assertFalse(DataUtils.isNonNullValue(map, "a", "b"));
        assertTrue(DataUtils.isNumber("007"));
        assertFalse(DataUtils.isNumber(""));
        // Only plain digits count as a number, so a minus sign fails, and so does empty text.
        assertFalse(DataUtils.isNumber("-1"));
    }

    @Test
    public void numbersFromTextViewsAndText() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // The padding is trimmed before parsing.
        view.setText(" 42 ");
        assertEquals(Integer.valueOf(42), DataUtils.getInt(view));
        assertEquals(Long.valueOf(42L), DataUtils.getLong(view));
        assertEquals(Double.valueOf(42d), DataUtils.getDouble(view));
        // The fraction is dropped, so "3.9" gives 3, and empty text gives 0.
        assertEquals(Integer.valueOf(3), DataUtils.getInt("3.9"));
        assertEquals(Long.valueOf(0L), DataUtils.getLong(""));
        assertEquals(Double.valueOf(2.5d), DataUtils.getDouble("2.5"));
        try {
            // Text that is not a number throws NumberFormatException instead of giving a default.
            DataUtils.getInt("abc");
            throw new AssertionError("non-numeric text must throw");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void mapsFromBundlesIntentsContentValuesAndText() {
        Bundle bundle = new Bundle();
        bundle.putString("a", "b");
        assertEquals(Collections.singletonMap("a", "b"), DataUtils.getMap(bundle));
        Intent intent = new Intent().putExtra("n", 5);
        assertEquals(Collections.singletonMap("n", 5), DataUtils.getMap(intent));
        ContentValues values = new ContentValues();
        values.put("c", 1L);
        assertEquals(Collections.singletonMap("c", 1L), DataUtils.getMap(values));
        // Each line splits at its first '=', so c maps to "d=e", and a line without '=' is
        // skipped.
        Map<String, String> text = DataUtils.getMap("a=b\nc=d=e\nskipped");
        assertEquals(2, text.size());
        assertEquals("b", text.get("a"));
        assertEquals("d=e", text.get("c"));
        assertEquals("b", DataUtils.getObject(text, "a", "def"));
        assertEquals("def", DataUtils.getObject(text, "x", "def"));
    }

    @Test
    public void listsSetsAndComparisons() {
        assertTrue(DataUtils.getList((List<String>) null).isEmpty());
        assertEquals(Arrays.asList("a"), DataUtils.getList(new HashSet<>(Arrays.asList("a"))));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), DataUtils.getSet(Arrays.asList("a", "b", "a")));
        assertTrue(DataUtils.getSet(null).isEmpty());
        // Two nulls are equal, and null sorts below any value. The text "null" counts as null, so
        // "a" is greater.
        assertEquals(0, DataUtils.compareTo((Number) null, null));
        assertEquals(-1, DataUtils.compareTo(null, 1));
        assertEquals(1, DataUtils.compareTo("a", "null"));
        // Numbers compare by value, so 2 equals 2.0.
        assertEquals(0, DataUtils.compareTo(2, 2.0));
        // Text compares with case ignored, so "ABC" equals "abc" and "b" is greater than "A".
        assertEquals(0, DataUtils.compareTo("ABC", "abc"));
        assertTrue(DataUtils.isGreaterThan(3, 2));
        assertFalse(DataUtils.isGreaterThan(2, 2));
        assertTrue(DataUtils.isGreaterThan("b", "A"));
    }
}
