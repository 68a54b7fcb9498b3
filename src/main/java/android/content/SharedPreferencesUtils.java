/*
 * Reads, writes and inspects the application's SharedPreferences files, using the context from
 * ContextUtils. Helpers either take a SharedPreferences object directly or resolve one from a
 * name. getSharedPreferences maps null to the default file, and maps a String, Class or any other
 * object to a private file named by the string, the class name or toString. Each write goes
 * through an Editor and ends in commit, so it returns the result of that synchronous write or
 * false when it exits early. Besides plain values, it stores Base64 text, Java-serialized objects
 * as Base64 strings, and string sets that are merged with or pruned from their current contents.
 */
package android.content;

import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DataUtils;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences工具
 * 使用方法：
 * <pre>
 * {@code
 * //获取到 SharedPreferences的几种使用方法
 * SharedPreferencesUtils.getSharedPreferences(null); //获取到默认的sp
 * SharedPreferencesUtils.getSharedPreferences(this); //把activity存为xml
 * SharedPreferencesUtils.getSharedPreferences(ValuesUtils.class); //把class存为xml
 * SharedPreferencesUtils.getSharedPreferences("ValuesUtils"); //把字串存为xml
 * }
 * </pre>
 */
public final class SharedPreferencesUtils {

    public static SharedPreferences getSharedPreferences(Object prefName) {
        Context mContext = ContextUtils.getContext();
        SharedPreferences sp;
        if (prefName == null) sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        else if (prefName instanceof String) sp = mContext.getSharedPreferences((String) prefName, Context.MODE_PRIVATE);
        else if (prefName instanceof Class) sp = mContext.getSharedPreferences(((Class <?>) prefName).getName(), Context.MODE_PRIVATE);
        else sp = mContext.getSharedPreferences(prefName.toString(), Context.MODE_PRIVATE);
        return sp;
    }

    /** 获取所有的key */
    public static List<String> getKeyList(SharedPreferences sp){
        // Copies the keys into a new list whose order follows the key set of getAll and is not
        // sorted.
        return new ArrayList<> (getKeySet(sp));
    }

    public static Set<String> getKeySet (SharedPreferences sp) {
        Map <String, ?> map = sp.getAll();
        // Returns the key set of the map that getAll produced, without copying it.
        return map.keySet();
    }

    public static int getSize(String prefName) {
        // Resolves the name through ContextUtils, where null means the default file.
        SharedPreferences sp = ContextUtils.getSharedPreferences(prefName);
        return getSize(sp);
    }

    public static int getSize(SharedPreferences sp) {
        // A null preferences object counts as size 0.
        return sp == null ? 0 : sp.getAll().size();
    }

    /** 判断 SharedPreferences 是否 存在 指定key */
    public static boolean isContainsKey(SharedPreferences sp, String key) {
        return sp.contains(key);
    }

    /** 是否为空 */
    public static boolean isEmpty(SharedPreferences sp) {
        // A null preferences object gives false here, not true.
        if (sp == null ) return false;
        Map<String, ?> map = sp.getAll();
        return map.isEmpty();
    }

    public static boolean isSetContainsKey(SharedPreferences sp, String key, String value) {
        // A missing key reads as an empty set, so the answer is false rather than an exception.
        Set<String> set = sp.getStringSet(key, Collections.emptySet());
        return set.contains(value);
    }

    public static boolean putStringToBase64 (String tag, String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        // getBase64ToString decodes with the same Base64.DEFAULT flag, so line breaks that the
        // encoder inserts in long output are accepted on the way back.
        String b = Base64.encodeToString(bytes, Base64.DEFAULT);
        return getSharedPreferences(null).edit().putString(tag, b).commit();
    }

