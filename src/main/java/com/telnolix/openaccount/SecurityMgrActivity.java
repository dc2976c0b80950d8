/*
 * Manages the login password and the gesture lock for the account stored in AppConfig. Every
 * onResume reads the lock state for that account and updates the switch and the options layout.
 * "Modify password" opens ModifyPwdActivity. "Modify lock" first asks for the login password in a
 * dialog and checks it by sending a LoginRequest. SecurityMgrVerifyHandler gets the reply: on
 * failure it hides the progress and may toast, and on success it sends two refresh broadcasts,
 * opens LockPwdActivity through modifyPwdSuccess and finishes this screen.
 */
package com.telnolix.openaccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.net.LoginRequest;
import com.jalrovex.ui.SlideSwitch;

/**
 * 安全管理: the login password and the gesture lock of the logged-in account. Changing the gesture
 * first checks the login password with a login request.
 */
public class SecurityMgrActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The phone number from AppConfig. It serves as the key for the lock state and as the login
     * name for the check.
     */
    String account;
    /**
     * Visible only while the lock is on.
     */
    View securityOptionsLayout;
    private SlideSwitch lockSwitch;
    private ProgressDialog progressDialog;
    private Handler verifyHandler = new SecurityMgrVerifyHandler(this);
    /**
     * Kept so that only one password check runs at a time.
     */
    private LoginRequest verifyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_securitymgr);
        AppConfig.getInstance(this);
        account = AppConfig.getPhone();
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText("安全管理");
        View back = findViewById(R.id.header_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        findViewById(R.id.security_modify_pwd).setOnClickListener(this);
        findViewById(R.id.security_modify_lock).setOnClickListener(this);
        securityOptionsLayout = findViewById(R.id.security_lock_options);
        lockSwitch = (SlideSwitch) findViewById(R.id.security_lock_switch);
        lockSwitch.setOnSwitchChangedListener(new SecuritySwitchListener(this));
        progressDialog = AppUtils.createProgressDialog(this);
        // Makes sure the dialog starts hidden until verifyPassword shows it.
        progressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a lock state changed elsewhere is shown.
        refreshSecurityState();
    }

    final void refreshSecurityState() {
        // The lock state is read for this account only.
        boolean on = AppUtils.isLockEnabled(this, account);
        lockSwitch.setStatus(on);
        securityOptionsLayout.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.security_modify_pwd:
                Intent intent = new Intent(this, ModifyPwdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The mode is sent as an ordinal. Reordering ConfirmMode would change what
                // ModifyPwdActivity receives.
                intent.putExtra("Constants.MSG_TYPE", RegisterConfirmActivity.ConfirmMode.modifypwd.ordinal());
                intent.putExtra("REG_PHONE_NUM", account);
                startActivity(intent);
                break;
            case R.id.security_modify_lock:
                final EditText pwdInput = new EditText(this);
                // Masks the typed password.
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new AlertDialog.Builder(this).setTitle("请输入登录密码").setView(pwdInput)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                verifyPassword(pwdInput.getText().toString().trim());
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;
        }
    }

    private void verifyPassword(String pwd) {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_connected));
        } else if (verifyTask == null || !verifyTask.isAlive()) {
            progressDialog.show();
            AppConfig.getInstance(this);
            // A plain login request with the stored account. Its reply serves only as a yes or no
            // on the password.
            verifyTask = new LoginRequest(this, verifyHandler, AppConfig.getLoginUrl(), account, pwd);
            verifyTask.start();
        }
    }

    /**
     * The login password checked out: draw the new gesture.
     */
    final void modifyPwdSuccess() {
        Intent intent = new Intent(this, LockPwdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LOCK_TYPE", 1);
        startActivity(intent);
    }

    final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The name SecurityMgrVerifyHandler calls on both paths. It behaves the same as hideProgress.
     */
    final void dismissProgress() {
        hideProgress();
    }
}
