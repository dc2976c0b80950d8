/*
 * Asks the server to send an SMS code for a password reset, then hands over to the confirm screen.
 * A tap on the submit button trims the phone number and checks it with AppUtils. It then checks
 * the network and starts a SendCodeRequest, unless one is still alive. ForgotPasswordHandler
 * receives the reply. On success, onRequestSuccess passes the stored phone and the confirm mode to
 * RegisterConfirmActivity and closes this screen.
 */
package com.telnolix.openaccount;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.net.SendCodeRequest;

/**
 * Password reset without login: the phone of the account gets an SMS code, then the confirm screen
 * checks it in the forgotpwdnotlogin mode.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private ProgressDialog progressDialog;
    /**
     * This handler receives the reply of SendCodeRequest.
     */
    private Handler handler = new ForgotPasswordHandler(this);
    /**
     * Kept so that a tap while the request is still alive starts nothing.
     */
    private SendCodeRequest sendTask;
    /**
     * Captured when the request starts, so later edits to the input do not change the number
     * passed on.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpwd);
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setVisibility(View.VISIBLE);
        title.setText(RegisterConfirmActivity.ConfirmMode.forgotpwdnotlogin.getLabel());
        View back = findViewById(R.id.header_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.reg_phone);
        findViewById(R.id.reg_go).setOnClickListener(this);
        progressDialog = AppUtils.createProgressDialog(this);
        // Makes sure the dialog starts hidden, whatever state createProgressDialog leaves it in.
        progressDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Back is handled first. Every other click is treated as the submit button.
        if (view.getId() == R.id.header_back) {
            finish();
            return;
        }
        String mobile = phoneInput.getText().toString().trim();
        if (!AppUtils.isValidMobile(mobile)) {
            showToast(getString(R.string.reg_phone_error));
        } else if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_connected));
        } else if (sendTask == null || !sendTask.isAlive()) {
            phone = mobile;
            if (!progressDialog.isShowing()) progressDialog.show();
            AppConfig.getInstance(this);
            sendTask = new SendCodeRequest(this, handler, AppConfig.getResetPwdUrl(), phone, null, true);
            sendTask.start();
        }
    }

    final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The code is on its way: the confirm screen starts its countdown at once.
     */
    final void onRequestSuccess() {
        Intent intent = new Intent(this, RegisterConfirmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("REG_PHONE_NUM", phone);
        // The mode is sent as an ordinal. Reordering ConfirmMode would change what the confirm
        // screen receives.
        intent.putExtra("Constants.MSG_TYPE", RegisterConfirmActivity.ConfirmMode.forgotpwdnotlogin.ordinal());
        startActivity(intent);
        // Finishing means back from the confirm screen does not return here.
        finish();
    }
}
