/*
 * Shows a form for a name and an 18-character card number, submits it through LoginHttp.realName
 * and reports the result with toasts. Cancelling, pressing back and a successful submission all
 * call WLRealNameManager.onRealOver. That lets the manager clear its showing flag and re-check the
 * refreshed user. A failed submission leaves the form open for another try.
 */
package com.fenberia.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberia.login.data.LoginCallback;
import com.fenberia.login.data.LoginResponseData;
import com.fenberia.track.R;

public class WLRealNameActivity extends Activity {
    private TextView tipText;
    private Button submitButton;
    private Button cancelButton;
    private EditText nameEditText;
    private EditText cardEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_real_layout);
        this.tipText = findViewById(R.id.real_tips);
        this.submitButton = findViewById(R.id.real_submit);
        this.nameEditText = findViewById(R.id.real_name);
        this.cardEditText = findViewById(R.id.real_card);
        this.cancelButton = findViewById(R.id.real_cancel);
        this.tipText.setText(R.string.real_name_tip);
        // The activity finishes first, then the manager is told the form is over.
        this.cancelButton.setOnClickListener(view -> {
            finish();
            WLRealNameManager.getInstance().onRealOver();
        });
        this.submitButton.setOnClickListener(view -> {
            // Only lengths are checked: the card must be exactly 18 characters and the name at
            // least 2. The characters themselves are not validated here.
            if(this.cardEditText.getText().length() != 18 || this.nameEditText.getText().length() < 2){
                Toast.makeText(this, "请填入正确的信息", Toast.LENGTH_LONG).show();
                return;
            }
            String name = this.nameEditText.getText().toString();
            String card = this.cardEditText.getText().toString();
            LoginHttp.Instance().realName(name, card, new LoginCallback() {
                @Override
                public void onSuccess(LoginResponseData loginResponseData) {
                    // realName posts its callbacks to the main looper, so showing a Toast directly
                    // here is allowed.
                    Toast.makeText(WLRealNameActivity.this, "实名认证成功", Toast.LENGTH_LONG).show();
                    // Two posts queue the work: finish runs first, and onRealOver runs in a later
                    // main-looper message after it.
                    new Handler(Looper.getMainLooper()).post(() ->{
                        finish();
                        new Handler(Looper.getMainLooper()).post(() ->{
                            WLRealNameManager.getInstance().onRealOver();
                        });
                    });
                }
                @Override
                public void onError(int code, String error) {
                    Toast.makeText(WLRealNameActivity.this, "实名认证失败", Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    @Override
    public void onBackPressed(){
        // Back also ends the flow, so the manager is notified just as on cancel.
        super.onBackPressed();
        WLRealNameManager.getInstance().onRealOver();
    }

}
