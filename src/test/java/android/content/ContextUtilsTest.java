/*
 * Checks ContextUtils, which holds the app Context statically, by comparing each of its reads with
 * the same call made on the Robolectric Application directly. setUp installs the app before every
 * test. tearDown clears the pirate flag. Both are static state, so without them one test's changes
 * would leak into the next.
 */
package android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContextUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.setContext(app);
    }

    @After
    public void tearDown() {
        ContextUtils.setPirate(false);
    }

    @Test
    public void contextIsLookedUpReplacedAndWithheldWhilePirate() {
        // With no context set, getContext falls back to looking up the running application.
        ContextUtils.setContext(null);
        assertSame(app, ContextUtils.getContext());
        Application other = new Application();
        ContextUtils.setContext(other);
        assertSame(other, ContextUtils.getContext());
        // While the pirate flag is set, getContext returns null. The installed context is kept,
        // and clearing the flag brings it back.
        ContextUtils.setPirate(true);
        assertNull(ContextUtils.getContext());
        ContextUtils.setPirate(false);
        assertSame(other, ContextUtils.getContext());
    }

    @Test
    public void readsThroughTheAppContext() {
        assertEquals(app.getPackageName(), ContextUtils.getPackageName());
        assertEquals(app.getString(android.R.string.ok), ContextUtils.getString(android.R.string.ok));
        assertSame(app.getSharedPreferences("named", Context.MODE_PRIVATE), ContextUtils.getSharedPreferences("named"));
        // A null name selects the app's default preferences file.
        assertSame(PreferenceManager.getDefaultSharedPreferences(app), ContextUtils.getSharedPreferences(null));
        assertSame(app.getSystemService(PowerManager.class), ContextUtils.getSystemService(PowerManager.class));
        // A null service name gives null rather than throwing.
        assertNull(ContextUtils.getSystemService((String) null));
    }

    @Test
    public void pathsLieUnderTheAppsFolders() {
        String cache = ContextUtils.getExternalCachePath();
        assertEquals(app.getExternalCacheDir().getPath(), cache);
        // getTmpPath points at an entry directly inside a tmp folder under the external cache
        // path.
        assertEquals(new File(cache, "tmp").getAbsolutePath(), new File(ContextUtils.getTmpPath()).getParent());
        // The returned context must use device-protected storage, not the ordinary
        // credential-protected storage.
        Context protectedContext = ContextUtils.getDeviceProtectedContext();
        assertTrue(protectedContext.isDeviceProtectedStorage());
    }

    @Test
    public void packageFactsOfTheOwnPackage() {
        PackageInfo info = ContextUtils.getPackageInfo();
        assertEquals(app.getPackageName(), info.packageName);
        assertEquals(info.lastUpdateTime, ContextUtils.getUpdateTime());
        // Under Robolectric the package runs as user 0, and isSeparation is false there.
        assertEquals(0L, ContextUtils.getUserId());
        assertEquals(false, ContextUtils.isSeparation());
    }

    @Test
    public void componentIsDisabledThenEnabled() {
        ComponentName name = new ComponentName(app, ContextUtilsTest.class);
        PackageManager pm = app.getPackageManager();
        // false maps to the DISABLED state and true to ENABLED, and both are read back through the
        // PackageManager for this test class's component.
        ContextUtils.setComponentEnabledSetting(ContextUtilsTest.class, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(name));
        ContextUtils.setComponentEnabledSetting(ContextUtilsTest.class, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(name));
    }

    @Test
    public void disableHooksSetsTheBridgeFlag() throws Exception {
        // disableHooks loads the bridge class through the system class loader and sets its static
        // flag. The test reads the flag back by reflection through that same loader.
        ContextUtils.disableHooks();
        Class<?> bridge = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
        assertEquals(Boolean.TRUE, bridge.getDeclaredField("disableHooks").get(null));
    }
}
