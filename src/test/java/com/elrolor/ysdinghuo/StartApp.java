/*
 * Runs the app from its launcher intent and prints the API server address, the visible texts of
 * the first screen, the texts of any dialog still showing, and the next started intent with its
 * extras. start() collects these in order and print() walks each view tree.
 */
package com.elrolor.ysdinghuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (see README): the app as Android starts it, the Application from the
 * manifest, then the launcher activity; prints the screen it reaches.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("API server stand-in at " + server.getUrl());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(StartActivity.class, launch);
        // Gives the start screen time to move on before its state is printed.
        idleFor(1500);
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = latestDialog();
        // The latest dialog may already be dismissed, so only one still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        Intent next = nextStarted();
        if (next != null) {
            System.out.println("Next screen: " + next.getComponent().getClassName() + " " + next.getExtras());
        }
    }

    /**
     * Prints each visible, non-empty TextView depth first; an invisible or gone view stops the
     * walk, so its whole subtree is skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
