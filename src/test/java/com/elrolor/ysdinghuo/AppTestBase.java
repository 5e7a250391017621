/*
 * Base class for the Robolectric tests, which run under the Host application. Host starts one
 * ApiServer for the whole JVM, saves its URL as the app's base URL, and wires the GpPrintService
 * binder into bindService before the app's own start-up runs. Before each test the base class
 * closes printer port 0 and drains the main looper, so every test starts disconnected. The helpers
 * drive the paused main looper: once, for a span of wall time, or until a condition holds, plus
 * shortcuts for started activities, view text and the latest dialog.
 */
package com.elrolor.ysdinghuo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrolor.stub.ApiServer;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;

import org.junit.Before;

import java.util.function.BooleanSupplier;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it (see Host), and running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.Host.class)
public abstract class AppTestBase {
    /**
     * Both users belong to company 13; tests save one of them as the logged-in user, sometimes
     * with a different token.
     */
    protected static final String USER_MANAGER = "{\"user_id_\":7,\"token\":\"t1\",\"company_id_\":13,\"company_name_\":\"星舟服饰\",\"type_\":1}";
    protected static final String USER_BUYER = "{\"user_id_\":8,\"token\":\"t2\",\"company_id_\":13,\"company_name_\":\"买家\",\"type_\":3}";
    /**
     * Shared statics: server is created once and reused, while printer is replaced by each new
     * application's binder.
     */
    protected static ApiServer server;
    protected Application app;
    protected static GpService printer;

    /**
     * The host: before the manifest's application starts, the API server stand-in is saved as its
     * base URL and the printer service's binder is handed to bindService.
     */
    public static class Host extends YSApplication {
        @Override
        public void onCreate() {
            // The null check starts the server only once, even though a new application is created
            // for each test.
            if (server == null) {
                server = ApiServer.start();
            }
            // init must come before save; the URL is saved before super.onCreate so the app's
            // start-up reads it.
            ShareDataManager.getInstance().init(this);
            ShareDataManager.getInstance().save(this, "ysdh_base_url", server.getUrl());
            Intent intent = new Intent(this, GpPrintService.class);
            // The built service's onBind binder is registered so that bindService for this intent
            // connects to it, and the same binder is wrapped as printer.
            GpPrintService service = Robolectric.buildService(GpPrintService.class, intent).create().get();
            IBinder binder = service.onBind(intent);
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(this, GpPrintService.class), binder);
            printer = GpService.Stub.asInterface(binder);
            super.onCreate();
        }
    }

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Closing port 0 keeps any test from inheriting an open printer connection.
        printer.closePort(0);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for work done off the main thread (timers, network) to come back to it.
     */
    protected static void idleFor(long millis) throws InterruptedException {
        // Sleeps 20 ms and then runs the looper, repeating until millis of wall time have passed;
        // a millis of 0 or less runs nothing.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Runs the main looper until done holds, for at most 10 s.
     */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Stops silently after 10 s, so callers must check the condition themselves.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * The next screen started, once one is.
     */
    protected Intent startedNext() throws InterruptedException {
        // Waits until an activity start is queued and then takes it; nextStarted takes one without
        // waiting.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected static String text(View root, int id) {
        // The id must name a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
