/*
 * Drives the jobs on the main screen's last tab, and the book chooser, against a stub server
 * started for each test. The server's store is where the test reads the image code and SMS code
 * the app asked for, and where it checks that an unregistered token has no account left. Screens
 * are reached through the tab with open, and results are read back from the screen texts, shared
 * preferences or the store. Account changes that end the session (phone, password, unregister)
 * each land on the login screen, and the test logs in again to see their effect. Every test ends
 * by settling, so late server answers do not reach the next test's app.
 */
package com.evmevex.ustudy.ui.user;

import static com.evmevex.ustudy.AppHost.back;
import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.AppHost.waitFor;
import static com.evmevex.ustudy.ui.login.Steps.dialog;
import static com.evmevex.ustudy.ui.login.Steps.pick;
import static com.evmevex.ustudy.ui.login.Steps.settle;
import static com.evmevex.ustudy.ui.login.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.server.Store;
import com.evmevex.ustudy.server.StubServer;
import com.evmevex.ustudy.ui.books.BooksActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.login.activtity.LoginActivity;
import com.evmevex.ustudy.ui.login.activtity.SetTeacherClassActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangePhoneActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangePwdActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangeSchoolActivity;
import com.evmevex.ustudy.ui.user.me.MessageActivity;
import com.evmevex.ustudy.ui.user.me.ServiceCenterActivity;
import com.evmevex.ustudy.ui.user.me.SettingsActivity;
import com.evmevex.ustudy.ui.user.me.UserInfoActivity;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The profile jobs, from the 个人中心 tab of the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Store store;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // The store is kept so that codes the server issued can be typed in, and its accounts
        // checked.
        store = StubServer.start().store();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Lets answers still in flight arrive before the next test starts its own app.
        settle();
    }

    /** Opens the 个人中心 tab (the last one) and taps one of its rows. */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) throws InterruptedException {
        RecyclerView tabs = main.findViewById(R.id.rvTab);
        // Idling first lets the tab list be laid out, so the view for the last position exists
        // when it is looked up.
        AppHost.idle();
        // The last tab is item count minus one, whatever the number of tabs.
        click(tabs.getLayoutManager().findViewByPosition(tabs.getAdapter().getItemCount() - 1));
        click(main.findViewById(row));
        return next(main, screen);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    @Test
    public void teacherRenamesChangesClassesAndUnregisters() throws Exception {
        MainActivity main = AppHost.logIn("320102198501010088", "888000");
        UserInfoActivity info = open(main, R.id.rl_mine_info, UserInfoActivity.class);
        // The wait only gives the profile time to load. The role is asserted straight after it.
        waitFor(() -> "陈老师".equals(text(info, R.id.tv_name)));
        assertEquals("教师", text(info, R.id.tv_role));

        click(info.findViewById(R.id.btn_name));
        // The name is typed into the edit dialog that btn_name opened.
        type(dialog(), R.id.et_name, "陈明");
        click(dialog().findViewById(R.id.btn_ok));
        waitFor(() -> "陈明".equals(text(info, R.id.tv_name)));
        assertEquals("陈明", text(info, R.id.tv_name));

        click(info.findViewById(R.id.btn_class));
        SetTeacherClassActivity classes = next(info, SetTeacherClassActivity.class);
        click(classes.findViewById(R.id.btn_add_class));
        // Turns the first two visible wheels of the class picker. The info screen then shows the
        // chosen class as 二年级4班.
        pick(1, 3);
        click(classes.findViewById(R.id.btn_ok));
        // Going back to the info screen makes it show the new class list.
        back(info, classes);
        waitFor(() -> text(info, R.id.tv_class).contains("二年级4班"));
        assertTrue(text(info, R.id.tv_class), text(info, R.id.tv_class).contains("二年级4班"));

        // The token is read before unregistering so the store can be asked about it afterwards.
        String token = SPUtils.getInstance().getString("LOGIN_TOKEN");
        click(info.findViewById(R.id.btn_unregister));
        click(dialog().findViewById(R.id.btn_ok));
        next(info, LoginActivity.class);
        // The store answers -1 for a token that belongs to no account.
        assertEquals(-1, store.accountOfToken(token));
    }

    @Test
    public void studentChangesSchoolPhoneAndPassword() throws Exception {
        MainActivity main = AppHost.logIn("320102201501010099", "909090");
        ChangeSchoolActivity school = open(main, R.id.rl_mine_change_school, ChangeSchoolActivity.class);
        ListView list = school.findViewById(R.id.school_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int all = list.getAdapter().getCount();
        type(school, R.id.school_search_edit, "秦淮");
        // Typing filters the school list, and clearing the box brings back the full count.
        assertEquals(1, list.getAdapter().getCount());
        type(school, R.id.school_search_edit, "");
        assertEquals(all, list.getAdapter().getCount());
        type(school, R.id.school_search_edit, "秦淮");
        // Position 0 of the filtered list is the one school that matched, so picking it needs no
        // row view.
        list.performItemClick(null, 0, 0);
        // Choosing a school closes the screen, and its name is then in the saved user info.
        waitFor(school::isFinishing);
        assertEquals("秦淮示例中学", UserInfo.getUserInfo(main, "schoolName", ""));

        ChangePhoneActivity phone = open(main, R.id.rl_mine_change_phone, ChangePhoneActivity.class);
        // Lets the main screen's loads finish before the phone number is typed, since the number
        // is checked as it is typed.
        settle();
        type(phone, R.id.phone_num, "13700000099");
        // The image code is the one the store issued most recently.
        type(phone, R.id.image_code_text, store.lastImageCode);
        click(phone.findViewById(R.id.get_msg));
        // The SMS code is sent asynchronously, so the test polls the store until it holds one for
        // the new number.
        waitFor(() -> store.smsCode("13700000099", 4) != null);
        type(phone, R.id.msg_code, store.smsCode("13700000099", 4));
        click(phone.findViewById(R.id.change_next));
        // A changed phone number ends the session. The next login reads the new number from the
        // saved user info.
        next(phone, LoginActivity.class);

        main = AppHost.logIn("320102201501010099", "909090");
        assertEquals("13700000099", UserInfo.getUserInfo(main, "tel", ""));
        ChangePwdActivity pwd = open(main, R.id.rl_mine_change_pwd, ChangePwdActivity.class);
        type(pwd, R.id.etOldPwd, "909090");
        type(pwd, R.id.etPwd, "919191");
        type(pwd, R.id.etAgain, "919191");
        click(pwd.findViewById(R.id.btFinish));
        // A changed password also sends the user back to login, and only the new password works
        // afterwards.
        next(pwd, LoginActivity.class);
        main = AppHost.logIn("320102201501010099", "919191");
        assertEquals(1009, UserInfo.getUserId(main));
    }

    @Test
    public void settingsClearTheCacheSwitchRecordingShowTheVersionAndANoticeOpens() throws Exception {
        MainActivity main = AppHost.logInStudent();
        SettingsActivity settings = open(main, R.id.rl_mine_settings, SettingsActivity.class);
        assertEquals("设置", text(settings, com.evmevex.study.R.id.tvTitle));
        assertEquals("版本号：1.0.0", text(settings, R.id.tv_versionname));
        assertEquals("构建版本：1", text(settings, R.id.tv_versioncode));

        boolean saving = SharedPreferencesTools.getSaveRecord(settings);
        click(settings.findViewById(R.id.switchSaveRecord));
        // One tap flips the saved setting, whichever value it started from.
        assertEquals(!saving, SharedPreferencesTools.getSaveRecord(settings));

        File cached = new File(Constants.ROOT_FILE_PATH, "cached.dat");
        // A 4096-byte file is written under the app's root folder so there is something for the
        // cache clearing to remove.
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        click(settings.findViewById(R.id.rlDelCache));
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        // The clear action is confirmed in a pop-up window, not a dialog, so the test waits for
        // the pop-up and taps its text.
        click(latestPopup().getContentView().findViewById(R.id.text));
        waitFor(() -> !cached.exists());
        assertFalse(cached.exists());

        MessageActivity notice = open(main, R.id.rl_mine_message, MessageActivity.class);
        assertEquals("欢迎使用", text(notice, R.id.msg_title));
    }

    private static PopupWindow latestPopup() {
        // The result is null until a pop-up has been shown, hence the null check before isShowing
        // in the waits.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aTextbookIsChosenByGrade() throws Exception {
        MainActivity main = AppHost.logInStudent();
        click(main.findViewById(R.id.btn_books_more));
        BooksActivity books = next(main, BooksActivity.class);
        RecyclerView grades = books.findViewById(R.id.rv_grade);
        RecyclerView grid = books.findViewById(R.id.rv_book);

        // Grade position 2 has two books and position 1 has none. Switching between them checks
        // that the grid is refilled each time.
        click(grades.getLayoutManager().findViewByPosition(2));
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        assertEquals("三年级: 语文, 英语", 2, grid.getAdapter().getItemCount());
        click(grades.getLayoutManager().findViewByPosition(1));
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals("二年级 has no books", 0, grid.getAdapter().getItemCount());

        click(grades.getLayoutManager().findViewByPosition(2));
        // The wait also covers the first book's cell being laid out, since it is tapped next.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getLayoutManager().findViewByPosition(0) != null);
        click(grid.getLayoutManager().findViewByPosition(0));
        assertTrue(books.isFinishing());
        // Tapping a book closes the chooser and stores its id as the current book under the key
        // 1001.
        assertEquals(301, SharedPreferencesTools.getCurrBookId(books, "1001"));
    }

    @Test
    public void theHotlineOpensTheDialerWithTheNumber() throws Exception {
        MainActivity main = AppHost.logInStudent();
        ServiceCenterActivity service = open(main, R.id.rl_mine_service, ServiceCenterActivity.class);
        click(service.findViewById(R.id.rlConnect));
        // The number list is filled after the dialog shows, so the test waits for the dialog and
        // for at least one row.
        waitFor(() -> dialog().findViewById(R.id.layout_phone_list) != null
                && ((LinearLayout) dialog().findViewById(R.id.layout_phone_list)).getChildCount() > 0);
        View first = ((LinearLayout) dialog().findViewById(R.id.layout_phone_list)).getChildAt(0);
        assertEquals("025-00000001", ((TextView) first).getText().toString());
        click(first);
        // Tapping a number starts an ACTION_VIEW intent with a tel: URI, which opens the dialer
        // with the number instead of calling it.
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:025-00000001", dial.getDataString());
    }
}
