/*
 * Collects runtime permissions through a small chain, with(activity).permissions(...).request(),
 * and passes them to ActivityCompat.
 */
package com.elrolor.yunshllibrary.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks Android for runtime permissions: with(activity).permissions(...).request().
 */
public class MPermission {
    /**
     * 0x10 is 16. The answer arrives in the activity's onRequestPermissionsResult with this code.
     */
    private static final int REQUEST_CODE = 0x10;
    private final Activity activity;
    /**
     * With no call to permissions, an empty array is requested.
     */
    private String[] permissions = new String[0];

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
