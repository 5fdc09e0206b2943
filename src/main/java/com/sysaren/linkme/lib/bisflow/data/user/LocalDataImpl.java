/*
 * Stores the user record as a Java-serialized object in the private file "user_data". Device id,
 * phone number, user number and register reason are kept as strings in the "pa_wifi_config" shared
 * preferences. get and save are the generic file read and write that getUserData and saveUserData
 * build on. setDefault and setLogOut both write null through saveUserData, so the next getUserData
 * returns null.
 */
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
    public <T> T get(Context context, String fileName, Class<T> type) {
      // Reads one serialized object from the app's private file named fileName. Returns null
      // when the file is missing, reading fails, or the stored object is not a T;
      // failures are only logged.
      ObjectInputStream objectIn = null;
      FileInputStream fileIn = null;
      try {

          // getFileStreamPath resolves the name inside the app's private files directory, the same
          // place save writes.
          File file = context.getFileStreamPath(fileName);

          if (!file.exists()) {
              return null;
          }


          fileIn = new FileInputStream(file);
          objectIn = new ObjectInputStream(fileIn);
          Object value = objectIn.readObject();
          if (value == null) {
              return null;
          }
          // A stored object of another class falls through to the final return null instead of
          // throwing ClassCastException.
          if (type.isInstance(value)) {
            return (T)value;
          }
      } catch (Exception e) {
        Log.w("LocalData", "", e);
      } finally {
        // Both streams are closed here on every path, including the early returns inside the try.
        IOUtils.safeClose(objectIn);
        IOUtils.safeClose(fileIn);
      }
      return null;
    }


  @Override
  public String getDeviceId(Context context) {
    // MODE_PRIVATE keeps the file private to the app. The key spellings, including "MobliePhone", are
    // what is already stored on devices; renaming a key loses the old value.
    SharedPreferences prefs = context.getSharedPreferences("pa_wifi_config", Context.MODE_PRIVATE);
    return prefs.getString("DeviceId", null);
  }

    @Override
    public String getMobliePhone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pa_wifi_config", Context.MODE_PRIVATE);
        return prefs.getString("MobliePhone", null);
    }


    @Override
    public UserData getUserData(Context context) {
      UserData userData = get(context, "user_data", UserData.class);
      // A record without loginToken counts as not logged in, so it is reported as null, just like
      // a missing file.
      if ((userData != null) && (userData.loginToken != null)) {
          return userData;
      }
      return null;
    }

    @Override
    public String getUserNum(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pa_wifi_config", Context.MODE_PRIVATE);
        return prefs.getString("UserNum", null);
    }

    @Override
    public boolean save(Context context, String fileName, Serializable value) {
      ObjectOutputStream objectOut = null;
      try {
          File file = context.getFileStreamPath(fileName);
          // FileOutputStream truncates any existing file, so each save replaces the whole previous
          // object.
          objectOut = new ObjectOutputStream(new FileOutputStream(file));
          objectOut.writeObject(value);
          // true is returned only after the object has been written and flushed; any exception
          // yields false.
          objectOut.flush();
          return true;
      } catch (Exception e) {
          Log.w("LocalData", "", e);
      }  finally {
          IOUtils.safeClose(objectOut);
      }
      return false;
    }

    @Override
    public void saveDeviceId(Context context, String deviceId) {
      SharedPreferences.Editor editor = context.getSharedPreferences("pa_wifi_config", Context.MODE_PRIVATE).edit();
      editor.putString("DeviceId", deviceId);
      // commit writes synchronously on the calling thread before returning.
      editor.commit();
    }


    @Override
    public void saveMobilePhone(Context context, String phone) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pa_wifi_config", Context.MODE_PRIVATE).edit();
        editor.putString("MobliePhone", phone);
        editor.commit();
    }

    @Override
    public void saveRegisterReason(Context context, String registerReason) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pa_wifi_config", Context.MODE_PRIVATE).edit();
        editor.putString("register_reason", registerReason);
        editor.commit();
    }


    @Override
    public void saveUserData(Context context, UserData userData, String reason) {
        // A null user clears the stored one; write failures are logged and not rethrown.
        try {

            // save already catches and logs its own failures, and its boolean result is not used
            // here.
            save(context, "user_data", userData);

        } catch (Exception e) {
            DLog.e("saveUserData Exception", e);
        }
    }

    @Override
    public void saveUserNum(Context context, String userNum) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pa_wifi_config", Context.MODE_PRIVATE).edit();
        editor.putString("UserNum", userNum);
        editor.commit();
    }

    @Override
    public void setDefault(Context context) {
        saveUserData(context, null, "setDefault");
        // setDefault also clears the phone number, while setLogOut below removes only the user
        // record; device id and user number survive both.
        saveMobilePhone(context, null);
    }

    @Override
    public void setLogOut(Context context, String logOutReason) {
        saveUserData(context, null, logOutReason);
    }
}
