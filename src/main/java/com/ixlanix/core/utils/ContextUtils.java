package com.ixlanix.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

/**
 * Small helpers around a Context: inflating, unit conversion, package info and media uris.
 */
public class ContextUtils {

    public static View inflateView(Context context, int layoutId, ViewGroup root) {
        return LayoutInflater.from(context).inflate(layoutId, root);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Returns null when the package can't be found, which never happens for the app itself.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File uriImage2File(Context context, Uri uri) {
        return uri2File(context, uri, MediaStore.Images.Media.DATA);
    }

    public static File uriVideo2File(Context context, Uri uri) {
        return uri2File(context, uri, MediaStore.Video.Media.DATA);
    }

    public static File uriAudio2File(Context context, Uri uri) {
        return uri2File(context, uri, MediaStore.Audio.Media.DATA);
    }

    /**
     * A file uri gives its path; a content uri gives the file named by its DATA column, or null
     * when the provider has no such row.
     */
    private static File uri2File(Context context, Uri uri, String column) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(column));
                return path == null ? null : new File(path);
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
