/*
 * Holds one application Context for the whole process and wraps it in static helpers for
 * preferences, package data, system services, storage paths and strings. getContext fills the
 * cached field lazily by reflecting into the framework's current activity thread, unless
 * setContext has already stored a value. Every context-based helper here goes through getContext,
 * so setting the pirate flag with setPirate makes getContext return null for all of them. Reads
 * and lazy fills of the cache happen under the class lock, while setContext and setPirate write
 * without it.
 */
package android.content;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 获取安卓上下文
 */
public final class ContextUtils {
    
    /**
     * Cached application context, filled either by setContext or by the first successful
     * getContext lookup; nothing here clears it.
     */
    private static Context mContext;
    /**
     * When true, getContext returns null before it looks at the cache, whatever mContext holds.
     */
    private static boolean CONTEXT_PIRATE;
    
    @NonNull
    public static Context getContext() {
        // The class lock makes the null check and the reflective fill one step, so only one thread
        // runs the lookup at a time and later callers see the stored value.
        synchronized (ContextUtils.class) {
            if (CONTEXT_PIRATE) return null;
            if (mContext == null) {
                try {
                    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                    Method getThreadMethod = activityThreadClass.getMethod("currentActivityThread");
                    // currentActivityThread is static, so invoke ignores the receiver argument
                    // passed here.
                    Object currentActivityThread = getThreadMethod.invoke(activityThreadClass);
                    Method getAppMethod = currentActivityThread.getClass().getMethod("getApplication");
                    mContext = (Context) getAppMethod.invoke(currentActivityThread);
                } catch (Exception e) {
                    // On any failure the cache stays null, so this call returns null and the next
                    // call tries the lookup again.
                    Log.e("ContextError", e.getMessage());
                }
            }
        }
        return mContext;
    }
    
    /**
     * Replaces whatever is cached, including a value found by reflection; calling it before the
     * first getContext skips the reflective lookup.
     */
    public static void setContext(Application context) {
        ContextUtils.mContext = context;
    }
    
    @NonNull
    public static Context getDeviceProtectedContext() {
        Context context = getContext();
        // From Android N onward this returns a context backed by device-protected storage; on
        // older versions it returns the application context itself.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
            context.createDeviceProtectedStorageContext() : context;
    }
    
    /**
     * Loads a class by name through the system class loader and uses reflection to set its static
     * disableHooks field to true; any Throwable, including an absent class, is only printed.
     */
    public static void disableHooks() {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            Class<?> clazz = loader.loadClass("de.robv.android.xposed.XposedBridge");
            Field field = clazz.getDeclaredField("disableHooks");
            field.setAccessible(true);
            field.set(null, Boolean.TRUE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * After this is called with true, every getContext call returns null until it is called again
     * with false.
     */
    public static void setPirate(boolean pirate) {
        CONTEXT_PIRATE = pirate;
    }
    
    public static SharedPreferences getSharedPreferences(String prefName) {
        Context context = getContext();
        // A null name selects the package's default preferences; any other name opens a private
        // file of that name.
        return prefName == null ?
            PreferenceManager.getDefaultSharedPreferences(context) :
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
    
    public static ContentResolver getContentResolver() {
        Context context = getContext();
        return context.getContentResolver();
    }
    
    public static PackageManager getPackageManager() {
        Context context = getContext();
        return context.getPackageManager();
    }
    
    public static int getMyUid() {
        return android.os.Process.myUid();
    }

    /**
     * Maps the class to its registered service name and passes that to the name-based overload,
     * which returns null when no name is registered.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public static <T> T getSystemService(@NonNull Class<T> serviceClass) {
        Context context = getContext();
        String name = context.getSystemServiceName(serviceClass);
        return getSystemService(name);
    }
    
    @NonNull
    public static <T> T getSystemService(String name) {
        Context context = getContext();
        // A null name gives null without a lookup; the cast to T is unchecked, so a wrong type
        // fails only where the caller uses the result.
        return name != null ? (T) context.getSystemService(name) : null;
    }

    /**
     * 获取userId
     */
    public static long getUserId() {
        try {
            // The hash code of the process's UserHandle is returned as the user id; any exception
            // falls back to 0.
            UserHandle userHandle = android.os.Process.myUserHandle();
            return userHandle.hashCode();
        } catch (Exception ignored) {
        }
        return 0L;
    }

    public static boolean isSeparation() {
        // True when the value from getUserId is anything other than 0.
        return getUserId() != 0;
    }

    public static String getTmpPath() {
        // Builds a path of the form tmp/<current milliseconds> under getExternalCacheDir. Nothing
        // is created on disk, and two calls in the same millisecond return the same path.
        return new File(getExternalCacheDir(), "tmp/" + System.currentTimeMillis())
            .getAbsolutePath();
    }
    
    public static File getFilesDir() {
        Context context = getContext();
        return context.getFilesDir();
    }
    
    public static File getExternalCacheDir() {
        Context context = getContext();
        File cache = context.getExternalCacheDir();
        // When the platform reports no external cache, this builds a path to
        // Android/data/<package>/cache under external storage; the path is neither created nor
        // checked.
        if (cache == null) return new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache");
        return cache;
    }
    
    public static String getExternalCachePath() {
        return getExternalCacheDir().getPath();
    }
    
    public static String getPackageName() {
        Context context = getContext();
        return context.getPackageName();
    }
    
    public static CharSequence getText(@StringRes int resId) {
        Context context = getContext();
        return context.getText(resId);
    }
    
    public static String getString(@StringRes int resId) {
        Context context = getContext();
        return context.getString(resId);
    }
    
    public static ApplicationInfo getApplicationInfo() {
        Context context = getContext();
        return context.getApplicationInfo();
    }
    
    public static PackageInfo getPackageInfo() {
        try {
            // Any failure returns null.
            return getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return null;
        }
    }
    
    public static long getUpdateTime() {
        PackageInfo info = getPackageInfo();
        // Without package info, the modification time of the installed package file, in
        // milliseconds since the epoch, is used as the update time.
        if (info == null) {
            Context context = getContext();
            File file = new File(context.getPackageResourcePath());
            return file.lastModified();
        }
        return info.lastUpdateTime;
    }
    
    public static void setComponentEnabledSetting(Class<?> cls, boolean enable) {
        // DONT_KILL_APP keeps the process alive through the change.
        int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // The component is resolved against this app's own package through the context, with cls
        // giving the class name.
        ComponentName componentName = new ComponentName(getContext(), cls);
        getPackageManager().
            setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }
    
}
