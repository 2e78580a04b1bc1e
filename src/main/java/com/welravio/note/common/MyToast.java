/*
 * Shows long toasts centered on screen. The int overloads resolve a string resource first, and the
 * "Sys" variants look the same as the plain ones.
 */
package com.welravio.note.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {

    public static void showToast(Context ctx, String msg) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Context ctx, int resId) {
        MyToast.showToast(ctx, ctx.getString(resId));
    }

    public static void showSysToast(Context ctx, String msg) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showSysToast(Context ctx, int resId) {
        // Delegates to showToast, so its output is identical.
        MyToast.showToast(ctx, resId);
    }

}
