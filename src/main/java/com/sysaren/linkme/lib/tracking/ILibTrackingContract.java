/*
 * Defines tracking as one contract that hands out two recorders, one for actions and one for the
 * ZhuGeRecord setup. Its Factory lazily creates a single shared LibTrackingContractImp.
 */
package com.sysaren.linkme.lib.tracking;

import android.content.Context;

import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

/**
 * 埋点模块：业务埋点与诸葛统计
 */
public interface ILibTrackingContract {

    DataRecord getDataRecord();

    ZhuGeRecord getZhuGeRecord();

    interface DataRecord {
        void init(Context context);

        void setUid(String uid);

        void recordAction(DataRecordType.Actions action, String msg);
    }

    interface ZhuGeRecord {
        void init(Context context, String appKey, String channel, String uploadUrl);
    }

    class Factory {

        /**
         * volatile lets the unlocked first check see a fully built instance.
         */
        private static volatile ILibTrackingContract instance;

        public static ILibTrackingContract getSingleInstance() {
            if (instance == null) {
                synchronized (Factory.class) {
                    if (instance == null) {
                        instance = new LibTrackingContractImp();
                    }
                }
            }
            return instance;
        }
    }
}
