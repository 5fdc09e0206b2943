/*
 * Defines request signing, with a nested Factory that lazily creates one shared
 * LibSecureContractImp. The implementation builds its key from the product and environment given
 * to init, so init should come before getSignature.
 */
package com.sysaren.linkme.lib.secure;

import android.content.Context;

/**
 * 安全模块：请求签名
 */
public interface ILibSecureContract {

    enum SingleKeyType {
        SDK_BILLING, APP_NEW
    }

    void init(Context context, String product, String versionName, String environment);

    /** 按顺序对参数签名，返回十六进制签名 */
    String getSignature(SingleKeyType keyType, String[] params);

    class Factory {

        /**
         * volatile makes the second, unlocked check see a fully constructed instance, which
         * double-checked locking needs.
         */
        private static volatile ILibSecureContract instance;

        public static ILibSecureContract getSingleInstance() {
            if (instance == null) {
                synchronized (Factory.class) {
                    if (instance == null) {
                        instance = new LibSecureContractImp();
                    }
                }
            }
            return instance;
        }
    }
}
