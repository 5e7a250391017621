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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it: the API server stand-in saved as the app's base URL, the
 * printer service's binder handed to bindService, the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String USER_MANAGER = "{\"user_id_\":7,\"token\":\"t1\",\"company_id_\":13,\"company_name_\":\"星舟服饰\",\"type_\":1}";
    protected static final String USER_BUYER = "{\"user_id_\":8,\"token\":\"t2\",\"company_id_\":13,\"company_name_\":\"买家\",\"type_\":3}";
    protected static ApiServer server;
    protected Application app;
    protected GpService printer;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = ApiServer.start();
        }
        ShareDataManager.getInstance().save(app, "ysdh_base_url", server.getUrl());
        Intent intent = new Intent(app, GpPrintService.class);
        IBinder binder = Robolectric.setupService(GpPrintService.class).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, GpPrintService.class), binder);
        printer = GpService.Stub.asInterface(binder);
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
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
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
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
