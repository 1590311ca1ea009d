package com.lorvibex.tankriders2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
