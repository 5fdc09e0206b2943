/*
 * Callback reporting whether starting a process succeeded or failed.
 */
package com.sysaren.linkme.lib.bisflow.port;

public interface IProcessCallback {

    void onProcessStartSuccess();

    void onProcessStartFail();
}
