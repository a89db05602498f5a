package com.aldemex.eba;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
