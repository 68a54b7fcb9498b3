package de.robv.android.xposed;

/**
 * Stand-in for the Xposed framework's bridge, which only exists on a rooted device with Xposed
 * installed. It holds the one member that ContextUtils.disableHooks reaches. Tests only.
 */
public final class XposedBridge {
    public static boolean disableHooks;
}
