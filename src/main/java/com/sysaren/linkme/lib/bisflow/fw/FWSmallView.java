/*
 * Draggable small floating button, kept as one process-wide instance built on the application
 * context. Its background shows whether the VPN state equals VPN_STATE_RUNNING. Touch handling, in
 * onTouchEvent or in TouchListener attached to another view, records the press, moves the window
 * through WindowManager while dragging, and opens the big window when the finger lifts within 10
 * pixels of where it went down. register loads the state and subscribes to state and close
 * broadcasts. The close broadcast stops FWService, removes the window, stores a closed flag and
 * unsubscribes. setParams must supply the window layout params before any drag reaches
 * updatePosition.
 */
package com.sysaren.linkme.lib.bisflow.fw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.R;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.lang.reflect.Field;

public class FWSmallView extends LinearLayout {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FWSmallView instance = null;
    /**
     * 记录小悬浮窗的宽度
     */
    public int width;
    /**
     * 记录小悬浮窗的高度
     */
    public int height;
    /**
     * 记录系统状态栏的高度
     */
    private int statusBarHeight;
    /**
     * Inner view from the inflated layout; its background carries the pressed and enabled images.
     */
    final View smallWindowView;
    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;
    /**
     * Supplied through setParams; updatePosition writes x and y into this object and applies it
     * again.
     */
    private WindowManager.LayoutParams layoutParams;
    private CloseReceiver closeReceiver = new CloseReceiver();
    private StateReceiver stateReceiver = new StateReceiver();

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    float windowX;
    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    float windowY;
    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    float downRawX;
    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    float downRawY;
    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    float touchOffsetX;
    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    float touchOffsetY;
    /**
     * Null by default, in which case touches proceed without any notification.
     */
    ISmallViewMovingListener movingListener;
    /**
     * 当前免流状态
     */
    int vpnState = -1;
    /**
     * 用于注册广播接收器和打开大悬浮窗
     */
    private Context context;

