package com.sysaren.linkme.lib.bisflow.fw;

import android.os.Process;
import android.view.MotionEvent;
import android.view.View;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.R;

/**
 * Touch listener applying the same press, drag and tap handling as FWSmallView.onTouchEvent
 * through the view's package-private fields; the two must be changed together.
 */
class FWSmallView$1 implements View.OnTouchListener {

       final FWSmallView floatWindow;

    FWSmallView$1(FWSmallView floatWindow) {
        this.floatWindow = floatWindow;
    }

    @Override
    public boolean onTouch(View smallView, MotionEvent event) {
        // State is re-read first so the drawables match it and openBigWindow passes the current
        // value on.
        floatWindow.vpnState = ILibFlowContract.Factory.getInstance().getVpnState();
        if (floatWindow.movingListener != null) {
            floatWindow.movingListener.svTouchListener();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Lg.i("floatWindowPidonTouchEvent->" + Process.myPid());
                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                floatWindow.touchOffsetX = event.getX();
                floatWindow.touchOffsetY = event.getY();
                floatWindow.downRawX = event.getRawX();
                floatWindow.downRawY = event.getRawY() - floatWindow.getStatusBarHeight();
                floatWindow.windowX = event.getRawX();
                floatWindow.windowY = event.getRawY() - floatWindow.getStatusBarHeight();

                if (floatWindow.vpnState == 20009) {
                    floatWindow.smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_enabled_pressed);
                } else {
                    floatWindow.smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_disabled_pressed);
                }
                break;
            // Tap rule: at most 10 px on each axis between press and release opens the big window.
            case MotionEvent.ACTION_UP:
                // 如果手指离开屏幕时，点击了一下控件,默认tolerance为10,也就是误差
                if (floatWindow.downRawX == floatWindow.windowX && floatWindow.downRawY == floatWindow.windowY) {
                    floatWindow.openBigWindow();
                } else if (Math.abs(floatWindow.downRawX - floatWindow.windowX) <= 10 && Math.abs(floatWindow.downRawY - floatWindow.windowY) <= 10) {
                    floatWindow.openBigWindow();
                }

                if (floatWindow.vpnState == 20009) {
                    floatWindow.smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_enabled_unpressed);
                } else {
                    floatWindow.smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_disabled_unpressed);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                floatWindow.windowX = event.getRawX();
                floatWindow.windowY = event.getRawY() - floatWindow.getStatusBarHeight();
                // Needs setParams on the view beforehand, or the layout params are null.
                floatWindow.updatePosition();

                if (floatWindow.vpnState == 20009) {
                    floatWindow.smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_enabled_pressed);
                } else {
                    floatWindow.smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_disabled_pressed);
                }
                break;
            default:
                floatWindow.refreshBackground();
                break;
        }
        return true;
    }
}
