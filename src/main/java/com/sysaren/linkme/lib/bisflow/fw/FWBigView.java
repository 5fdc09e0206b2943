/*
 * Shows the expanded floating panel as one shared view, built from the application context, and
 * keeps its status text in step with broadcasts. FWWindowManager adds it to the screen and reads
 * containerWidth and containerHeight to size and centre it. Each close path removes it through the
 * manager and then calls getSmallView(...).register(), which re-adds the small window if it is
 * absent. register() must be called to receive state broadcasts, and the receivers are dropped
 * again when the window stops being visible.
 */
package com.sysaren.linkme.lib.bisflow.fw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.R;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;

public class FWBigView extends LinearLayout {

  /** 单例 */
  private static volatile FWBigView instance;
  /** 上下文 */
  private Context context;
  /** 父容器 */
  private View container;
  /** 父容器宽度 */
  public int containerWidth;
  /** 父容器高度 */
  public int containerHeight;
  /** 控件 */
  private View bigWindowLayout;
  private TextView freeFlowStateText;
  private ImageView cancelIcon;
  private TextView accessWifiText;
  private TextView hintText;
  /** broadcast */
  private FreeFlowStateReceiver freeFlowReceiver = new FreeFlowStateReceiver();
  /** 广播是否注册 */
  private boolean registered = false;
  /** 状态 */
  private int state;

  private CloseDialogReceiver closeDialogReceiver;

  private FWBigView(Context context) {
    super(context);
    this.context = context;
    try {
      initViews();
      setClickListeners();
    } catch (Exception e) {
      Lg.e(e);
    }
  }

  public static FWBigView getInstance(Context context) {
    if (instance == null) {
      synchronized (FWBigView.class) {
        if (instance == null) {
          // The application context is stored instead of the caller's, so the cached view can
          // outlive the Activity that first asked for it; later calls ignore their context
          // argument.
          instance = new FWBigView(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  private void initViews() {
    LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
    container = findViewById(R.id.rl_container);
    // These are the sizes declared on the container in the layout, read before any measuring;
    // FWWindowManager uses them for the window size and its centring.
    containerWidth = container.getLayoutParams().width;
    containerHeight = container.getLayoutParams().height;

    bigWindowLayout = findViewById(R.id.big_window_layout);
    accessWifiText = findViewById(R.id.tv_floatwindow_access_wifi);
    hintText = findViewById(R.id.tv_hint_fw);
    cancelIcon = findViewById(R.id.iv_floatwindow_cancel);
    freeFlowStateText = findViewById(R.id.tv_floatwindow_free_flow_state);
  }

  private void setClickListeners() {
    accessWifiText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // A click within 5000 ms of the last recorded one, in either direction, only swaps
            // back to the small window. lastClickTime is stamped only on the other branch, so
            // after a click at t=0 a click at t=3000 is throttled and one at t=6000 navigates
            // again.
            long thisClickTime = System.currentTimeMillis();
            if (Math.abs(FWWindowManager.getInstance().getLastClickTime() - thisClickTime)
                <= 5000) {
              FWWindowManager.getInstance().removeBigWindow(context);
              FWWindowManager.getInstance().getSmallView(context).register();
              Lg.i("===多次点击===");
            } else {
              try {
                // 跳转到activity
                Class mainClass = Class.forName("com.sysaren.linkme.app.main.MainActivity");
                Intent intent = new Intent(context, mainClass);
                Bundle bundle = new Bundle();
                bundle.putString("small-query", "paxklinkme://open?page=flow");
                intent.putExtras(bundle);
                intent.setData(
                    Uri.parse("paxklinkme://open?page=flow"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FWBigView.this.getContext().startActivity(intent);

                FWWindowManager.getInstance().removeBigWindow(context);
                FWWindowManager.getInstance().getSmallView(context).register();
              } catch (ClassNotFoundException e) {
                Lg.e("ClassNotFoundException", e);
              } finally {
                FWWindowManager.getInstance().setLastClickTime(thisClickTime);
              }
            }
          }
        });

    cancelIcon.setOnClickListener(
        new OnClickListener() {

          @Override
          public void onClick(View v) {
            FWWindowManager.getInstance().removeBigWindow(context);
            FWWindowManager.getInstance().getSmallView(context).register();
          }
        });

    // Any touch on the container, including the first down event, closes the big window and shows
    // the small one, and the event is consumed.
    container.setOnTouchListener(
        new OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            FWWindowManager.getInstance().removeBigWindow(context);
            FWWindowManager.getInstance().getSmallView(context).register();
            return true;
          }
        });
    bigWindowLayout.setOnTouchListener(
        new OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return true;
          }
        });

    hintText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Unlike the other close paths, this one does not bring back the small window; it
            // closes the floating window through the library contract and then records the hint
            // flag.
            FWWindowManager.getInstance().removeBigWindow(context);
            ILibFlowContract.Factory.getInstance().closeFloatingWindow(context);
            ILibFlowContract.Factory.getInstance().setIsHintFw(true);
          }
        });
  }

  /**
   * Each call creates a new close-dialog receiver and registers both receivers again. The state
   * receiver only accepts broadcasts from senders that hold the permission BroadCastUtils
   * supplies.
   */
  public void register() {
    closeDialogReceiver = new CloseDialogReceiver();
    context.registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    context.registerReceiver(freeFlowReceiver, new IntentFilter("floatWindowFreeFlowState"), BroadCastUtils.receiverPermission(context), null);
  }

  void updateState(int state) {
    if (this.state != state) {
      Lg.i("fw big update state form " + this.state + " to " + state);
    }
    this.state = state;
    switch (state) {
      // 已开启状态
      case FlowLibConstants.VPN_STATE_RUNNING:
        hintText.setVisibility(GONE);
        if (freeFlowStateText != null) {
          freeFlowStateText.setText("已开启");
        }
        break;
      default:
        hintText.setVisibility(VISIBLE);
        if (freeFlowStateText != null) {
          freeFlowStateText.setText("已关闭");
        }
        break;
    }
  }

  public void unregister() {
    // Each receiver is unregistered in its own try, so one that was never registered, which throws
    // IllegalArgumentException, does not stop the other from being removed.
    try {
      context.unregisterReceiver(freeFlowReceiver);
    } catch (IllegalArgumentException e) {
      Lg.e("IllegalArgumentException", e);
    }
    try {
      context.unregisterReceiver(closeDialogReceiver);
    } catch (IllegalArgumentException e) {
      Lg.e("IllegalArgumentException", e);
    }
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    Lg.i("visibility code->" + visibility);
    // Any value other than VISIBLE, such as removal from the window manager, drops both receivers,
    // so broadcasts stop reaching the panel while it is off screen.
    if (visibility != View.VISIBLE) {
      unregister();
    }
    super.onWindowVisibilityChanged(visibility);
  }

  private class FreeFlowStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Lg.i("floatWindowBigReceiver->" + intent.getAction());
      if (intent.getAction().equals("floatWindowFreeFlowState")) {
        // A missing value extra reads as 0 and then goes through updateState like any other value.
        updateState(intent.getIntExtra("floatWindowFreeFlowStateValue", 0));
      }

    }
  }

  private class CloseDialogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The system sends this broadcast when transient dialogs should close, for example when the
      // home key is pressed; the panel then collapses to the small window.
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        FWWindowManager.getInstance().removeBigWindow(context);
        FWWindowManager.getInstance().getSmallView(context).register();
      }
    }
  }
}
