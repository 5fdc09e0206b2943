/*
 * Keeps the user record in memory on top of LocalDataImpl: the first getUserData reads the file,
 * later calls return the held object, and saveUserData writes the file and then replaces the held
 * object.
 */
package com.sysaren.linkme.lib.bisflow.data.user;

import android.content.Context;

import com.sysaren.linkme.lib.bisflow.bean.UserData;

public class CachedLocalData extends LocalDataImpl {


  private UserData cachedUserData;
  private boolean cached;


    public CachedLocalData() {}

  @Override
  public synchronized UserData getUserData(Context context) {

    if (cached) {
      return cachedUserData;
    }
    cachedUserData = super.getUserData(context);
    // The separate flag lets a null result (no file, or no login token) be remembered too, so it
    // is not read again.
    cached = true;

    return cachedUserData;
  }

  @Override
  public synchronized void saveUserData(Context context, UserData userData, String reason) {
      super.saveUserData(context, userData, reason);
      cached = true;
      cachedUserData = userData;
  }
}
