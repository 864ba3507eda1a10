package com.galberia.view;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
