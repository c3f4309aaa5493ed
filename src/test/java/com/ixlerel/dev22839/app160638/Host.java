package com.ixlerel.dev22839.app160638;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part that Robolectric leaves out, as a device would: started intents reach the
 * real service classes (an IntentService's work runs on its own worker looper), the services the
 * screens bind get their running instance's binder, and MediaPlayer gets media info for what it plays.
 * AsyncTasks run when executed, so every step ends when {@link #pump()} returns.
 */
public final class Host {
    private static final String PKG = "com.ixlerel.dev22839.app160638";
    /** Bound services and the actions the screens bind them with. */
    private static final String[][] BINDS = {
            {PKG + ".AudioService", PKG + ".audio.action.START", PKG + ".audio.action.PLAY"},
            {PKG + ".AudioCacheService", PKG + ".AudioCache.action.START"},
    };
    /** Length the player reports for every source. */
    static final int MEDIA_DURATION_MS = 90_000;

    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static int startId;

    private Host() {
    }

    /** Call at the start of every test (and of the app's start) before any screen opens. */
    public static void init() {
        running.clear();
        startId = 0;
        // A new process: no receivers left from an earlier run.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
        Application app = RuntimeEnvironment.getApplication();
        for (String[] bind : BINDS) {
            Class<? extends Service> cls = serviceClass(bind[0]);
            if (cls == null) continue;
            for (int i = 1; i < bind.length; i++) {
                Intent intent = new Intent(bind[i], null, app, cls);
                IBinder binder = service(cls).onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
            }
        }
    }

    /** The running instance of a service, created the way a device creates it on first use. */
    public static <T extends Service> T service(Class<T> cls) {
        return cls.cast(controller(cls).get());
    }

    /** Whether an instance of the service runs now. */
    public static boolean isRunning(Class<? extends Service> cls) {
        return running.containsKey(cls.getName());
    }

    /**
     * Runs the main looper and delivers every started service intent, until nothing is left: the
     * app has done all that the last step set off.
     */
    public static void pump() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 1000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            deliver(intent);
        }
        throw new IllegalStateException("the app keeps starting services");
    }

    private static void deliver(Intent intent) {
        Class<? extends Service> cls = serviceClass(intent.getComponent().getClassName());
        ServiceController<? extends Service> controller = controller(cls);
        Service service = controller.get();
        service.onStartCommand(intent, 0, ++startId);
        if (service instanceof IntentService) {
            shadowOf(workerLooper((IntentService) service)).idle();
            if (shadowOf(service).isStoppedBySelf()) {
                controller.destroy();
                running.remove(cls.getName());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> controller(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = running.get(cls.getName());
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            running.put(cls.getName(), controller);
        }
        return controller;
    }

    private static Looper workerLooper(IntentService service) {
        try {
            Field field = IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            return (Looper) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
