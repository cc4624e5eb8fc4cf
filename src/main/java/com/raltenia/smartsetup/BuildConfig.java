package com.raltenia.smartsetup;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
