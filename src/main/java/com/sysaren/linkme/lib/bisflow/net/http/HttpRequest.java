/*
 * Runs one HTTP exchange over HttpURLConnection and hands the result to a callback on the main
 * thread. doExec calls the steps in a fixed order: preGetRequestUrl finishes the URL,
 * preHttpRequest opens and configures the connection, prepareHeader copies the headers,
 * prePostRequestParams writes the form body, and solveResponse reads the status and body. The
 * connection, URL and status are instance state shared by these steps. A 2xx body is parsed by
 * Gson into the class given to the constructor, and failures reach the callback as a null response
 * with a BaseStatus describing them.
 */
package com.sysaren.linkme.lib.bisflow.net.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.bisflow.net.http.base.AbstractHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseStatus;
import com.sysaren.linkme.lib.bisflow.net.http.port.IHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;
import com.sysaren.linkme.lib.bisflow.net.http.util.UrlParams;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.IOUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class HttpRequest<T extends BaseResponse> extends AbstractHttpRequest implements IHttpRequest {
    /**
     * The class Gson parses a successful body into. The constructor accepts a raw Class, so it is
     * not checked against T.
     */
    Class<T> mClazz;
    /**
     * Opened by preHttpRequest and disconnected in the finally block of solveResponse; it stays
     * null if opening fails.
     */
    HttpURLConnection mConnection;

    HttpRequest(Class clazz, IRequestCallBack callBack) {
        mClazz = clazz;
        mCallBack = callBack;
    }

    /**
     * Posts to a Handler on the main Looper so onResponse runs on the UI thread. mStatus is read
     * when the Runnable runs, so each caller in solveResponse sets it before calling this method.
     */
    private void doResponse(final T response) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onResponse(mStatus, response);
            }
        });
    }

    @Override
    public void doExec() {
        // The URL must be complete before preHttpRequest turns it into a URL object, so query
        // parameters are appended first.
        preGetRequestUrl();           // get请求， 拼接参数
        preHttpRequest();
        // Headers must be added before the body is written, because getOutputStream connects and
        // HttpURLConnection rejects request properties once connected.
        prepareHeader();
        prePostRequestParams();
        // If the request was cancelled by this point, the response is never read and no callback
        // is delivered.
        if (!isCancel) {
            solveResponse();
        }
    }

    @Override
    public void exec() {
        super.exec();
    }

    @Override
    public void preGetRequestUrl() {
        // Only GET gets a query string; an empty or null map leaves mUrl unchanged and is only
        // logged.
        if (mMethod == HttpType.GET) {
            if (mQueries != null && !mQueries.isEmpty()) {
                String param = new UrlParams(mQueries).generateParams();
                // mUrl is extended in place, so each call appends the parameters again.
                mUrl += param;
            } else {
                DLog.i("preGetRequestUrl get params is Empty");
            }
        }
    }

    @Override
    public void preHttpRequest() {
        // Errors such as a malformed URL are logged and swallowed, so doExec carries on to the
        // later steps.
        try {
            URL url = new URL(mUrl);
            DLog.i("url " + mUrl);
            mConnection = (HttpURLConnection) url.openConnection();

            if (mMethod == HttpType.GET) {
                mConnection.setRequestMethod("GET");
                mConnection.setDoOutput(false);
            } else if (mMethod == HttpType.POST) {
                mConnection.setRequestMethod("POST");
            }
            mConnection.setDoInput(true);
            // Caching is turned off so each call reaches the server; readTimeOut and
            // connectTimeOut are fields of the base class.
            mConnection.setUseCaches(false);

            mConnection.setReadTimeout(readTimeOut);
            mConnection.setConnectTimeout(connectTimeOut);
        } catch (Exception e) {
            DLog.e(TAG + "preHttpRequest Exception", e);
        }
    }

    @Override
    public void prePostRequestParams() {
        // A body is written only for POST with at least one field; otherwise nothing is written
        // and the request goes out when solveResponse asks for the status.
        if (mMethod == HttpType.POST) {
            if (mFields != null && !mFields.isEmpty()) {
                OutputStream os = null;
                try {
                    // HttpURLConnection only hands out an output stream once doOutput is true, so
                    // this must come before getOutputStream.
                    mConnection.setDoOutput(true);
                    String postData = new UrlParams(mFields).generatePostParams();
                    os = mConnection.getOutputStream();
                    DLog.i("post data " + postData);
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    os.write(postData.getBytes());
                    os.flush();
                } catch (Exception e) {
                    // A failed write is only logged; solveResponse still runs and reports whatever
                    // the connection then returns or throws.
                    DLog.e(TAG + "postHttpData Exception", e);
                } finally {
                    IOUtils.safeClose(os);
                }
            } else {
                DLog.i("preGetRequestUrl post params is Empty");
            }
        }
    }

    @Override
    public void prepareHeader() {
        // Without a connection (preHttpRequest failed) the failure is reported by solveResponse.
        if (mHeaders != null && mConnection != null) {
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                mConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void solveResponse() {
        try {
            int resultCode = mConnection.getResponseCode();
            String msg = mConnection.getResponseMessage();
            DLog.i("response " + resultCode + " msg " + msg);
            // Accepts codes 200 through 299: for example, 204 takes this branch, while 304 goes to
            // the error branch.
            if (199 < resultCode && resultCode < 300) {
                InputStream is = mConnection.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    // Gson reads from the stream, and fromJson returns null for an empty body,
                    // which leads to the 3000 status below.
                    T result = new Gson().fromJson(reader, mClazz);
                    DLog.i("result " + (result != null ? result.toString() : "response is null"));
                    // 有回调才去拼接字符串
                    if (mCallBack != null) {
                        if (result != null) {
                            mStatus =  new BaseStatus(resultCode, msg, null);
                            doResponse(result);
                        } else {
                            mStatus =  new BaseStatus(3000, "数据转化异常", new Throwable("数据转化是出现异常" + reader.readLine()));
                            doResponse(null);
                        }
                    } else {
                        DLog.i("callback cancel result " + reader.readLine());
                    }
                }

            } else {
                // error responses carry their body in the error stream
                InputStream error = mConnection.getErrorStream();
                // If there is no error stream, the code falls back to getInputStream; for codes of
                // 400 and above that call throws, and the catch below reports status 3001 instead
                // of the HTTP code.
                if(error == null){
                    DLog.i("error inputStream is null ");
                    error = mConnection.getInputStream();
                }
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(error));
                // Only the first line of the error body is logged; the callback gets the code and
                // message, not the body.
                DLog.i("response error " + errorReader.readLine());
                if (mCallBack != null) {
                    // For example, a 404 with message Not Found gives status 404 and a Throwable
                    // whose message is 404, a tab, then Not Found.
                    mStatus = new BaseStatus(resultCode, msg, new Throwable(resultCode + "\t" +  msg));
                    doResponse(null);
                }
            }
        } catch (Exception e) {
            DLog.e(TAG + "request Exception", e);
            if (mCallBack != null) {
                // Any exception ends here with status 3001, including a null mConnection, an I/O
                // failure or a Gson parse error.
                mStatus = new BaseStatus(3001, "网络请求异常", e);
                doResponse(null);
            }
        } finally {
            // As a finally block, this runs on every path through solveResponse and closes the
            // connection even after an exception.
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
    }

}
