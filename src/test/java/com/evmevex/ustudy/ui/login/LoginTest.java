/*
 * Exercises LoginActivity and the education cloud button of the entry screen. The flows are
 * auto-login on the next start, account login with a wrong and then a right password, the
 * saved-account popup, phone login of an account that must first be created, cloud sign-in, and
 * the agreement, privacy and maintenance pages. start sleeps a second and then builds a new
 * LoginActivity, while login types the account and password, ticks the agreement and clicks login.
 * The tests chain these with next to follow each started activity. After every test the AutoLogin
 * and LoginAccountList SPUtils stores are cleared.
 */
package com.evmevex.ustudy.ui.login;

import static com.evmevex.ustudy.AppHost.back;
import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.AppHost.nextIntent;
import static com.evmevex.ustudy.ui.login.Steps.dialog;
import static com.evmevex.ustudy.ui.login.Steps.popupList;
import static com.evmevex.ustudy.ui.login.Steps.tapText;
import static com.evmevex.ustudy.ui.login.Steps.settle;
import static com.evmevex.ustudy.ui.login.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.server.StubServer;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.login.activtity.CreateAccountActivity;
import com.evmevex.ustudy.ui.login.activtity.LoginActivity;
import com.evmevex.ustudy.ui.login.activtity.LoginEntryActivity;
import com.evmevex.ustudy.ui.login.activtity.TyLoginWebActivity;
import com.evmevex.ustudy.ui.register.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the launcher screen LoginActivity (and the entry screen's education-cloud button), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** The saved accounts and the auto-login switch outlive a test in SPUtils' cache: start clean. */
    @After
    public void forgetAccounts() throws InterruptedException {
        settle();
        SPUtils.getInstance("AutoLogin").clear();
        SPUtils.getInstance("LoginAccountList").clear();
    }

    private static LoginActivity start() throws InterruptedException {
        Thread.sleep(1000);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void login(LoginActivity login, String account, String password) throws InterruptedException {
        type(login, R.id.et_account, account);
        type(login, R.id.et_pwd, password);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        click(login.findViewById(R.id.btn_login));
    }

    @Test
    public void withAutoLoginOnTheNextStartLogsInByItself() throws Exception {
        LoginActivity login = start();
        // Auto-login is switched on before the first login, so a later start goes on to
        // MainActivity with nothing typed.
        click(login.findViewById(R.id.btn_auto_login));
        login(login, AppHost.TEACHER, AppHost.TEACHER_PASSWORD);
        next(login, MainActivity.class);

        // A second LoginActivity with nothing typed still starts MainActivity, and the stored user
        // id is the teacher's 1002.
        next(start(), MainActivity.class);
        assertEquals(1002, UserInfo.getUserId(login));
    }

    @Test
    public void accountLoginOpensTheMainScreenAndAWrongPasswordStays() throws Exception {
        LoginActivity login = start();
        login(login, AppHost.STUDENT, "999999");
        AppHost.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // No activity was started after the wrong password.
        assertNull(shadowOf(login).getNextStartedActivity());

        login(login, AppHost.STUDENT, AppHost.STUDENT_PASSWORD);
        next(login, MainActivity.class);
        // The token saved under LOGIN_TOKEN in SPUtils' default store maps back to account 1001 in
        // the server's store.
        assertEquals(1001, StubServer.start().store().accountOfToken(SPUtils.getInstance().getString("LOGIN_TOKEN")));
    }

    @Test
    public void aSavedAccountIsPickedAndAnotherDeleted() throws Exception {
        LoginActivity login = start();
        login(login, AppHost.STUDENT, AppHost.STUDENT_PASSWORD);
        next(login, MainActivity.class);
        // Logging in twice saves two accounts, the student and then the teacher.
        login = start();
        login(login, AppHost.TEACHER, AppHost.TEACHER_PASSWORD);
        next(login, MainActivity.class);

        login = start();
        click(login.findViewById(R.id.btn_account_expand));
        ListView list = popupList();
        // Both saved accounts are listed.
        assertEquals(2, list.getAdapter().getCount());
        // the latest first: delete the student, confirm
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.btn_account_delete));
        click(dialog().findViewById(R.id.btn_ok));
        assertEquals(1, list.getAdapter().getCount());
        // Picking the remaining row fills the account field with the teacher's account.
        list.performItemClick(null, 0, 0);
        assertEquals(AppHost.TEACHER, ((TextView) login.findViewById(R.id.et_account)).getText().toString());
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        // No password is typed here: the saved account supplies it, and the login succeeds as
        // 1002.
        click(login.findViewById(R.id.btn_login));
        next(login, MainActivity.class);
        assertEquals(1002, UserInfo.getUserId(login));
    }

    @Test
    public void phoneLoginOfAnAccountNotMovedCreatesItsAccountThatThenLogsIn() throws Exception {
        LoginActivity login = start();
        // tapText switches to the phone tab by its label.
        tapText(login, "手机号登录");
        type(login, R.id.et_phone, "13800000003");
        type(login, R.id.et_pwd, "333333");
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        click(login.findViewById(R.id.btn_login));

        CreateAccountActivity create = next(login, CreateAccountActivity.class);
        // The create screen comes filled with the name the server holds for that phone.
        assertEquals("赵小刚", ((TextView) create.findViewById(R.id.et_name)).getText().toString());
        type(create, R.id.et_id_num, "320102201401010033");
        click(create.findViewById(R.id.btn_goto_step2));
        assertEquals("玄武示例小学", ((TextView) create.findViewById(R.id.tv_school)).getText().toString());
        click(create.findViewById(R.id.btn_submit));
        // Waits for either the screen closing or the dialog showing the new account; the asserts
        // that follow expect the dialog.
        AppHost.waitFor(() -> create.isFinishing() || Steps.dialog().findViewById(R.id.tv_pwd) != null);
        // The new account is the id number typed, and its password is the one used for the phone
        // login.
        assertEquals("320102201401010033", ((TextView) dialog().findViewById(R.id.tv_account)).getText().toString());
        assertEquals("333333", ((TextView) dialog().findViewById(R.id.tv_pwd)).getText().toString());
        click(dialog().findViewById(R.id.btn_ok));
        back(login, create);

        // back on the account tab, the new account logs in
        login(login, "320102201401010033", "333333");
        next(login, MainActivity.class);
        // The account just created logs in as user 1003.
        assertEquals(1003, UserInfo.getUserId(login));
    }

    @Test
    public void educationCloudLoginBindsTheAccountAndOpensTheMainScreen() throws Exception {
        // the entry screen's 天喻账号登录: the account is not yet moved, so it is created first
        LoginEntryActivity entry = Robolectric.buildActivity(LoginEntryActivity.class).setup().get();
        ((CheckBox) entry.findViewById(R.id.cbCheck)).setChecked(true);
        // The entry screen's terms box is ticked before the cloud button, as with the local login.
        click(entry.findViewById(R.id.btn_ty_login));
        signInOnTheCloudPage(entry);

        CreateAccountActivity create = next(entry, CreateAccountActivity.class);
        type(create, R.id.et_id_num, "320505201601010055");
        click(create.findViewById(R.id.btn_goto_step2));
        click(create.findViewById(R.id.btn_submit));
        // The create screen finishes after submit, and back then returns to the entry screen.
        AppHost.waitFor(create::isFinishing);
        back(entry, create);
        next(entry, MainActivity.class);
        // The entry screen closes once MainActivity is started.
        assertTrue(entry.isFinishing());
        // The saved token maps to account 1005, and the typed id number is stored as idNum.
        assertEquals(1005, StubServer.start().store().accountOfToken(SPUtils.getInstance().getString("LOGIN_TOKEN")));
        assertEquals("320505201601010055", UserInfo.getUserInfo(entry, "idNum", ""));

        // the login screen's 云平台登录: the bound account goes straight to the main screen
        LoginActivity login = start();
        tapText(login, "云平台登录");
        click(login.findViewById(R.id.layout_third_login));
        // On the cloud tab, the first row of the third-party popup is chosen before login.
        popupList().performItemClick(null, 0, 0);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        click(login.findViewById(R.id.btn_login));
        // The same sign-in now leads straight to MainActivity, because the account was bound in
        // the first part.
        signInOnTheCloudPage(login);
        next(login, MainActivity.class);
    }

    /** The education cloud's page signs the user in and hands its auth code to the app's bridge, which closes the page. */
    private static void signInOnTheCloudPage(Activity from) throws InterruptedException {
        TyLoginWebActivity web = next(from, TyLoginWebActivity.class);
        WebView page = web.findViewById(R.id.webview);
        // onPageStarted is called with the loaded URL, and then the bridge registered as native
        // receives a JSON auth code.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        ((TyLoginWebActivity) shadowOf(page).getJavascriptInterface("native")).tyLogin("{\"oauthCode\":\"ty-auth-1005\"}");
        // back returns to the screen that started the cloud page so it can go on.
        back(from, web);
    }

    @Test
    public void agreementPrivacyAndMaintenancePagesOpenFromTheLoginScreen() throws Exception {
        LoginActivity login = start();
        click(login.findViewById(R.id.tv_protocol1));
        // The first protocol link opens WebActivity with the agreement's title and page.
        WebActivity page = next(login, WebActivity.class);
        assertEquals("语音学习网络系统用户协议", ((TextView) page.findViewById(com.evmevex.study.R.id.tvTitle)).getText().toString());
        assertEquals("https://portal.example/h5/Agreement", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        click(login.findViewById(R.id.tv_protocol2));
        // The second protocol link opens a new WebActivity with the privacy policy page.
        page = next(login, WebActivity.class);
        assertEquals("https://portal.example/h5/PrivacyPolicy", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // while the servers are down, a login shows the maintenance notice instead
        StubServer.start().store().maintenance = true;
        try {
            login(login, AppHost.STUDENT, AppHost.STUDENT_PASSWORD);
            page = next(login, WebActivity.class);
        } finally {
            StubServer.start().store().maintenance = false;
        }
        assertEquals("服务器维护通知", ((TextView) page.findViewById(com.evmevex.study.R.id.tvTitle)).getText().toString());
        assertEquals("http://notice.example/msg/index.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Only the maintenance page was started, and the login screen stays open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
