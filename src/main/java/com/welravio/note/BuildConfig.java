package com.welravio.note;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
