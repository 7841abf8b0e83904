/*
 * Lets the user ask for a password reset for an e-mail address. The field starts with the stored
 * profile e-mail. The Reset button checks the edited text, shows a modal progress dialog and hands
 * a forget-password request to the connection manager, with this activity as its listener. Both
 * server callbacks end the activity, and onDestroy then dismisses the dialog if one was shown. The
 * back button just closes the screen; the home button opens HomeActivity first.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garrerio.bluetooth.le.cloud.SyncManager;
import com.garrerio.bluetooth.le.cloud.net.ConnectionManager;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.cloud.request.Request;
import com.garrerio.bluetooth.le.cloud.request.RequestFactory;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.home.HomeActivity;
import com.garrerio.bluetooth.le.util.Optional;

import net.louislam.android.L;

public class ResetPasswordActivity extends Activity implements ServerResponseListener<Boolean> {

    private String mStrUserName;
    private EditText mUserNameView;

    /**
     * Stays empty until the first valid Reset click, so onDestroy dismisses nothing when no
     * request was sent.
     */
    Optional<ProgressDialog> mProgressDialog = new Optional<ProgressDialog>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_resetpassword);

        mStrUserName = IMEngine.getInstance().setting.getProfile().getEmail();
        mUserNameView = (EditText)findViewById(R.id.etEmailaddress);
        mUserNameView.setText(mStrUserName);

        Button btnReset = (Button) this.findViewById(R.id.buttonReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chkValidation also copies the field text into mStrUserName, so the request
                // carries what the user typed rather than the profile e-mail read in onCreate.
                if (chkValidation()) {
                    mProgressDialog = new Optional<ProgressDialog>(ProgressDialog.show(
                            ResetPasswordActivity.this, "", getResources().getString(
                                    R.string.Loading), true));
                    // The activity itself is passed as the response listener, so the result
                    // arrives in onServerResponse or onServerError below.
                    Request r = RequestFactory.newForgetPasswordRequest(mStrUserName, ResetPasswordActivity.this);
                    ConnectionManager.Factory.getInstance().handleRequest(r);
                }
            }
        });

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnNav);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.txtTitle);
        tv.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Quicksand-Bold.otf"));
        tv.setTextSize(20);
        tv.setTextColor(getResources().getColorStateList(android.R.color.white));
        tv.setText(R.string.settingResetPassword);
    }

    /**
     * Accepts any text containing '@': "a@b" passes, while "alice" and "" fail and show an alert
     * instead of sending a request.
     */
    private boolean chkValidation() {
        mStrUserName = mUserNameView.getEditableText().toString();

        if (mStrUserName.equals("") || !mStrUserName.contains("@")) {
            L.alert(ResetPasswordActivity.this, getResources().getString(R.string.loginErrorMessage2));
            return false;
        }

        return true;
    }

    @Override
    public void onServerResponse(Boolean validResponse) {
        // The Boolean is not inspected, so any server response shows the success toast.
        Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
        // Finishing leads to onDestroy, which closes the progress dialog opened by the Reset
        // click.
        finish();
    }

    @Override
    public void onServerError(Throwable error) {
        SyncManager.getInstance().toastError(error, this);
        // Closes the screen after the error toast as well, so the user must reopen it to retry.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog.notEmpty()) mProgressDialog.get().dismiss();
    }
}
