/*
 * Signs a user in with a username and password. The last successful username is restored from
 * SPUtils preferences. The activity itself is the TextWatcher on both fields, so any edit
 * re-evaluates whether the login button is enabled. Pressing it validates the trimmed input, shows
 * a progress dialog and calls HttpServiceManager.login. Success stores the username, opens
 * MainActivity and finishes this screen; a server rejection shows a one-button dialog, and a
 * thrown error shows a toast.
 */
package com.galdarix.smart.manufacture;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.galdarix.smart.manufacture.base.BaseActivity;
import com.galdarix.smart.manufacture.entity.ApiResult;
import com.galdarix.smart.manufacture.entity.LoginEntity;
import com.galdarix.smart.manufacture.http.HttpServiceManager;
import com.galdarix.smart.manufacture.utils.DialogUtil;

import io.reactivex.functions.Consumer;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements TextWatcher {

    @BindView(R.id.tvLogin)
    TextView    tvLogin;
    @BindView(R.id.etUserName)
    EditText    etUserName;
    @BindView(R.id.etPwd)
    EditText    etPwd;
    @BindView(R.id.cdPwdHide)
    CheckBox    cdPwdHide;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        // The empty-string default leaves the field blank on first use. The text is set before the
        // watchers are attached, so this setText does not run setBtnStatus.
        String lastUsername = SPUtils.getInstance().getString("LAST_USERNAME", "");
        etUserName.setText(lastUsername);
        etUserName.addTextChangedListener(this);
        etPwd.addTextChangedListener(this);
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.tvLogin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvLogin:
                // Both values are trimmed. A password made only of spaces therefore counts as
                // empty, and leading or trailing spaces are not sent.
                final String username = etUserName.getText().toString().trim();
                String password = etPwd.getText().toString().trim();
                // Each missing field stops the flow with its own toast before the progress dialog
                // or network call.
                if (TextUtils.isEmpty(username)) {
                    showCustomToast(R.string.input_username);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showCustomToast(R.string.input_password);
                    return;
                }

                showProgressDialog();
                HttpServiceManager.getInstance().login(username, password)
                        .subscribe(new Consumer<ApiResult<LoginEntity>>() {
                            @Override
                            public void accept(ApiResult<LoginEntity> loginEntityApiResult) throws Exception {
                                dismissProgressDialog();
                                if (loginEntityApiResult.isSuccess()) {
                                    //保存用户名
                                    SPUtils.getInstance().put("LAST_USERNAME", username);
                                    // The username is stored only after a successful login, so a
                                    // failed attempt keeps the previously saved one. finish after
                                    // startActivity removes this screen from the back stack, so
                                    // Back from MainActivity does not return here.
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);

                                    finish();
                                } else {
                                    // A server-side rejection keeps the user on this screen and
                                    // shows the returned message after a fixed "login failed"
                                    // prefix, in a dialog the user must dismiss.
                                    DialogUtil.showOneButtonDialog(LoginActivity.this, "登录失败：" + loginEntityApiResult.getMsg(), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors raised by the request dismiss the progress dialog, print
                                // the stack trace and show the throwable's message as a toast.
                                dismissProgressDialog();
                                throwable.printStackTrace();
                                showCustomToast(throwable.getMessage());
                            }
                        });

                break;
        }

    }

    private void setBtnStatus() {
        String username = etUserName.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        // Enabled only when both trimmed fields are non-empty; afterTextChanged calls this on
        // every edit in either field.
        tvLogin.setEnabled(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password));
    }

    @OnCheckedChanged({R.id.cdPwdHide})
    public void onCheckChanged(CheckBox checkBox, boolean checked) {
        switch (checkBox.getId()) {
            case R.id.cdPwdHide:
                // Checked shows the password as plain text, and unchecked masks it again. Changing
                // the input type can reset the cursor, so the next line moves it back to the end
                // of the text.
                etPwd.setInputType(checked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                etPwd.setSelection(etPwd.getText().length());
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        setBtnStatus();
    }
}