    private FWSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        this.context = context;
        smallWindowView = findViewById(R.id.ll_small_window);
        // These are the layout's declared sizes, which are pixel values only when the layout gives
        // fixed dimensions rather than the match_parent or wrap_content constants.
        width = smallWindowView.getLayoutParams().width;
        height = smallWindowView.getLayoutParams().height;

    }

    public static FWSmallView getInstance(Context context) {
        if (instance == null) {
            synchronized (FWSmallView.class) {
                if (instance == null) {
                    // Because it is built from the application context, the instance never holds
                    // the caller's activity or service; later calls ignore their context argument.
                    instance = new FWSmallView(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置
     */
    final void updatePosition() {
        // Subtracting the touch offset keeps the point under the finger fixed: finger at raw (300,
        // 500) with a status bar of 60 and an offset of (40, 20) inside the view gives x 260, y
        // 420.
        layoutParams.x = (int) (windowX - touchOffsetX);
        layoutParams.y = (int) (windowY - touchOffsetY);
        windowManager.updateViewLayout(FWSmallView.this, layoutParams);
    }

    /**
     * 打开大悬浮窗
     */
    final void openBigWindow() {
        Lg.i("openBigWindow floatWindowSmallState->" + vpnState);
        // The big view receives the state cached at the last touch, and it is registered before
        // the small window is removed.
        FWWindowManager.getInstance().getBigView(context).updateState(vpnState);
        FWBigView.getInstance(context).register();
        FWWindowManager.getInstance().removeSmallWindow(context);
        TraceUtils.record(DataRecordType.Actions.FLOW_CLICK_FW_BT);
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    final int getStatusBarHeight() {
        // A value of 0 also means "not yet read", so the lookup runs once on success but is
        // retried on every call after a failure, which returns 0.
        if (statusBarHeight == 0) {
            try {
                // The height is read by reflection from the platform's internal dimension
                // resources; any failure is logged and leaves the height at 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resourceId = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                Lg.w(e);
            }
        }
        return statusBarHeight;
    }

    /**
     * register当做initial数据使用
     */
    public void register() {
        // This sets vpnState before the first touch; refreshBackground queries the state again on
        // its own.
        vpnState = ILibFlowContract.Factory.getInstance().getVpnState();
        refreshBackground();
        // Both receivers are registered on the application context, with the string from
        // BroadCastUtils passed as the permission required of senders.
        context.registerReceiver(closeReceiver, new IntentFilter("floatWindowCLose_linkme"), BroadCastUtils.receiverPermission(context), null);
        context.registerReceiver(stateReceiver, new IntentFilter("floatWindowFreeFlowState"), BroadCastUtils.receiverPermission(context), null);
    }

    public void refreshBackground() {
        // Reads the state fresh and does not update vpnState; any state other than
        // VPN_STATE_RUNNING, including -1, shows the disabled image.
        switch (ILibFlowContract.Factory.getInstance().getVpnState()) {
            case FlowLibConstants.VPN_STATE_RUNNING:
                smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_enabled_unpressed);
                break;
            default:
                smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_disabled_unpressed);
        }
    }

    public void unregister(Context context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each one is tried separately and a second call does no harm.
        try {
            context.unregisterReceiver(closeReceiver);
        } catch (IllegalArgumentException e) {
            Lg.e("IllegalArgumentException", e);
        }
        try {
            context.unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException e) {
            Lg.e("IllegalArgumentException", e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read again on every event so the pressed and unpressed images match the state at that
        // moment.
        vpnState = ILibFlowContract.Factory.getInstance().getVpnState();
        if (movingListener != null) {
            movingListener.svTouchListener();
        }
        // getAction is not masked, so pointer-down and pointer-up of extra fingers fall to
        // default, as does ACTION_CANCEL, which restores the unpressed image.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Lg.i("floatWindowPidonTouchEvent->" + Process.myPid());
                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                // The down and window coordinates start equal, and the window coordinates change
                // only on ACTION_MOVE, so UP compares the press point with the last move position.
                downRawX = event.getRawX();
                downRawY = event.getRawY() - getStatusBarHeight();
                windowX = event.getRawX();
                windowY = event.getRawY() - getStatusBarHeight();

                if (vpnState == FlowLibConstants.VPN_STATE_RUNNING) {
                    smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_enabled_pressed);
                } else {
                    smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_disabled_pressed);
                }
                break;
            // Example: press at (100, 200) and last move at (106, 193) give differences of 6 and
            // 7, both within 10, so this counts as a tap and the big window opens; a last move to
            // (100, 215) does not.
            case MotionEvent.ACTION_UP:
                // 如果手指离开屏幕时，点击了一下控件,默认tolerance为10,也就是误差
                if (downRawX == windowX && downRawY == windowY) {
                    openBigWindow();
                } else if (Math.abs(downRawX - windowX) <= 10 && Math.abs(downRawY - windowY) <= 10) {
                    openBigWindow();
                }

                // The unpressed image is restored after a tap too, using the state read at the
                // start of this event.
                if (vpnState == FlowLibConstants.VPN_STATE_RUNNING) {
                    smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_enabled_unpressed);
                } else {
                    smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_disabled_unpressed);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                windowX = event.getRawX();
                windowY = event.getRawY() - getStatusBarHeight();
                // Needs layoutParams from setParams; the window follows the finger on every move
                // event.
                updatePosition();

                if (vpnState == FlowLibConstants.VPN_STATE_RUNNING) {
                    smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_enabled_pressed);
                } else {
                    smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_disabled_pressed);
                }
                break;
            default:
                refreshBackground();
                break;
        }
        // Consuming every event keeps the gesture's MOVE and UP events coming to this view.
        return true;
    }

    public void setParams(WindowManager.LayoutParams wmParams) {
        // Keeps the caller's object itself, so updatePosition changes it in place.
        layoutParams = wmParams;
    }

    /***
     * @param   listener notified at the start of every touch event
     */
    public void setSvTouchListener(ISmallViewMovingListener listener) {
        this.movingListener = listener;
    }

    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Lg.i("FloatWindowSmallStateReceiver->" + intent.getAction());
            // refreshBackground reads the state itself; the vpnState logged here is the value
            // cached at the last touch or register.
            if (intent.getAction().equals("floatWindowFreeFlowState")) {
                Lg.i("floatWindowSmallState->" + vpnState);
                refreshBackground();
            }
        }
    }

    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Lg.i("FloatWindowSmallReceiver->" + intent.getAction());
            if (intent.getAction().equals("floatWindowCLose_linkme")) {
                Lg.i("close order pid->" + intent.getIntExtra("floatWindowPid", 0) + "\n" +
                        "broadcast pid->" + Process.myPid());
                // Stopping FWService cancels its three-second timer through onDestroy.
                context.stopService(new Intent(context, FWService.class));
                FWWindowManager.getInstance().removeSmallWindow(context);
                // The flag is stored under the same string as the broadcast action, in
                // FloatWindowPrefs' multi-process preferences.
                FloatWindowPrefs.saveBoolean(context, "floatWindowCLose_linkme", true);
                // Here context is the one passed to onReceive, not the view's stored application
                // context.
                unregister(context);
            }
        }
    }


    /**
     * Applies the same touch handling as onTouchEvent to another view, reading and writing the
     * given FWSmallView's fields, so drags and taps on that view work too.
     */
    static class TouchListener implements View.OnTouchListener {

        final FWSmallView floatWindow;

        TouchListener(FWSmallView floatWindow) {
            this.floatWindow = floatWindow;
        }

        @Override
        public boolean onTouch(View smallView, MotionEvent event) {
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

                    if (floatWindow.vpnState == FlowLibConstants.VPN_STATE_RUNNING) {
                        floatWindow.smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_enabled_pressed);
                    } else {
                        floatWindow.smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_disabled_pressed);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 如果手指离开屏幕时，点击了一下控件,默认tolerance为10,也就是误差
                    if (floatWindow.downRawX == floatWindow.windowX && floatWindow.downRawY == floatWindow.windowY) {
                        floatWindow.openBigWindow();
                    } else if (Math.abs(floatWindow.downRawX - floatWindow.windowX) <= 10 && Math.abs(floatWindow.downRawY - floatWindow.windowY) <= 10) {
                        floatWindow.openBigWindow();
                    }

                    if (floatWindow.vpnState == FlowLibConstants.VPN_STATE_RUNNING) {
                        floatWindow.smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_enabled_unpressed);
                    } else {
                        floatWindow.smallWindowView.setBackgroundResource(R.drawable.floatwindow_ic_free_flow_disabled_unpressed);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    floatWindow.windowX = event.getRawX();
                    floatWindow.windowY = event.getRawY() - floatWindow.getStatusBarHeight();
                    // Moves the floating window itself, whichever view received the touch.
                    floatWindow.updatePosition();

                    if (floatWindow.vpnState == FlowLibConstants.VPN_STATE_RUNNING) {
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

    public interface ISmallViewMovingListener {

        /**
         * Called with no arguments before each touch event is handled, so implementers learn only
         * that a touch happened, not its action or position.
         */
        void svTouchListener();
    }


}
