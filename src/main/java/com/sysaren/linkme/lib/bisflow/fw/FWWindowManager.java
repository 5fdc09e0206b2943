/*
 * Owns at most one small and one big floating window and their layout parameters, adding them to
 * and removing them from the system WindowManager. getSmallView and getBigView show their window
 * before returning it, and the remove methods take it off screen and clear the reference so the
 * next get re-adds it. The parameters are built on first show and reused. lastClickTime is shared
 * state that FWBigView uses to throttle repeated clicks.
 */
package com.sysaren.linkme.lib.bisflow.fw;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

public class FWWindowManager {

  /** 小悬浮窗View的参数 */
  private LayoutParams smallParams;
  /** 大悬浮窗View的参数 */
  private LayoutParams bigParams;
  /** 小悬浮窗View的实例 */
  private FWSmallView smallView;
  /** 大悬浮窗View的实例 */
  private FWBigView bigView;
  private long lastClickTime;
  private boolean enabled = true;

  private static class SingletonHolder {
    private static final FWWindowManager INSTANCE = new FWWindowManager();
  }

  private FWWindowManager() {}

  public static FWWindowManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Does nothing while the small window is already held, so repeated getSmallView calls never add
   * it twice.
   */
  private void showSmallWindow(final Context context) {
    Lg.i("floatWindowPidcreateSmallWindow->" + android.os.Process.myPid());
    WindowManager windowManager = getWindowManager(context);
    int screenWidth = windowManager.getDefaultDisplay().getWidth();
    int screenHeight = windowManager.getDefaultDisplay().getHeight();
    if (smallView == null) {
      smallView = FWSmallView.getInstance(context);
      if (smallParams == null) {
        smallParams = new LayoutParams();

        // TYPE_SYSTEM_ALERT needs the overlay permission; NOT_TOUCH_MODAL together with
        // NOT_FOCUSABLE sends touches outside the window and all key events to the windows behind
        // it.
        smallParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        smallParams.format = PixelFormat.RGBA_8888;
        smallParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        smallParams.gravity = Gravity.LEFT | Gravity.TOP;
        smallParams.width = FWSmallView.getInstance(context).width;
        smallParams.height = FWSmallView.getInstance(context).height;
        // With LEFT|TOP gravity these put the window at the right edge and half the screen height,
        // e.g. x=1080 and y=960 on a 1080x1920 screen.
        smallParams.x = screenWidth;
        smallParams.y = screenHeight / 2;
      }
      smallView.setParams(smallParams);
      // A show event is traced each time the window is actually added.
      windowManager.addView(smallView, smallParams);
      TraceUtils.recordMultiKeyValue(
          DataRecordType.Actions.FLOW_CLICK_FW_SHOW, "msg", "show");
    }
  }

  private void hideSmallWindow(Context context) {
    if (smallView != null) {
      WindowManager windowManager = getWindowManager(context);
      // Clearing the field is what lets the next getSmallView add the window again.
      windowManager.removeView(smallView);
      smallView = null;
    }
  }

  private void showBigWindow(final Context context) {
    WindowManager windowManager = getWindowManager(context);
    int screenWidth = windowManager.getDefaultDisplay().getWidth();
    int screenHeight = windowManager.getDefaultDisplay().getHeight();
    if (bigView == null) {
      bigView = FWBigView.getInstance(context);
      if (bigParams == null) {
        bigParams = new LayoutParams();
        // Centres the panel: on a 1080x1920 screen with an 800x600 container, x=140 and y=660.
        // These values come from the screen size at first show and are kept for every later show.
        bigParams.x = screenWidth / 2 - FWBigView.getInstance(context).containerWidth / 2;
        bigParams.y = screenHeight / 2 - FWBigView.getInstance(context).containerHeight / 2;
        bigParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        bigParams.format = PixelFormat.RGBA_8888;
        bigParams.gravity = Gravity.LEFT | Gravity.TOP;
        bigParams.width = FWBigView.getInstance(context).containerWidth;
        bigParams.height = FWBigView.getInstance(context).containerHeight;
      }
      // The big window sets no NOT_FOCUSABLE flag, so with these calls it takes key focus; the
      // listener then collapses to the small window on any key event, such as back, and consumes
      // it.
      bigView.setFocusable(true);
      bigView.setFocusableInTouchMode(true);
      bigView.setOnKeyListener(
          new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
              FWWindowManager.getInstance().removeBigWindow(context);
              FWWindowManager.getInstance().getSmallView(context).register();
              return true;
            }
          });
      windowManager.addView(bigView, bigParams);
    }
  }

  private void hideBigWindow(Context context) {
    if (bigView != null) {
      WindowManager windowManager = getWindowManager(context);
      windowManager.removeView(bigView);
      bigView = null;
    }
  }

  private WindowManager getWindowManager(Context context) {
    return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  public FWSmallView getSmallView(Context context) {
    showSmallWindow(context);
    return smallView;
  }

  public void setLastClickTime(long time) {
    lastClickTime = time;
  }

  public long getLastClickTime() {
    return lastClickTime;
  }

  public void removeSmallWindow(Context context) {
    hideSmallWindow(context);
  }

  public FWBigView getBigView(Context context) {
    showBigWindow(context);
    return bigView;
  }

  /**
   * True when either window is held and its view is marked visible.
   */
  public boolean isShowing() {
    return (smallView != null && smallView.getVisibility() == View.VISIBLE)
        || (bigView != null && bigView.getVisibility() == View.VISIBLE);
  }

  public void removeBigWindow(Context context) {
    hideBigWindow(context);
  }

  public boolean isEnabled() {
    return enabled;
  }
}
