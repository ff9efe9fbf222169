package com.garnorex.myloc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
