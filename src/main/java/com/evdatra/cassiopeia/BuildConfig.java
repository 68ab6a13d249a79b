package com.evdatra.cassiopeia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
