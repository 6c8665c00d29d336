package br.com.dalrilor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
