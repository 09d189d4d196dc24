package com.mellerex.act;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
