/*
 * Wraps one list of runtime permissions for an activity. checkPermission tests each entry, and
 * requestPermission asks the system for all of them under request code 1023. permissionResult then
 * reads the answer, which the system delivers later to the activity's onRequestPermissionsResult;
 * the activity has to pass that callback's arguments on.
 */
package com.quavotix.my_therapy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests a set of runtime permissions, and reads the system's answer to its request.
 */
public class PermissionSupport {
    private static final int MULTIPLE_PERMISSIONS = 1023;

    private Activity activity;
    private Context context;
    private String[] permissions;

    public PermissionSupport(Activity activity, Context context, String[] permissions) {
        this.activity = activity;
        this.context = context;
        this.permissions = permissions;
    }

    public boolean checkPermission() {
        // Stops at the first permission not yet granted; an empty list yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(activity, permissions, MULTIPLE_PERMISSIONS);
    }

    /**
     * True only for the answer to requestPermission with every permission granted.
     */
    public boolean permissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The platform hands over empty result arrays when the request is interrupted, and that
        // case counts as refused here.
        if (requestCode != MULTIPLE_PERMISSIONS || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
