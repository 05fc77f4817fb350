package cn.privatix.jwydt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
