/*
 * Drives the launcher activity through its agreement dialog and checks where it sends the user
 * next. With no saved user it opens the login page; otherwise it opens a title-less web page whose
 * url extra depends on the saved user's kind. agree() is the shared path: it starts the activity,
 * checks the dialog title, taps the right-hand button and waits for the activity to finish before
 * reading the intent it started. The saved users and the isManagerH5 flag are static state that
 * later starts in the same test see.
 */
package com.elrolor.ysdinghuo;

import android.app.Dialog;
import android.content.Intent;

import com.elrolor.hdbaselibrary.common.UrlConstants;
import com.elrolor.hdbaselibrary.userinfo.UserInfoUtil;
import com.elrolor.hdbaselibrary.userinfo.bean.UserInfoBean;
import com.elrolor.ysdinghuo.auth.LoginWebActivity;
import com.elrolor.ysdinghuo.webapp.WebNoTitleActivity;
import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartActivityTest extends AppTestBase {

    private StartActivity startApp() {
        return start(StartActivity.class, new Intent(app, StartActivity.class));
    }

    private Intent agree() throws InterruptedException {
        StartActivity activity = startApp();
        Dialog dialog = latestDialog();
        // Confirms the dialog is the agreement prompt before accepting it, so a different dialog
        // fails here rather than at the intent check.
        assertEquals("温馨提示", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_title));
        dialog.findViewById(R.id.tv_dialog_right).performClick();
        idleUntil(activity::isFinishing);
        return nextStarted();
    }

    @Test
    public void firstStartWithoutUserAgreesThenLogsIn() throws Exception {
        assertEquals(LoginWebActivity.class.getName(), agree().getComponent().getClassName());
        // A later start skips the dialog
        Dialog first = latestDialog();
        startApp();
        // Reference identity, not equality: the newest dialog is still the one from the first
        // start, so the second start showed none after agreement was given.
        assertTrue(first == latestDialog());
        assertEquals(LoginWebActivity.class.getName(), startedNext().getComponent().getClassName());
    }

    @Test
    public void savedBuyerOpensBuyerPageAndManagerOpensManagerPage() throws Exception {
        UserInfoUtil.saveUserInfo(new Gson().fromJson(USER_BUYER, UserInfoBean.class));
        Intent intent = agree();
        assertEquals(WebNoTitleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(UrlConstants.WebURLBuyer, intent.getStringExtra("url"));

        UserInfoUtil.saveUserInfo(new Gson().fromJson(USER_MANAGER, UserInfoBean.class));
        startApp();
        assertEquals(UrlConstants.WebURLManage, startedNext().getStringExtra("url"));

        // Without the manager web flag a manager still gets the main page
        UrlConstants.isManagerH5 = false;
        try {
            startApp();
            assertEquals(UrlConstants.WebURLManage, startedNext().getStringExtra("url"));
        } finally {
            // Restored in finally because the flag is static and the other tests expect it set.
            UrlConstants.isManagerH5 = true;
        }
    }

    @Test
    public void disagreeClosesTheApp() {
        StartActivity activity = startApp();
        latestDialog().findViewById(R.id.tv_dialog_left).performClick();
        // Refusing ends the activity at once with no further screen, so no idle wait is needed
        // here.
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }
}
