package com.pingan.vpnsdk.jni;

import android.support.annotation.Keep;

@Keep
public class System {
    static {
        // Fully qualified because this class's own name hides java.lang.System.
        java.lang.System.loadLibrary("system");
    }

    public static native String getABI();
    public static native int sendfd(int fd, String path);
    public static native int exec(String cmdline);
    public static native void jniclose(int fd);
}
