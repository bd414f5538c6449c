package com.ixdetro.ring;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
