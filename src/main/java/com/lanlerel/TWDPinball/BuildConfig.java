package com.lanlerel.TWDPinball;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
