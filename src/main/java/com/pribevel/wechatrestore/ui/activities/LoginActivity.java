/*
 * A click reads the typed name and password, runs LoginUtil.login on a pooled background thread,
 * and handles the reply back on the UI thread. Success hands RESULT_OK to the caller and closes
 * the screen. Failure toasts the backend's message and keeps the form open for another try.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.ToastUtil;

/**
 * Logs a registered user in with name and password; RESULT_OK once logged in.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText etUserName;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        etUserName = findViewById(R.id.etUserName);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
    }

    private void login() {
        // Only the name is trimmed; spaces in a password are kept as typed.
        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString();
        // Both values are read here on the UI thread, before the network call moves to the cached
        // pool of AppExecutors.
        AppExecutors.runOnMulti(() -> {
            DataResponse<LoginData> result = LoginUtil.login(userName, password, true);
            // setResult, finish and the toast must run on the main thread, so the reply crosses
            // back through runOnUiThread.
            runOnUiThread(() -> {
                if (result.isOk()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(result.getMessage());
                }
            });
        });
    }
}
