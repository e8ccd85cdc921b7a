package de.pelrozo.shipsim.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
