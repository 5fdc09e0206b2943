/*
 * Sends a heartbeat request every 60 seconds while the user is logged in and updates the shared
 * login state from the server's answer. It subscribes to KeepLoginManager when first created. Each
 * LOGIN_SUCCESS notification, including the one its own successful heartbeat raises, restarts the
 * timer with a 60-second delay. An expired session hands over to keepLogin, and a login on another
 * device clears the stored user data and stops the service. setContext must be called before the
 * first beat, because sending reads user data through that context.
 */
package com.sysaren.linkme.lib.bisflow.manager.user;

import android.content.Context;
import android.os.SystemClock;

import com.sysaren.linkme.lib.bisflow.bean.UserData;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.data.user.LocalData;
import com.sysaren.linkme.lib.bisflow.manager.executor.TaskExecutor;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseStatus;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.user.HeartBeatRequest;
import com.sysaren.linkme.lib.bisflow.net.user.HeartBeatResponse;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.util.Timer;
import java.util.TimerTask;

public class HeartBeatService implements KeepLoginManager.KeepLoginListener, IRequestCallBack {
  private volatile static HeartBeatService instance;
  private Timer timer;
  private long lastSuccessTime;
  private long nextAllowedTime;
  private Context context;

  public static synchronized HeartBeatService getInstance() {
    if(instance==null){
      synchronized (HeartBeatService.class){
        if(instance==null){
          instance=new HeartBeatService();
        }
      }
    }
    return instance;
  }
  private HeartBeatService() {
    DLog.i("HeartBeatService Create");
    KeepLoginManager.getInstance().addListener(this);
  }

  private void scheduleHeartBeat(long time) {
    // Cancelling first keeps at most one timer running; the first beat comes after time ms, then
    // one every 60000 ms.
    cancelTimer();
    DLog.i("scheduleHeartBeat waitTime " + time);
    timer = new Timer();
    timer.scheduleAtFixedRate(
        new TimerTask() {
          @Override
          public void run() {
            DLog.d("send heart beat");
            sendHeartBeat(context);
          }
        },
        time,
        // 每分钟发送一次心跳
        60000L);
  }

  private void sendHeartBeat(final Context context) {
    LocalData localData = LocalData.InstanceHolder.getInstance();
    UserData data = localData.getUserData(context);
    // Without stored user data this beat is skipped, but the timer keeps running.
    if (data == null) {
      DLog.i("UserData is Null ");
    } else {
      HeartBeatRequest request = new HeartBeatRequest(this);
      // The request reports back to this object through onResponse.
      request.token = data.jsessionid;
      request.userId = AppUtils.getTDDeviceId(context);
      TaskExecutor.getInstance().execute(request);
    }
  }

  private void cancelTimer() {
    DLog.d("cancel heart beat");
    if (timer != null) {
      timer.purge();
      timer.cancel();
      timer = null;
    }
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void handleHeartBeatResponse(
      BaseStatus status, HeartBeatResponse heartBeatResponse) {
    DLog.i("onResponse : " + status + "\t" + heartBeatResponse);
    if (status.isSuccess() && heartBeatResponse != null) {
      // Success goes through setLoginState, which also notifies this service, so the schedule
      // restarts 60 s from now. A failed status or any code other than 200, 602 and 607 changes
      // nothing.
      if (200 == heartBeatResponse.code) {
        DLog.i("heart beat success");
        // 请求成功能明bisflow状态为ok
        KeepLoginManager.getInstance()
            .setLoginState(FlowLibConstants.LOGIN_SUCCESS, "心跳成功");
        /**
         * 记录返回时间，用来提前判定是否需要主动放弃发起心跳请求
         */
        lastSuccessTime = SystemClock.elapsedRealtime();
      } else if (602 == heartBeatResponse.code) {
        DLog.i("jsessionid expired, do persist login");
        KeepLoginManager.getInstance()
            .setLoginState(FlowLibConstants.LOGIN_JSESSIONID_EXPIRED, "jsessionid 过期");
        KeepLoginManager.getInstance().keepLogin();
      } else if (607 == heartBeatResponse.code) {
        DLog.i("Login on other device, do persist login");
        LocalData localData = LocalData.InstanceHolder.getInstance();
        // Saving null clears the stored user; stop then cancels the timer and unsubscribes, so
        // later successes no longer restart it.
        localData.saveUserData(context, null, "");
        LocalData.InstanceHolder.getInstance().saveRegisterReason(context, "Login on Other Device");
        KeepLoginManager.getInstance()
                .setLoginState(FlowLibConstants.LOGIN_OTHER_DEVICE, "heartBeat fail");
        stop();
      }
    }
  }

  public void onAppFront() {
    DLog.d("app on front, schedule heart beat");
    long delay = 0L;
    // With no timer yet, beats start at once. Otherwise a call within 180000 ms after
    // nextAllowedTime returns early. A last success 20 s ago gives a delay of 40000 and moves
    // nextAllowedTime 40 s ahead.
    if (timer != null) {
      if ((SystemClock.elapsedRealtime() - nextAllowedTime) < 180000L) {
        DLog.i("don't send heart beat too frequeently");
        return;
      }
      long sinceLastSuccess = SystemClock.elapsedRealtime() - lastSuccessTime;
      if (sinceLastSuccess > 60000) {
        delay = 0L;
      } else {
        delay = 60000L - sinceLastSuccess;
      }
      nextAllowedTime = SystemClock.elapsedRealtime() + delay;
    }
    scheduleHeartBeat(delay);
  }

  public void stop() {
    cancelTimer();
    KeepLoginManager.getInstance().removeListener(this);
  }

  @Override
  public void onLoginStateChange(int code, String message) {
    DLog.i("onLoginStateChange" + code + "\t" + message);
    if (code == FlowLibConstants.LOGIN_SUCCESS) {
      scheduleHeartBeat(60 * 1000L);
    }
  }

  @Override
  public void onResponse(BaseStatus status, BaseResponse baseResponse) {
    handleHeartBeatResponse(status, (HeartBeatResponse)baseResponse);
  }
}
