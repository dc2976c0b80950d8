/*
 * Login screen: the user enters a phone number and password, which onClick checks locally before
 * doLogin starts a LoginRequest that reports back through loginHandler. Only input that passes
 * every check is copied into the phone and password fields, and the request is built from those
 * fields. Other buttons open registration or password recovery. The eye icon switches the password
 * between masked and plain text. A broadcast with action "Constants.MSG_CLOSE" closes the screen.
 * The lock type read from the start intent is only passed on by openLockPwd.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.net.LoginRequest;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText passwordInput;

    private ImageView eyeIcon;
    private ProgressDialog progressDialog;

    /**
     * Current login request, kept so that another tap does not start a parallel request while this
     * one still reports running.
     */
    private LoginRequest loginTask;

    /**
     * True means the password is masked; it starts masked and the eye icon toggles it.
     */
    private boolean passwordHidden = true;
    String phone;
    private String password;

    private CloseReceiver closeReceiver = new CloseReceiver();

    /**
     * Defaults to 1 when the start intent has no "LOCK_TYPE" extra.
     */
    int lockType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        lockType = getIntent().getIntExtra("LOCK_TYPE", 1);
        initViews();
        // The receiver registered here is unregistered in onDestroy.
        registerCloseReceiver();
    }

    private void registerCloseReceiver() {
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("Constants.MSG_CLOSE");
        registerReceiver(closeReceiver, filter_dynamic);
    }

    private void initViews() {

        TextView headview = (TextView) findViewById(R.id.header_title);
        headview.setVisibility(View.VISIBLE);
        headview.setText(getString(R.string.login_title));
        headview = (TextView) findViewById(R.id.header_back);
        headview.setVisibility(View.VISIBLE);
        headview.setOnClickListener(this);

        phoneInput = (EditText) findViewById(R.id.reg_phone);
        passwordInput = (EditText) findViewById(R.id.reg_pwd);
        eyeIcon = (ImageView) findViewById(R.id.reg_pwdhint);
        eyeIcon.setOnClickListener(this);
        // Applies the starting masked state so that the icon and the text match passwordHidden
        // from the first frame.
        updatePasswordVisibility();
        findViewById(R.id.reg_go).setOnClickListener(this);
        findViewById(R.id.logon_reg).setOnClickListener(this);

        progressDialog = AppUtils.createProgressDialog(this);
        // Dismissed right away so the dialog starts hidden; showProgress and hideProgress then
        // toggle it.
        progressDialog.dismiss();
        findViewById(R.id.login_forgetpwd).setOnClickListener(this);
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, before the view is dispatched.
        AppUtils.hideKeyboard(this, view);
        Intent targetIntent = null;
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.reg_pwdhint:
                this.passwordHidden = !passwordHidden;
                updatePasswordVisibility();
                break;
            case R.id.logon_reg:
                openRegister();
                break;
            case R.id.reg_go:
                // The phone number is checked untrimmed. The password is trimmed, so its 6 to 15
                // limit counts characters without outer spaces; for example, " abc123 " passes as
                // six characters.
                String phone = phoneInput.getText().toString();
                if (!AppUtils.isValidMobile(phone)) {
                    showToast(getString(R.string.reg_phone_error));
                    return;
                }
                String password = passwordInput.getText().toString().trim();
                // Chinese characters get their own message before the length check runs.
                if (AppUtils.containsChinese(password)) {
                    this.showToast("密码中不能有中文");
                    break;
                }
                if (password.length() < 6 || password.length() > 15) {
                    showToast(getString(R.string.reg_pwd_error));
                    break;
                }
                if (!AppUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.network_not_connected));
                    return;
                }
                // Only input that passed every check reaches the fields that doLogin builds the
                // request from.
                this.phone = phone;
                this.password = password;
                doLogin();
                break;
            case R.id.login_forgetpwd:
                targetIntent = new Intent(this, ForgotPasswordActivity.class);
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(targetIntent);
                break;
            default:
                break;
        }
    }

    private void updatePasswordVisibility() {
        if (this.passwordHidden) {
            eyeIcon.setImageResource(R.drawable.reg_eye_close);
            passwordInput.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        } else {
            eyeIcon.setImageResource(R.drawable.reg_eye_open);
            passwordInput
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
        }
        // Puts the cursor back at the end of the text after the display switch.
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    /**
     * LoginHandler holds this activity and receives the request's results; it exists from
     * construction, so it is ready before any login.
     */
    private Handler loginHandler = new LoginHandler(this);

    private void doLogin() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_connected));
        } else {
            // A new request is made only when none exists or the last one no longer reports
            // running; if that old one is still alive, it is interrupted and dropped first.
            if (loginTask == null || !loginTask.isRunning()) {
                if (loginTask != null && loginTask.isAlive()) {
                    loginTask.interrupt();
                    loginTask = null;
                }
                // getInstance is called with this context before the static getLoginUrl is read.
                AppConfig.getInstance(this);
                String actionUrl = AppConfig.getLoginUrl();
                // Progress shows before the request starts; hiding it is left to hideProgress,
                // which other classes in the package can call.
                showProgress();
                loginTask = new LoginRequest(this, loginHandler, actionUrl, phone, password);
                loginTask.start();
            }
        }

    }

    private void openRegister() {
        Intent i = new Intent(this, RegisterActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (closeReceiver != null) {
                this.unregisterReceiver(closeReceiver);
            }
        } catch (Exception e) {
            Log.e("LoginActivity", e.toString());
        }
    }

    final class CloseReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("Constants.MSG_CLOSE")) {
                finish();
            }
        }
    }

    final void openLockPwd() {
        Intent targetIntent = new Intent(this, LockPwdActivity.class);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Forwards the lock type that this screen was started with.
        targetIntent.putExtra("LOCK_TYPE", lockType);
        startActivity(targetIntent);
    }
}
