/*
 * Base for a single HTTP call: subclasses supply the method and the URL, and their public String
 * fields tagged with RequestParameter become query or form entries. exec runs preBuild, which
 * stores getRequestType and getRequestUrl into mMethod and mUrl and then fills mQueries or mFields
 * by reflection. Only after that does exec hand off to the subclass's doExec, and only if cancel
 * has not been called. Headers, timeouts, the log tag and the callback are held as fields that
 * subclasses use.
 */
package com.sysaren.linkme.lib.bisflow.net.http.base;

import android.text.TextUtils;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHttpRequest {

    //接收从服务器端返回的数据
    protected BaseStatus mStatus;
    /**
     * cancel sets this to null, so any code that reports a result must expect null after a
     * cancellation.
     */
    protected IRequestCallBack mCallBack;
    protected HttpType mMethod;
    protected Map<String, String> mQueries;
    protected Map<String, String> mHeaders;
    protected Map<String, String> mFields;
    protected String mUrl;
    protected boolean isCancel = false;

    /**
     * Both timeouts start at 15 * 1000 = 15000 and can be changed with the setters before exec.
     */
    protected int connectTimeOut = 15 * 1000;
    protected int readTimeOut = 15 * 1000;
    /**
     * Built from the runtime class, so a LoginRequest logs as "LoginRequest" followed by a tab;
     * setLogTag replaces the whole value.
     */
    protected String TAG = getClass().getSimpleName() + "\t";

    /**
     * The three maps are created once and never cleared here, so a second exec overwrites matching
     * keys but keeps any key whose field has since become null.
     */
    protected AbstractHttpRequest() {
        mQueries = new HashMap<>();
        mHeaders = new HashMap<>();
        mFields = new HashMap<>();
    }

    public void setLogTag(String TAG) {
        this.TAG = TAG;
    }

    /**
     * 抽象网络请求
     */
    protected abstract void doExec();


    protected abstract void setHeaders();


    protected abstract HttpType getRequestType();

    protected abstract String getRequestUrl();

    private void preBuild() {
        mMethod = getRequestType();
        mUrl = getRequestUrl();
        initRequestParams();
    }

    /**
     * isCancel is checked once, after preBuild and before doExec; a cancel that comes after doExec
     * has started is not seen here.
     */
    public void exec() {
        preBuild();
        if (!isCancel) {
            doExec();
        }
    }

    protected void cancel() {
        isCancel = true;
        mCallBack = null;
    }

    /**
     * A null key or value is dropped silently instead of being stored; addField and addQuery
     * follow the same rule.
     */
    protected void addHeader(String key, String value) {
        if (key != null && value != null)
            mHeaders.put(key, value);
    }

    public void setConnectTimeOut(int timeOut) {
        this.connectTimeOut = timeOut;
    }

    public void setReadTimeOut(int timeOut) {
        this.readTimeOut = timeOut;
    }

    private void addField(String key, String value) {
        if (key != null && value != null)
            mFields.put(key, value);
    }

    private void addQuery(String key, String value) {
        if (key != null && value != null)
            mQueries.put(key, value);
    }

    /**
     * 根据注解去获取参数集合
     */
    private void initRequestParams() {
        //这里的this指的是当前的子类
        Field[] fields = this.getClass().getDeclaredFields();
        // getDeclaredFields sees only the fields declared on the concrete class, not fields
        // inherited from a parent request class. Each value is cast to String, so a non-String
        // field or an inaccessible one throws; the error is logged, that field is skipped, and the
        // loop goes on.
        for (Field field : fields) {
            if (field.isAnnotationPresent(RequestParameter.class)) {
                RequestParameter requestParameter = field.getAnnotation(RequestParameter.class);
                // A field whose annotation method is neither GET nor POST is ignored.
                if (requestParameter.method() == RequestParameter.METHOD.GET) {
                    try {
                        //注解指定了名字时用注解名字作为请求的key，否则用字段名
                        if (!TextUtils.isEmpty(requestParameter.name())) {
                            addQuery(requestParameter.name(), (String) field.get(this));
                        } else {
                            addQuery(field.getName(), (String) field.get(this));
                        }
                    } catch (Exception ex) {
                        DLog.e("initRequestParams Get Exception", ex);
                    }
                } else if (requestParameter.method() == RequestParameter.METHOD.POST) {
                    try {
                        if (!TextUtils.isEmpty(requestParameter.name())) {
                            addField(requestParameter.name(), (String) field.get(this));
                        } else {
                            addField(field.getName(), (String) field.get(this));
                        }
                    } catch (Exception ex) {
                        DLog.e("initRequestParams Post Exception", ex);
                    }
                }
            }
        }
    }
}
