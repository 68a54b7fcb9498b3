/*
 * Exercises SharedPreferencesUtils against a preferences file named test, which setUp opens after
 * installing the app context that the name-based lookups need. Robolectric gives each test a fresh
 * application, so the file starts empty, which the first assertion of the putMap test relies on.
 * The tests cover how a name chooses the file on disk, storing mixed-type maps, editing string
 * sets, Base64 and Serializable round trips, and removal.
 */
package android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    private SharedPreferences sp;

    @Before
    public void setUp() {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        sp = SharedPreferencesUtils.getSharedPreferences("test");
    }

    /**
     * commit writes synchronously, so the file exists on disk by the time getSharedPreferencesDir
     * is checked. An empty preferences object would leave no file to find.
     */
    private static boolean storedAs(Object prefName, String fileName) {
        SharedPreferencesUtils.getSharedPreferences(prefName).edit().putInt("k", 1).commit();
        return SharedPreferencesUtils.getSharedPreferencesDir(fileName).isFile();
    }

    @Test
    public void fileIsNamedByNullStringClassOrObject() {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // null chooses the default file, named after the package with _preferences appended.
        assertTrue(storedAs(null, app + "_preferences"));
        assertTrue(storedAs("byName", "byName"));
        // A Class names the file by its fully qualified name.
        assertTrue(storedAs(SharedPreferencesUtilsTest.class, SharedPreferencesUtilsTest.class.getName()));
        // Any other object names the file by its toString.
        assertTrue(storedAs(new StringBuilder("byObject"), "byObject"));
    }

    @Test
    public void putMapStoresKnownTypesAndSkipsOthers() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("i", 1);
        map.put("l", 2L);
        map.put("f", 1.5f);
        map.put("b", true);
        map.put("s", "text");
        map.put("set", new HashSet<>(Arrays.asList("x", "y")));
        // SharedPreferences has no double type. This entry is skipped silently, and putMap still
        // returns true.
        map.put("d", 2.5d);
        assertTrue(SharedPreferencesUtils.isEmpty(sp));
        assertTrue(SharedPreferencesUtils.putMap(sp, map));
        ContentValues values = new ContentValues();
        values.put("cv", "value");
        assertTrue(SharedPreferencesUtils.putContentValues(sp, values));

        // Six map entries survive plus the ContentValues entry, giving seven keys without d.
        assertEquals(new HashSet<>(Arrays.asList("i", "l", "f", "b", "s", "set", "cv")),
                new HashSet<>(SharedPreferencesUtils.getKeyList(sp)));
        assertEquals(7, SharedPreferencesUtils.getSize(sp));
        // Opening by name reaches the same file, so the count matches.
        assertEquals(7, SharedPreferencesUtils.getSize("test"));
        assertTrue(SharedPreferencesUtils.isContainsKey(sp, "i"));
        assertFalse(SharedPreferencesUtils.isContainsKey(sp, "d"));
        assertFalse(SharedPreferencesUtils.isEmpty(sp));
        assertEquals(Integer.valueOf(1), SharedPreferencesUtils.getObject(sp, "i"));
        assertEquals(Long.valueOf(2L), SharedPreferencesUtils.getObject(sp, "l"));
        assertEquals(Float.valueOf(1.5f), SharedPreferencesUtils.getObject(sp, "f"));
        assertEquals(Boolean.TRUE, SharedPreferencesUtils.getObject(sp, "b"));
        assertEquals("value", SharedPreferencesUtils.getObject(sp, "cv"));
        // The skipped double gives null, while a missing key with a default gives that default.
        assertNull(SharedPreferencesUtils.getObject(sp, "d"));
        assertEquals("def", SharedPreferencesUtils.getObject(sp, "missing", "def"));

        // A null preferences object or a null map is refused with false rather than an exception.
        assertFalse(SharedPreferencesUtils.putMap((SharedPreferences) null, map));
        assertFalse(SharedPreferencesUtils.putMap(sp, null));
        assertFalse(SharedPreferencesUtils.putContentValues(null, values));
    }

    @Test
    public void stringSetsMergeAndShrink() {
        // The duplicate a collapses, so the stored set is {a, b}.
        assertTrue(SharedPreferencesUtils.putStringSet(sp, "k", new ArrayList<>(Arrays.asList("a", "b", "a"))));
        // Merging b, c, c adds only c, giving {a, b, c}. Calling with no values changes nothing
        // and returns false.
        assertTrue(SharedPreferencesUtils.updateStringSet(sp, "k", "b", "c", "c"));
        assertFalse(SharedPreferencesUtils.updateStringSet(sp, "k"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), SharedPreferencesUtils.getStringSet(sp, "k"));
        assertTrue(SharedPreferencesUtils.removeStringSet(sp, "k", "a"));
        assertFalse(SharedPreferencesUtils.isSetContainsKey(sp, "k", "a"));
        assertTrue(SharedPreferencesUtils.isSetContainsKey(sp, "k", "c"));
        // getStringList turns the remaining set {b, c} into a two-element list.
        assertEquals(2, SharedPreferencesUtils.getStringList(sp, "k").size());
        // A null or missing key yields an empty collection, never null.
        assertTrue(SharedPreferencesUtils.getStringList(sp, null).isEmpty());
        assertTrue(SharedPreferencesUtils.getStringSet(sp, "missing").isEmpty());
    }

    @Test
    public void base64RoundTripKeepsNonAsciiText() {
        assertTrue(SharedPreferencesUtils.putStringToBase64("tag", "héllo 世界"));
        // Text outside ASCII, both accented Latin and CJK, must survive the encode and the decode
        // unchanged.
        assertEquals("héllo 世界", SharedPreferencesUtils.getBase64ToString("tag"));
    }

    @Test
    public void serializableRoundTripAndItsFailures() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        // ArrayList is Serializable, so it is stored and read back as an equal list.
        assertTrue(SharedPreferencesUtils.putClass(sp, "obj", list));
        assertEquals(list, SharedPreferencesUtils.getClass(sp, "obj"));
        // A plain Object is not Serializable, so storing it fails with false instead of throwing.
        assertFalse(SharedPreferencesUtils.putClass(sp, "bad", new Object()));
        assertEquals("def", SharedPreferencesUtils.getClass(sp, "missing", "def"));
    }

    @Test
    public void removeAndClear() {
        sp.edit().putInt("a", 1).putInt("b", 2).commit();
        // Removing one of the two keys leaves a size of 1.
        assertTrue(SharedPreferencesUtils.remove(sp, "a"));
        assertEquals(1, SharedPreferencesUtils.getSize(sp));
        assertTrue(SharedPreferencesUtils.clear(sp));
        assertTrue(SharedPreferencesUtils.isEmpty(sp));
        sp.edit().putInt("a", 1).commit();
        // Clearing by file name empties the same file that sp reads, and a null name is refused
        // with false.
        assertTrue(SharedPreferencesUtils.clear("test"));
        assertTrue(SharedPreferencesUtils.isEmpty(sp));
        assertFalse(SharedPreferencesUtils.clear((String) null));
    }
}
