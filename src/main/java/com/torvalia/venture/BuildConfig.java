package com.torvalia.venture;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
