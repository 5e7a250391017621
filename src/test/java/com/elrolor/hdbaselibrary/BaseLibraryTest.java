/*
 * Tests hdbaselibrary UI helpers under Robolectric: toasts from any thread, the base dialog
 * builder's buttons, MActivityManager closing screens by class, ThrottleButton's debounce, and a
 * rich toast that dismisses itself. Timer-driven behaviour is checked by moving the paused main
 * looper's clock with idleFor instead of waiting in real time.
 */
package com.elrolor.hdbaselibrary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Looper;

import com.elrolor.hdbaselibrary.common.dialog.BaseDialogManager;
import com.elrolor.hdbaselibrary.common.dialog.YunBaseDialog;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.hdbaselibrary.ui.ThrottleButton;
import com.elrolor.ysdinghuo.AppTestBase;
import com.elrolor.yunshllibrary.manager.MActivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseLibraryTest extends AppTestBase {

    /**
     * Each call builds a new Activity taken through create, start and resume by setup.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that becomes due.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void toastShowsItsTextFromMainAndBackgroundThreads() throws Exception {
        ToastManager.getInstance().showToast("前台");
        assertEquals("前台", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_msg));
        // A toast shown from a background thread has to reach the main thread; after join, idle
        // runs that posted work, so the latest toast carries the second text.
        Thread thread = new Thread(() -> ToastManager.getInstance().showToast("后台"));
        thread.start();
        thread.join();
        idle();
        assertEquals("后台", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_msg));
    }

    @Test
    public void dialogRightButtonIsPositiveAndLeftIsNegative() {
        Activity activity = activity();
        List<Integer> which = new ArrayList<>();
        // Runs twice, right button and then left, each on a new dialog; which collects the which
        // argument of each click.
        for (int id : new int[]{R.id.tv_dialog_right, R.id.tv_dialog_left}) {
            YunBaseDialog dialog = BaseDialogManager.getInstance().getBuilder(activity)
                    .setLeftButtonText("取消").setRightButtonText("确定")
                    .setOnClickListener((d, w) -> which.add(w)).create();
            dialog.show();
            assertEquals("确定", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_right));
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        // Right maps to BUTTON_POSITIVE and left to BUTTON_NEGATIVE, and each click also dismissed
        // its dialog.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), which);
    }

    @Test
    public void delACTClosesTheLiveScreensOfOneClassOnly() {
        Activity first = activity();
        Activity second = activity();
        // ListActivity is a subclass of Activity, yet it stays open, so delACT matches the exact
        // class only.
        Activity other = Robolectric.buildActivity(ListActivity.class).setup().get();
        MActivityManager.getInstance().delACT(Activity.class);
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(other.isFinishing());
    }

    @Test
    public void throttleButtonIgnoresAQuickRepeatTap() {
        ThrottleButton button = new ThrottleButton(activity(), null);
        // A one-element array, so the lambda can change the count.
        int[] taps = {0};
        button.setOnThrottleClickListener(v -> taps[0]++);
        // The second click comes straight after the first and is dropped; after 1000 ms a click
        // counts again.
        button.performClick();
        button.performClick();
        assertEquals(1, taps[0]);
        advance(1000);
        button.performClick();
        assertEquals(2, taps[0]);
    }

    @Test
    public void richToastClosesItselfAfterItsSeconds() {
        ToastManager.getInstance().showRichToast(activity(), "已保存", 2);
        Dialog dialog = latestDialog();
        assertEquals("已保存", text(dialog.getWindow().getDecorView(), R.id.tv_toast_msg));
        // A 2-second toast is still showing at 1900 ms and gone by 2100 ms.
        advance(1900);
        assertTrue(dialog.isShowing());
        advance(200);
        assertFalse(dialog.isShowing());
    }
}