    public static String getBase64ToString (String tag) {
        // A missing tag is read with an empty default before decoding, and the decoded bytes
        // become text in the platform default charset.
        String s = getSharedPreferences(null).getString(tag, "");
        byte[] b = Base64.decode(s.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        return new String(b);
    }

    public static boolean putContentValues(SharedPreferences sp, ContentValues values){
        if (sp == null || values == null) return false;
        // LinkedHashMap keeps the iteration order of the ContentValues when the entries reach the
        // editor.
        Map <String, Object> spMap = new LinkedHashMap<>();
        for(String name : values.keySet()) spMap.put(name, values.get(name));
        return putMap(sp, spMap);
    }

    public static boolean putMap(String spName, Map <String, ?> spMap) {
        return putMap(getSharedPreferences(spName), spMap);
    }

    public static boolean putMap(SharedPreferences sp, Map <String, ?> spMap){
        if (sp == null || spMap == null) return false;
        SharedPreferences.Editor editor = sp.edit();
        // Only Integer, Long, Float, Boolean, String and Set values are written; other types,
        // including Double and null, are skipped silently. For example, {"a": 1, "b": 2.5d} writes
        // only "a" and still commits.
        for (Map.Entry <String, ?> entry : spMap.entrySet()) {
            Object v = entry.getValue();
            if (v instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(entry.getKey(), (Long) v);
            } else if (v instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) v);
            } else if (v instanceof String) {
                editor.putString(entry.getKey(), (String) v);
            } else if (v instanceof Set) {
                editor.putStringSet(entry.getKey(), (Set <String>) v);
            }
        }
        // All entries are applied in one commit, and the result reports that single write.
        return editor.commit();
    }

    /** 传Set */
    public static List<String> getStringList(SharedPreferences sp, String key){
        List<String> list = new ArrayList<>();
        // Null inputs or a missing key give a new empty list rather than null.
        if (sp == null || key == null) return list;
        Set<String> set = sp.getStringSet(key, null);
        // The list follows the stored set's iteration order, which is not the insertion order.
        if (set != null) list.addAll(set);
        return list;
    }

    @Nullable
    public static <T> T getObject(SharedPreferences sp, String key) {
        return getObject(sp, key, null);
    }

    public static <T> T getObject(SharedPreferences sp, String key, T def){
        // Reads the whole file through getAll and leaves the lookup of key, with def as fallback,
        // to DataUtils.getObject.
        Map <String, ?> map = getMaps(sp);
        return DataUtils.getObject(map, key, def);
    }

    public static Set<String> getStringSet(SharedPreferences sp, String key){
        // Null arguments and missing keys both give an immutable empty set.
        if (sp == null || key == null) return Collections.emptySet();
        return sp.getStringSet(key, Collections.emptySet());
    }

    public static boolean remove(SharedPreferences sp, String... keys) {
        // With no keys passed, an empty edit is still committed.
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) editor.remove(key);
        return editor.commit();
    }

    public static boolean clear(SharedPreferences sp){
        // A null object gives false without writing.
        return sp == null ? false : sp.edit().clear().commit();
    }

    public static boolean clear(String spName) {
        // A null name gives false instead of opening the default file, unlike
        // getSharedPreferences(null).
        return spName == null ? false : clear(getSharedPreferences(spName));
    }

    public static File getPreferencesDir() {
        Context mContext = ContextUtils.getContext();
        File mPreferencesDir;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // From Android N the data directory comes from the context; earlier versions read it
            // from ApplicationInfo, and both end in shared_prefs.
            mPreferencesDir = new File(mContext.getDataDir(), "shared_prefs");
        }else{
            mPreferencesDir = new File(mContext.getApplicationInfo().dataDir, "shared_prefs");
        }
        return mPreferencesDir;
    }

    public static File getSharedPreferencesDir(String prefFileName) {
        // Appends ".xml", so "ValuesUtils" maps to shared_prefs/ValuesUtils.xml; the file is not
        // checked for existence.
        return new File(getPreferencesDir(), prefFileName + ".xml");
    }

    public static Map<String, ?> getMaps(SharedPreferences sp) {
        return sp.getAll();
    }

    public static <T> boolean putClass(SharedPreferences sp, String key, T object) {
        ByteArrayOutputStream mByteArrayOutputStream = null;
        ObjectOutputStream mObjectOutputStream = null;
        try {
            mByteArrayOutputStream = new ByteArrayOutputStream();
            mObjectOutputStream = new ObjectOutputStream(mByteArrayOutputStream);
            // Java serialization needs object to be Serializable, or writeObject throws and the
            // method returns false.
            mObjectOutputStream.writeObject(object);
            String objectStr = new String(Base64.encode(mByteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            return sp.edit().putString(key, objectStr).commit();
        } catch (Exception e) {
            return false;
        } finally {
            // Errors while closing, including a null stream when setup failed, are printed and do
            // not change the value already chosen for return.
            try {
                mByteArrayOutputStream.close();
                mObjectOutputStream.close();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    public static <T> T getClass(SharedPreferences sp, String key) {
        return getClass(sp, key, null);
    }

    public static <T> T getClass(SharedPreferences sp, String key, T defClazz) {
        try {
            // A missing key reads as empty text, which fails to deserialize, so defClazz is
            // returned; bad data or any other exception also returns defClazz.
            String value = sp.getString(key, "");
            byte[] objBytes = Base64.decode(value.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(objBytes);
            ObjectInputStream mObjectInputStream = new ObjectInputStream(mByteArrayInputStream);
            // The cast is unchecked, so a stored object of another type shows up as a
            // ClassCastException only where the caller uses it.
            T obj = (T) mObjectInputStream.readObject();
            mByteArrayInputStream.close();
            mObjectInputStream.close();
            return obj;
        } catch (Exception e) {
            return defClazz;
        }
    }

    public static boolean updateStringSet(SharedPreferences sp, String key, List<String> values) {
        // Copying into an ArrayList routes the call to the ArrayList overload, which turns the
        // values into an array.
        return updateStringSet(sp, key, new ArrayList<String>(values));
    }

    public static boolean updateStringSet(SharedPreferences sp, String key, Set<String> values) {
        // Copying into an ArrayList routes a Set to the same array-based merge.
        return updateStringSet(sp, key, new ArrayList<String>(values));
    }

    public static boolean updateStringSet(SharedPreferences sp, String key, ArrayList<String> values) {
        return updateStringSet(sp, key, values.toArray(new String[0]));
    }

    /**
     * Merges values into the stored set: a stored {"a"} plus "a", "b" commits {"a", "b"}.
     * Duplicates collapse, and an empty values array returns false without writing.
     */
    public static boolean updateStringSet(SharedPreferences sp, String key, String... values) {
        if (sp == null || key == null || values.length == 0) return false;
        Set<String> set = sp.getStringSet(key, Collections.emptySet());
        // A new set is filled instead of changing the one returned by getStringSet, so the stored
        // instance is left untouched until commit.
        Set<String> datas = new HashSet<> ();
        datas.addAll(set);
        datas.addAll(Arrays.asList(values));
        return sp.edit().putStringSet(key, datas).commit();
    }

    public static boolean putStringSet(SharedPreferences sp, String key, Set<String> values) {
        if (sp == null || key == null) return false;
        // Replaces any stored set with the given one instead of merging, unlike updateStringSet.
        return sp.edit().putStringSet(key, values).commit();
    }

    public static boolean putStringSet(SharedPreferences sp, String key, ArrayList<String> values) {
        if (sp == null || key == null) return false;
        // The list is copied into a HashSet, so duplicates collapse and order is lost.
        return sp.edit().putStringSet(key, new HashSet<String>(values)).commit();
    }

    public static boolean putStringSet(SharedPreferences sp, String key, List<String> values) {
        if (sp == null || key == null) return false;
        return sp.edit().putStringSet(key, new HashSet<String>(values)).commit();
    }

    /**
     * Removes values from a copy of the stored set and commits it: a stored {"a", "b"} minus "b",
     * "c" commits {"a"}, and a missing key commits an empty set.
     */
    public static boolean removeStringSet(SharedPreferences sp, String key, String... values) {
        if (sp == null || key == null || values.length == 0) return false;
        Set<String> set = sp.getStringSet(key, Collections.emptySet());
        Set<String> datas = new HashSet<> (set);
        for (String s : values) {
            datas.remove(s);
        }
        return sp.edit().putStringSet(key, datas).commit();
    }
}
