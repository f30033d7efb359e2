/*
 * Checks the login screen, GuideActivity, through its form. A first sign-in must finish the
 * screen, open TabManager and store the user and company ids. The home buttons must then open the
 * class and Q&A screens, and a second launch must skip the form. The last two tests cover refusing
 * a blank account and showing the server's message for a wrong password.
 */
package com.sylefen.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.sylefen.AppTest;
import com.sylefen.classmanager.activity.ClassManagerActivity;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.qa.QAMainActivity;
import com.sylefen.manager.util.ContextUtil;
import com.sylefen.manager.util.SchoSet;

import org.junit.Before;
import org.junit.Test;

public class StartTest extends AppTest {

    @Before
    public void logout() {
        // AppTest 已登录用户 1，清掉以显示登录表单
        SchoSet.set(ContextUtil.getInstance(), "userId", "");
        // Both ids are blanked before every test; wrongPasswordShowsServerMsg relies on this,
        // since it expects userId to still read as the empty string set here.
        SchoSet.set(ContextUtil.getInstance(), "companyId", "");
    }

    /**
     * Fills both fields and clicks login without waiting. The blank-account refusal is checked at
     * once, while outcomes that need the server's reply are polled with waitFor by the callers.
     */
    private GuideActivity login(String account, String password) {
        GuideActivity a = start(GuideActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void loginReachesHomeAndSecondStartSkipsLogin() throws Exception {
        final GuideActivity a = login("zhangsan", "123456");
        // The screen finishing is the sign that the login reply was handled, so the started intent
        // and stored ids are only read after it.
        waitFor(() -> a.isFinishing());
        assertEquals(TabManager.class.getName(), nextStarted().getComponent().getClassName());
        // Both ids come from the login reply and are read back through UserInfo, not from the
        // form.
        assertEquals("1", UserInfo.getUserId());
        assertEquals("1", UserInfo.getCompanyId());

        TabManager home = start(TabManager.class, new Intent());
        home.findViewById(R.id.btn_class_manager).performClick();
        Intent i = nextStarted();
        assertEquals(ClassManagerActivity.class.getName(), i.getComponent().getClassName());
        start(ClassManagerActivity.class, i);
        home.findViewById(R.id.btn_qa).performClick();
        i = nextStarted();
        assertEquals(QAMainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("haveBack", false));
        start(QAMainActivity.class, i);

        // 第二次启动不再登录
        GuideActivity again = start(GuideActivity.class, new Intent());
        // The ids kept from the first login make GuideActivity finish itself at once and go
        // straight to TabManager, without the form.
        assertTrue(again.isFinishing());
        assertEquals(TabManager.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyAccountIsRefused() {
        // A single space is expected to be refused like an empty account, so the account is
        // checked after trimming, and the screen stays open.
        GuideActivity a = login(" ", "123456");
        assertEquals("请输入账号", lastToast());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMsg() throws Exception {
        login("zhangsan", "bad");
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        // A failed login stores nothing, so userId keeps the blank value from logout().
        assertEquals("", UserInfo.getUserId());
    }
}
