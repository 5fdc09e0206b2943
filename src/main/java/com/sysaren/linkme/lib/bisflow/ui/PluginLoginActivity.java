package com.sysaren.linkme.lib.bisflow.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.sysaren.linkme.lib.bisflow.R;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.ui.login.LoginPresenter;
import com.sysaren.linkme.lib.bisflow.ui.view.ILoginView;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Login screen driven by LoginPresenter, which reports back through the ILoginView methods below.
 * The switch picks the mode. When it is checked, only the phone number is sent through
 * presenter.login. When it is unchecked, the phone number and the verify code field text go to
 * loginWithVerifyCode.
 */
public class PluginLoginActivity extends Activity implements ILoginView {

    private EditText phoneInput;
    private EditText verifyCodeInput;
    private Button sendCodeButton;
    private Button loginButton;
    private Switch loginModeSwitch;

    private LinearLayout verifyCodeLayout;

    /**
     * The presenter and handler are created before any listener can fire. onSendVerifyCodeSuccess
     * posts to the handler from a timer thread, so the handler must already exist.
     */
    protected void initViews() {
        setContentView(R.layout.activity_plugin_login);
        phoneInput = findViewById(R.id.et_phone);
        verifyCodeInput = findViewById(R.id.et_verify_code);
        sendCodeButton = findViewById(R.id.btn_send_code);
        loginButton = findViewById(R.id.btn_login);
        loginModeSwitch = findViewById(R.id.sw_login_mode);
        verifyCodeLayout = findViewById(R.id.ll_verify_code);
        presenter = new LoginPresenter(this, this);
        handler = new CountdownHandler();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.i("onClick " + ((Button) v).getText());
                attemptLogin();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        loginModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This hides the verify code row in the same mode where attemptLogin never reads the
                // verify code field.
                if (isChecked) {
                    verifyCodeLayout.setVisibility(View.GONE);
                } else {
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private LoginPresenter presenter;
    private Handler handler;

    protected void initData() {
    }

    @Override
    public void loginFail(int code, String msg) {
        ToastUtils.toast(this, "登录失败 " + msg + "\t" + code);
    }

    @Override
    public void loginSuccess() {
        ToastUtils.toast(this, "登录成功");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    Timer countdownTimer;

    private int countdownSeconds = 10;

    /**
     * The handler is built on the main thread in onCreate, so the timer thread reaches the button
     * through it. Message SEND_MSG_TIME_TASK shows arg1 as the seconds left and disables the button. Message
     * SEND_MSG_TIME_OVER re-enables the button and stops the timer.
     */
    @SuppressLint("HandlerLeak")
    class CountdownHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == FlowLibConstants.SEND_MSG_TIME_TASK) {
                DLog.i("dispatchMessage " + msg.arg1);
                sendCodeButton.setText(String.valueOf(msg.arg1));
                sendCodeButton.setEnabled(false);
            } else if (msg.what == FlowLibConstants.SEND_MSG_TIME_OVER) {
                sendCodeButton.setText("重新获取");
                sendCodeButton.setEnabled(true);
                // Once the count reaches 0 the task keeps posting SEND_MSG_TIME_OVER every second until the
                // timer is cancelled here.
                countdownTimer.cancel();
                countdownTimer = null;
            }
        }
    }

    @Override
    public void onSendVerifyCodeSuccess() {
        ToastUtils.toast(this, "验证码发送成功");
        // The previous timer is cancelled so that two tasks never count down the same field.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownSeconds = 10;
        countdownTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    Message message = Message.obtain(handler, FlowLibConstants.SEND_MSG_TIME_TASK);
                    // This is a post-decrement. With a delay of 0 and a period of 1000 ms, the
                    // button shows 10, 9 … 1 from 0 s to 9 s, and the tick at 10 s sends SEND_MSG_TIME_OVER.
                    message.arg1 = countdownSeconds--;
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain(handler, FlowLibConstants.SEND_MSG_TIME_OVER);
                    handler.sendMessage(message);
                }
            }
        };
        countdownTimer.schedule(task, 0, 1000);
    }

    @Override
    public void onSendVerifyFail(int code, String msg) {
        ToastUtils.toast(this, "验证码发送失败 " + msg + "\t" + code);
    }

    private void sendVerifyCode() {
        // Reset errors.
        phoneInput.setError(null);
        String phoneText = phoneInput.getText().toString();
        // An empty or non-matching phone number sends nothing and shows no message.
        if (!TextUtils.isEmpty(phoneText) &&
                AppUtils.regexPhone(phoneText)) {
            presenter.sendVerifyCode(phoneText);
        }
    }

    private void attemptLogin() {
        // Reset errors.
        phoneInput.setError(null);
        String phoneText = phoneInput.getText().toString();
        DLog.i("attemptLogin " + phoneText);
        if (!TextUtils.isEmpty(phoneText)) {
            if (!AppUtils.regexPhone(phoneText)) {
                return;
            }
            if (loginModeSwitch.isChecked()) {
                presenter.login(phoneText);
            } else {
                loginWithVerifyCode(phoneText);
            }
        }
    }

    private void loginWithVerifyCode(String phone) {
        verifyCodeInput.setError(null);
        String verifyCode = verifyCodeInput.getText().toString();
        // Verify codes shorter than 4 characters are ignored without any feedback.
        if (!TextUtils.isEmpty(verifyCode) && isVerifyCodeValid(verifyCode)) {
            presenter.loginWithVerifyCode(phone, verifyCode);
        }
    }

    private boolean isVerifyCodeValid(String verifyCode) {
        return verifyCode.length() >= 4;
    }
}
