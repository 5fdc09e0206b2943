/*
 * Adds a fixed set of headers to each request built on it: version, product, device type and
 * channel come from Environment, while actionid and processid are fixed at 0.
 */
package com.sysaren.linkme.lib.bisflow.net.http;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;

public abstract class CommonHeaderHttpRequest<T extends BaseResponse> extends HttpRequest {
    public CommonHeaderHttpRequest(Class clazz, IRequestCallBack callBack) {
        super(clazz, callBack);
        // Runs in the constructor, so the headers exist from construction; prepareHeader copies
        // them onto the connection during doExec.
        setHeaders();
    }

    @Override
    protected void setHeaders() {
        addHeader("version", Environment.getVersionName());
        addHeader("product", Environment.getProduct());
        addHeader("deviceType", Environment.getDeviceType());
        addHeader("channel", Environment.getChannel());
        addHeader("actionid", "0");
        addHeader("processid", "0");
    }

}
