/*
 * Holds the current session id and login state, and renews the login with the server when asked.
 * keepLogin sends a request carrying an encrypted JSON block that includes a fresh nonce; the
 * reply data is decoded with that same nonce, turned into UserData, stored and announced. Every
 * outcome goes through notifyStateChange, which records loginState and calls each listener in the
 * order added. init must run first, because keepLogin and the save both use the context it stores.
 */
package com.sysaren.linkme.lib.bisflow.manager.user;

import android.content.Context;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.bisflow.bean.UserData;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.data.user.LocalData;
import com.sysaren.linkme.lib.bisflow.manager.executor.TaskExecutor;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseStatus;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.user.KeepLoginRequest;
import com.sysaren.linkme.lib.bisflow.net.user.KeepLoginResponse;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.DesUtils;
import com.sysaren.linkme.lib.bisflow.utils.RSAUtils;

import java.util.ArrayList;
import java.util.List;

public class KeepLoginManager implements IRequestCallBack {
  private Context context;
  List<KeepLoginListener> listeners = new ArrayList<>();
  private int loginState = FlowLibConstants.LOGIN_FAIL;

  private volatile static KeepLoginManager instance;

  public static KeepLoginManager getInstance() {
    if(instance==null){
      synchronized (KeepLoginManager.class){
        if(instance==null){
          instance=new KeepLoginManager();
        }
      }
    }
    return instance;
  }
  private KeepLoginManager() {}
  private void notifyStateChange(int code, String message) {
    // The state is recorded even when there are no listeners to tell.
    loginState = code;
    if (listeners == null || listeners.isEmpty()) {
      DLog.i("notifyStateChange fail listeners is empty ");
    } else {
      for (KeepLoginListener listener:listeners) {
        listener.onLoginStateChange(code, message);
      }
    }
  }

  private String jsessionId;

  private String nonce;

  public String getJsessionId() {
    return jsessionId;
  }

  public void setLoginState(int code, String message) {
    notifyStateChange(code, message);
  }

  public void init(Context context) {
    this.context = context;
    HeartBeatService.getInstance().setContext(this.context);
    LocalData localData = LocalData.InstanceHolder.getInstance();
    if (localData != null) {
      UserData data = localData.getUserData(this.context);
      if (data != null) {
        jsessionId = data.jsessionid;
      }
    }
  }

  public void addListener(KeepLoginListener listener) {
    // Adding the same listener twice has no effect.
    if (listeners.contains(listener)) {
      return;
    }
    listeners.add(listener);
  }

  public void removeListener(KeepLoginListener listener) {
    if (!listeners.contains(listener)) {
      return ;
    }
    listeners.remove(listener);
  }

  public interface KeepLoginListener {
    void onLoginStateChange(int code, String message);
  }

  public void keepLogin() {
    LocalData localData = LocalData.InstanceHolder.getInstance();
    UserData data = localData.getUserData(context);
    // With no stored user, listeners get LOGIN_FAIL and no request is sent.
    if (data == null) {
      DLog.i("KeepLogin fail userData is null ");
      notifyStateChange(FlowLibConstants.LOGIN_FAIL, "用户为登录");
      return;
    }
    KeepLoginRequest keepLoginRequest = new KeepLoginRequest(this);
    keepLoginRequest.userId = AppUtils.getTDDeviceId(context);
    keepLoginRequest.phoneNumber = AppUtils.getAttestValue(context);
    //json参数
    KeepLoginRequest.KeepLoginParams params = new KeepLoginRequest.KeepLoginParams();
    params.userId = String.valueOf(data.loginToken.uid);
    params.token = data.loginToken.loginToken;
    // The 24-character nonce is kept in a field for handleKeepLoginResponse. A second keepLogin
    // before the first reply replaces it, so only the reply to the latest call decodes with it.
    nonce = RSAUtils.nonce(24);
    // The nonce travels in the params' phoneNumber field, and the whole params block is serialized
    // and encrypted into the request token.
    params.phoneNumber = nonce;
    keepLoginRequest.params = params;
    String json = new Gson().toJson(params);
    keepLoginRequest.token =  RSAUtils.encrypt(json);

    TaskExecutor.getInstance().execute(keepLoginRequest);
  }


  public void handleKeepLoginResponse(
      BaseStatus status, KeepLoginResponse keepLoginResponse) {
    if (status.isSuccess() && keepLoginResponse != null) {
      if (keepLoginResponse.code != 200) {
        DLog.i("持续登录失败" + keepLoginResponse.code + "\t" + keepLoginResponse.msg);
        // Non-200 codes map as follows: 603 to LOGIN_OTHER_DEVICE, 601 to LOGIN_TOKEN_NOT_FOUND,
        // and anything else to LOGIN_FAIL, each with the server's message.
        if (keepLoginResponse.code == 603) {
          // 设备冲突
          notifyStateChange(FlowLibConstants.LOGIN_OTHER_DEVICE, keepLoginResponse.msg);
        } else if (keepLoginResponse.code == 601) {
          notifyStateChange(FlowLibConstants.LOGIN_TOKEN_NOT_FOUND, keepLoginResponse.msg);
        } else {
          notifyStateChange(FlowLibConstants.LOGIN_FAIL, keepLoginResponse.msg);
        }
      } else {
         if (keepLoginResponse.data == null) {

           DLog.i("持续登录失败data数据为空" + keepLoginResponse.code + "\t" + keepLoginResponse.msg);
           notifyStateChange(FlowLibConstants.LOGIN_FAIL, "服务返回数据异常");
         } else {
           UserData data = null;
           try {
             String jsonData = DesUtils.decode(keepLoginResponse.data, nonce);
             // A null decode result ends with LOGIN_FAIL. A parse exception leaves data null and
             // is reported as LOGIN_FAIL just below.
             if (jsonData == null) {
               notifyStateChange(FlowLibConstants.LOGIN_FAIL, "数据解密错误");
               DLog.i("数据解密出错" + keepLoginResponse.data + "\t" + keepLoginResponse.msg);
               return;
             }
             data = new Gson().fromJson(jsonData, UserData.class);
           } catch (Exception e) {
             DLog.e("KeepLoginManager\t数据解析异常\t" + keepLoginResponse.code + "\t" + keepLoginResponse.msg, e);
           }
           if (data == null) {
             notifyStateChange(FlowLibConstants.LOGIN_FAIL, "数据解析异常");
             DLog.i("持续登录失败UserData数据为空" + keepLoginResponse.code + "\t" + keepLoginResponse.msg);
           } else {
             // Listeners hear of success before the new data is saved, so one that reads LocalData
             // inside its callback still sees the previous record; HeartBeatService restarts its
             // 60-second timer at this point.
             jsessionId = data.jsessionid;
             notifyStateChange(FlowLibConstants.LOGIN_SUCCESS, "持续登录成功");
             LocalData localData = LocalData.InstanceHolder.getInstance();
             DLog.i("持续登录成功" + data);
             localData.saveUserData(context, data, "keepLog");
           }
         }
      }
    } else {
      // A failed request status or a null response body are both reported as a network error.
      notifyStateChange(FlowLibConstants.LOGIN_FAIL, "网络错误");
      DLog.e("持续登录失败" + status.code + "\t" + status.msg, status.error);
    }

  }

  @Override
  public void onResponse(BaseStatus status, BaseResponse baseResponse) {
    handleKeepLoginResponse(status, (KeepLoginResponse)baseResponse);
  }
}
