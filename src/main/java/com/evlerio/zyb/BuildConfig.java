package com.evlerio.zyb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
