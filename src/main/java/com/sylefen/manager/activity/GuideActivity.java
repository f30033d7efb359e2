/*
 * Entry page that sends a user who already has a login straight to TabManager, and otherwise shows
 * an account and password form. Login is a GET request with both values encoded into the query; on
 * a reply whose "flag" is true it stores "userId" and "companyId" from the result object in
 * SchoSet, where UserInfo reads them, and opens the home page. Each path to the home page finishes
 * this activity, so Back does not return to the form.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.AppUtil;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

import org.json.JSONObject;

/**
 * 启动页：已登录直接进入首页，否则显示登录表单
 */
public class GuideActivity extends BaseActivity {

    private EditText et_account;
    private EditText et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so on this path the form fields are never looked up and
        // login cannot run.
        if (AppUtil.checkUserHadLogin(this)) {
            toHome();
            return;
        }
        setContentView(R.layout.guide);
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Only the account is trimmed and checked; the password is sent as typed, including an
        // empty one.
        String account = et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(this, getString(R.string.guide_account_empty));
            return;
        }
        // Uri.encode keeps characters such as "&" or "=" in the account or password from splitting
        // the query.
        String url = UrlUtil.preNewUrl("user/login") + "?account=" + Uri.encode(account)
                + "&password=" + Uri.encode(et_password.getText().toString());
        HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {
            @Override
            public void onYes(ResponseInfo<String> responseInfo) {
                try {
                    // This reply is parsed by org.json directly, without the StringUtil.decodeUtf8
                    // step the other pages apply.
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (json.optBoolean("flag")) {
                        // getJSONObject and getString throw when the result or a key is missing,
                        // which drops into the catch and shows the login failure message.
                        JSONObject result = json.getJSONObject("result");
                        // 保存用户，UserInfo 从这两个键读取
                        SchoSet.set(GuideActivity.this, "userId", result.getString("userId"));
                        SchoSet.set(GuideActivity.this, "companyId", result.getString("companyId"));
                        toHome();
                    } else {
                        ToastUtil.show(GuideActivity.this, json.optString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtil.show(GuideActivity.this, getString(R.string.guide_login_fail));
                }
            }

            @Override
            public void onNo(HttpException error, String msg) {
                ToastUtil.show(GuideActivity.this, getString(R.string.guide_login_fail));
            }
        });
    }

    private void toHome() {
        startActivity(new Intent(this, TabManager.class));
        finish();
    }
}
