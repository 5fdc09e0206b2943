/*
 * Receives the result of a request: a BaseStatus and a response typed as a BaseResponse subclass.
 */
package com.sysaren.linkme.lib.bisflow.net.http.port;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseStatus;

public interface IRequestCallBack<T extends BaseResponse> {

    void onResponse(BaseStatus status, T response);

}
