/*
 * Password screen that either changes the password of a logged-in user, asking for the old
 * password too, or sets a new password in the other confirm modes. The invite code, confirm mode
 * and phone number come from the start intent, or from the saved state after recreation. They
 * decide which fields show and which URL the request goes to. submit validates the input, stores
 * it in newPassword and oldPassword, and starts a ResetPasswordRequest that reports to
 * modifyHandler. On success the stored auth is cleared, a password-changed broadcast that
 * MainActivity listens for is sent within this app, and the screen closes.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.net.ResetPasswordRequest;

import java.util.regex.Pattern;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText newPwdInput;
    private EditText oldPwdInput;
    
    private ProgressDialog progressDialog;
    /**
     * Both flags start false, so both eye icons begin in the open state.
     */
    private boolean newPwdHidden = false;
    private boolean oldPwdHidden = false;
   
    private String newPassword;
    private String oldPassword;
    private ImageView newPwdEyeIcon;
    private ImageView oldPwdEyeIcon;
    private ResetPasswordRequest modifyTask;
    private String inviteCode;
    /**
     * Decides whether the old-password field shows and which URL the request uses.
     */
    private RegisterConfirmActivity.ConfirmMode confirmType;
    private String phoneNumber;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);
        // Wrapping the saved bundle in a new Intent lets both start paths go through readIntent.
        readIntent(savedInstanceState == null ? getIntent() : new Intent().putExtras(savedInstanceState));
        initViews();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated screen reads the extras back from here, as readIntent removed them.
        outState.putString("REG_USER_YQM", inviteCode);
        // The mode is stored as its ordinal, so fromValue in readIntent must accept ordinals for
        // the mode to survive recreation.
        outState.putInt("Constants.MSG_TYPE", confirmType.ordinal());
        outState.putString("REG_PHONE_NUM", phoneNumber);
    }
    
    private void readIntent(Intent intent) {
        if (intent != null) {
            inviteCode = intent
                    .getStringExtra("REG_USER_YQM");
            // A missing extra gives fromValue(0).
            confirmType = RegisterConfirmActivity.ConfirmMode.fromValue(intent.getIntExtra("Constants.MSG_TYPE", 0));
            phoneNumber = intent
                    .getStringExtra("REG_PHONE_NUM");
            intent.removeExtra("REG_PHONE_NUM");
            intent.removeExtra("Constants.MSG_TYPE");
            intent.removeExtra("REG_USER_YQM");
        }
    }
    
    private void initViews() {
        TextView headview = (TextView) findViewById(R.id.header_title);
        headview.setVisibility(View.VISIBLE);
        headview.setText(getString(R.string.settings_modifypwd));
        headview = (TextView) findViewById(R.id.header_back);
        headview.setVisibility(View.VISIBLE);
        headview.setOnClickListener(this);
        
        newPwdInput = (EditText) findViewById(R.id.reg_pwd);
        findViewById(R.id.confirm).setOnClickListener(this);
        progressDialog = AppUtils.createProgressDialog(this);
        // Dismissed right away so the dialog starts hidden until showProgress.
        progressDialog.dismiss();
        this.newPwdEyeIcon = (ImageView) findViewById(R.id.reg_pwdhint);
        this.newPwdEyeIcon.setOnClickListener(this);
        // the old password is only asked for when changing it while logged in
        if (confirmType == RegisterConfirmActivity.ConfirmMode.modifypwd) {
            findViewById(R.id.oldpwdlayout).setVisibility(View.VISIBLE);
            // oldPwdInput and oldPwdEyeIcon are set only in this mode; the old-password click case
            // and the old-password read in submit also run only in this mode.
            this.oldPwdInput = (EditText) findViewById(R.id.reg_pwdold);
            oldPwdEyeIcon = (ImageView) findViewById(R.id.reg_pwdoldhint);
            oldPwdEyeIcon.setOnClickListener(this);
            // The new-password hint is replaced to tell this field apart from the old-password
            // one.
            this.newPwdInput.setHint(getString(R.string.reg_pwd_new));
            updateOldPwdEye();
        } else {
            findViewById(R.id.oldpwdlayout).setVisibility(View.GONE);
        }
        
        updateNewPwdEye();
    }
    
    private void showProgress() {
        if (this.progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    
    final void hideProgress() {
        if (this.progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reg_pwdhint:
                // Each toggle flips the flag, swaps between masked and plain text, and keeps the
                // cursor at the end; updateNewPwdEye then makes the icon follow.
                if (newPwdHidden) {
                    newPwdHidden = false;
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdInput.setSelection(newPwdInput.getText().toString().length());
                } else {
                    newPwdHidden = true;
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdInput.setSelection(newPwdInput.getText().toString().length());
                }
                this.updateNewPwdEye();
                newPwdInput.setSelection(newPwdInput.getText().toString().length());
                break;
            case R.id.reg_pwdoldhint:
                if (oldPwdHidden) {
                    oldPwdHidden = false;
                    oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    oldPwdInput.setSelection(oldPwdInput.getText().toString().length());
                } else {
                    oldPwdHidden = true;
                    oldPwdInput.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    oldPwdInput.setSelection(oldPwdInput.getText().toString().length());
                }
                this.updateOldPwdEye();
                oldPwdInput.setSelection(oldPwdInput.getText().toString().length());
                break;
            case R.id.confirm:
                this.submit();
                break;
            case R.id.header_back:
                finish();
                break;
        }
    }
    
    private void updateNewPwdEye() {
        if (newPwdHidden) {
            newPwdEyeIcon.setImageResource(R.drawable.reg_eye_close);
        } else {
            newPwdEyeIcon.setImageResource(R.drawable.reg_eye_open);
        }
    }
    
    private void updateOldPwdEye() {
        if (oldPwdHidden) {
            oldPwdEyeIcon.setImageResource(R.drawable.reg_eye_close);
        } else {
            oldPwdEyeIcon.setImageResource(R.drawable.reg_eye_open);
        }
    }
    
    private void submit() {
        String password = newPwdInput.getText().toString().trim();
        // The Chinese check runs first so that such input gets its own message instead of the
        // general one.
        if (AppUtils.containsChinese(password)) {
            this.showToast("密码中不能有中文");
            return;
        }
        // 6 to 15 word characters with at least one digit and one letter
        boolean pwdValid = Pattern.matches("^\\w{6,15}$", password)
                && password.matches(".*[0-9].*")
                && password.matches(".*[a-zA-Z].*");
        
        // For example, "abc123" passes; "abcdef" fails for lack of a digit; "abc12" is too short;
        // "abc-123" fails because "-" is not a word character.
        if (!pwdValid) {
            showToast(getString(R.string.reg_pwd_error));
            return;
        }
        
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_connected));
            return;
        }
        this.newPassword = password;
        // The old password is only checked for Chinese characters and a length of 6 to 15, not for
        // digits or letters.
        if (confirmType == RegisterConfirmActivity.ConfirmMode.modifypwd) {
            oldPassword = oldPwdInput.getText().toString()
                    .trim();
            if (AppUtils.containsChinese(oldPassword)) {
                this.showToast("密码中不能有中文");
                return;
            }
            if (oldPassword.length() < 6
                    || oldPassword.length() > 15) {
                showToast(this.getString(R.string.reg_pwd_error));
                return;
            }
        }
        // While a request still reports running, startModifyTask does nothing and the progress
        // simply stays up.
        this.showProgress();
        this.startModifyTask();
    }
    
    /**
     * ModifyPwdHandler holds this activity in order to receive the request's results.
     */
    private Handler modifyHandler = new ModifyPwdHandler(this);

    final void onModifySuccess() {
        AppConfig.getInstance(this);
        // getInstance is called with this context before the static clearAuth call.
        AppConfig.clearAuth();
        Intent intent = new Intent("Constants.MSG_TYPE_PWD_MODIFY_SUCS");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
        finish();
    }
    
    private void startModifyTask() {
        // A request is made only when none exists or the last one no longer reports running; an
        // alive one is interrupted, and the reference is always dropped before the new request.
        if (modifyTask == null || !this.modifyTask.isRunning()) {
            if (modifyTask != null && modifyTask.isAlive()) {
                modifyTask.interrupt();
            }
            modifyTask = null;
            String actionUrl;
            // Only forgotpwdnotlogin uses the reset URL; every other mode, modifypwd included,
            // uses the modify-user-info URL.
            if (confirmType == RegisterConfirmActivity.ConfirmMode.forgotpwdnotlogin) {
                AppConfig.getInstance(this);
                actionUrl = AppConfig.getResetPwdUrl();
            } else {
                AppConfig.getInstance(this);
                actionUrl = AppConfig.getModifyUserInfoUrl();
            }
            // oldPassword keeps its last value, null on a fresh screen, unless submit set it in
            // modifypwd mode.
            modifyTask = new ResetPasswordRequest(this, modifyHandler, actionUrl, inviteCode, newPassword, oldPassword, confirmType, phoneNumber);
            modifyTask.start();
        }
        
    }
}
