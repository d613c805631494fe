package com.elnoro.autoanswer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
