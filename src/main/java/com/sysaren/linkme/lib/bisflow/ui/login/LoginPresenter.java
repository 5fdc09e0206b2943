/*
 * Drives the login screen. login and loginWithVerifyCode remember the phone number and pass the
 * request to LoginModel with this presenter as the callback, and handleLoginResponse turns the
 * reply into view calls. On a 200 reply it decrypts the payload with the nonce the model generated
 * for that request and parses it into UserData. It then stores the phone, user number and user
 * data locally, marks the keep-login state as successful, and signals the heartbeat service that
 * the app is in front before calling loginSuccess. sendVerifyCode reports its result straight to
 * the view through its own callback.
 */
package com.sysaren.linkme.lib.bisflow.ui.login;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.bisflow.bean.UserData;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.data.user.LocalData;
import com.sysaren.linkme.lib.bisflow.manager.user.HeartBeatService;
import com.sysaren.linkme.lib.bisflow.manager.user.KeepLoginManager;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseStatus;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.login.LoginResponse;
import com.sysaren.linkme.lib.bisflow.net.login.SendMsResponse;
import com.sysaren.linkme.lib.bisflow.ui.model.impl.LoginModel;
import com.sysaren.linkme.lib.bisflow.ui.view.ILoginView;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.DesUtils;

public class LoginPresenter implements IRequestCallBack<LoginResponse> {

    private Context context;
    private ILoginView view;
    private LoginModel model;
    /**
     * Phone number of the latest login attempt. It is saved locally only when that attempt
     * succeeds, and a new login call made before the reply arrives replaces it.
     */
    private String phoneNumber;

    public LoginPresenter(Context context, ILoginView view) {
        this.context = context;
        this.view = view;
        // The same model is kept for the presenter's whole lifetime because it holds the nonce
        // that handleLoginResponse needs to decrypt the reply.
        this.model = new LoginModel(this.context);
    }

    public void loginWithVerifyCode(String phoneNumber, String verifyCode) {
        this.phoneNumber = phoneNumber;
        model.doLoginWithVerifyCode(phoneNumber, verifyCode, this);
    }

    public void login(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        model.doLogin(phoneNumber, this);
    }

    @Override
    public void onResponse(BaseStatus status, LoginResponse response) {
        handleLoginResponse(status, response);
    }

    /**
     * There are four outcomes. A transport failure reports status.code and status.msg. A server
     * code other than 200 reports response.code and response.msg. A 200 reply whose data is
     * missing, decodes to empty text or parses to null reports code 3000. Otherwise the login is
     * persisted and loginSuccess is called.
     */
    public void handleLoginResponse(BaseStatus status, LoginResponse response) {
        if (status.isSuccess() && response != null) {
            if (response.code == 200) {
                DLog.i("onSuccess response " + response);
                if (response.data != null) {
                    // the response payload is encrypted with the nonce sent in the request
                    String data = DesUtils.decode(response.data, this.model.getNonce());
                    if (TextUtils.isEmpty(data)) {
                        view.loginFail(3000, "数据解析异常");
                    } else {
                        DLog.i("onSuccess data " + data);
                        UserData info = new Gson().fromJson(data, UserData.class);
                        if (info == null) {
                            view.loginFail(3000, "数据解析异常-Gson");
                        } else {
                            // Local storage is written before the keep-login state changes, so
                            // anything reacting to LOGIN_SUCCESS can already read the phone, user
                            // number and user data.
                            LocalData localData = LocalData.InstanceHolder.getInstance();
                            localData.saveMobilePhone(this.context, this.phoneNumber);
                            localData.saveUserNum(this.context, info.userNum);
                            localData.saveUserData(this.context, info, "login");
                            // The keep-login manager is initialised here, only after a successful
                            // login, and with the application context rather than the context the
                            // presenter was given.
                            KeepLoginManager.getInstance().init(context.getApplicationContext());
                            KeepLoginManager.getInstance().setLoginState(FlowLibConstants.LOGIN_SUCCESS, "用户登录成功");
                            HeartBeatService.getInstance().onAppFront();
                            view.loginSuccess();
                        }
                    }
                }else{
                    view.loginFail(3000,"数据解析异常");
                }
            } else {
                view.loginFail(response.code, response.msg);
                DLog.i("onFail " + response);
            }
        } else {
            view.loginFail(status.code, status.msg);
            DLog.e("onError " + status.code + "\t" + status.msg, status.error);
        }
    }

    /**
     * This request uses its own anonymous callback, so it neither changes phoneNumber nor goes
     * through handleLoginResponse or the login nonce.
     */
    public void sendVerifyCode(String mobile) {
        this.model.sendVerifyCode(mobile, new IRequestCallBack<SendMsResponse>() {
            @Override
            public void onResponse(BaseStatus status, SendMsResponse response) {
                if (status.isSuccess() && response != null) {
                    DLog.i("response " + response);
                    if (response.code == 200) {
                        view.onSendVerifyCodeSuccess();
                    } else {
                        view.onSendVerifyFail(response.code, response.msg);
                    }
                } else {
                    view.onSendVerifyFail(status.code, status.msg);
                }
            }
        });
    }
}
