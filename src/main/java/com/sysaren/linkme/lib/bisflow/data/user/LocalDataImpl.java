package com.sysaren.linkme.lib.bisflow.data.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sysaren.linkme.lib.bisflow.bean.UserData;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LocalDataImpl implements LocalData {

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(Context context, String paramString, Class<T> paramClass) {
      // Reads one serialized object from the app's private file named paramString. Returns null
      // when the file is missing, reading fails, or the stored object is not a paramClass;
      // failures are only logged.
      ObjectInputStream localObjectInputStream = null;
      FileInputStream localFileInputStream = null;
      try {

          File file = context.getFileStreamPath(paramString);

          if (!file.exists()) {
              return null;
          }


          localFileInputStream = new FileInputStream(file);
          localObjectInputStream = new ObjectInputStream(localFileInputStream);
          Object value = localObjectInputStream.readObject();
          if (value == null) {
              return null;
          }
          if (paramClass.isInstance(value)) {
            return (T)value;
          }
      } catch (Exception localException) {
        Log.w("LocalData", "", localException);
      } finally {
        // The object stream is closed before the file stream it wraps.
        IOUtils.safeClose(localObjectInputStream);
        IOUtils.safeClose(localFileInputStream);
      }
      return null;
    }


  @Override
  public String getDeviceId(Context paramContext) {
    // Mode 0 keeps the file private to the app. The key spellings, including "MobliePhone", are
    // what is already stored on devices; renaming a key loses the old value.
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("pa_wifi_config", 0);
    return localSharedPreferences.getString("DeviceId", null);
  }

    @Override
    public String getMobliePhone(Context paramContext) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("pa_wifi_config", 0);
        return localSharedPreferences.getString("MobliePhone", null);
    }


    @Override
    public UserData getUserData(Context paramContext) {
      UserData localUserData = (UserData)get(paramContext, "user_data", UserData.class);
      // A stored record without a login token counts as no user.
      if ((localUserData != null) && (localUserData.loginToken != null)) {
          return localUserData;
      }
      return null;
    }

    @Override
    public String getUserNum(Context paramContext) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("pa_wifi_config", 0);
        return localSharedPreferences.getString("UserNum", null);
    }

    @Override
    public boolean save(Context context, String paramString, Serializable paramObject) {
      ObjectOutputStream localObjectOutputStream = null;
      try {
          // Overwrites any earlier file of this name. Any exception is logged and turned into
          // false; closing the object stream also closes the file stream beneath it.
          File file = context.getFileStreamPath(paramString);
          localObjectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
          localObjectOutputStream.writeObject(paramObject);
          localObjectOutputStream.flush();
          return true;
      } catch (Exception paramObject2) {
          Log.w("LocalData", "", paramObject2);
      }  finally {
          IOUtils.safeClose(localObjectOutputStream);
      }
      return false;
    }

    @Override
    public void saveDeviceId(Context paramContext, String deviceId) {
      // commit writes synchronously, so the value is on disk when this returns.
      SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("pa_wifi_config", 0).edit();
      localEditor.putString("DeviceId", deviceId);
      localEditor.commit();
    }


    @Override
    public void saveMobilePhone(Context paramContext, String phone) {
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("pa_wifi_config", 0).edit();
        localEditor.putString("MobliePhone", phone);
        localEditor.commit();
    }

    @Override
    public void saveRegisterReason(Context paramContext, String registerReason) {
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("pa_wifi_config", 0).edit();
        localEditor.putString("register_reason", registerReason);
        localEditor.commit();
    }


    @Override
    public void saveUserData(Context context, UserData userData, String paramString) {
        // A null user clears the stored one; write failures are logged and not rethrown.
        try {

            save(context, "user_data", userData);

        } catch (Exception localException) {
            DLog.e("saveUserData Exception", localException);
        }
    }

    @Override
    public void saveUserNum(Context paramContext, String userNum) {
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("pa_wifi_config", 0).edit();
        localEditor.putString("UserNum", userNum);
        localEditor.commit();
    }

    @Override
    public void setDefault(Context paramContext) {
        saveUserData(paramContext, null, "setDefault");
        saveMobilePhone(paramContext, null);
    }

    @Override
    public void setLogOut(Context paramContext, String logOutReason) {
        saveUserData(paramContext, null, logOutReason);
    }
}
