/*
 * Contract for the app's local storage: serialized objects in private files (chiefly the user
 * record) plus string settings such as device id, phone and user number. Callers get the shared
 * implementation through InstanceHolder.
 */
package com.sysaren.linkme.lib.bisflow.data.user;

import android.content.Context;

import com.sysaren.linkme.lib.bisflow.bean.UserData;

import java.io.Serializable;

public interface LocalData {

    <T> T get(Context context, String fileName, Class<T> type);

    String getDeviceId(Context context);

    String getMobliePhone(Context context);

    UserData getUserData(Context context);

    String getUserNum(Context context);

    boolean save(Context context, String fileName, Serializable value);

    void saveDeviceId(Context context, String deviceId);

    void saveMobilePhone(Context context, String phone);

    void saveRegisterReason(Context context, String registerReason);

    void saveUserData(Context context, UserData userData, String reason);

    void saveUserNum(Context context, String userNum);

    void setDefault(Context context);

    void setLogOut(Context context, String logOutReason);

    class InstanceHolder {
        /**
         * Created once when InstanceHolder is first loaded, so every caller shares one
         * CachedLocalData and its in-memory user record.
         */
        private static final LocalData instance;

        static {
            instance = new CachedLocalData();
        }

        public static LocalData getInstance() {
            return instance;
        }
    }
}
