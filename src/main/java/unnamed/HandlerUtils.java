/*
 * Lazily builds and caches two shared Handlers, one on the main looper and one on a background
 * HandlerThread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 主线程/后台线程Handler工具类，保证主线程Handler单例并提供静态方法{@link Handler#post(Runnable)}
 */
public class HandlerUtils {
    public static Handler mainHandler;
    public static final Object mainLock = new Object();

    public static Handler daemonHandler;
    public static final Object daemonLock = new Object();

    /**
     * The second null check inside the lock keeps racing callers from each starting a thread.
     */
    public static Handler getDaemonHandler() {
        if (daemonHandler == null) {
            synchronized (daemonLock) {
                if (daemonHandler == null) {
                    HandlerThread thread = new HandlerThread("browser-adsdk-daemon-thread");
                    // start() must come before getLooper(), which waits until the thread's looper
                    // exists.
                    thread.start();
                    daemonHandler = new Handler(thread.getLooper());
                }
            }
        }
        return daemonHandler;
    }

    /**
     * Locks on every call, so only one main-looper Handler is ever built.
     */
    public static Handler getMainHandler() {
        synchronized (mainLock) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    /**
     * Queues r for the main thread rather than running it now.
     */
    public static void postToMain(Runnable r) {
        getMainHandler().post(r);
    }
}
