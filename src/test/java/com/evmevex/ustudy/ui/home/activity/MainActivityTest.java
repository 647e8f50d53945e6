/*
 * Checks the main screen after login. It checks the tab strip and its pages for each role and the
 * heartbeat timer's reaction to front/back broadcasts. It also checks that back must be pressed
 * twice to exit, how 口语训练 behaves before the book list has come in, and that each row of the me
 * tab opens its screen. Each test sets up the host and a fresh process, then logs in. The private
 * checkTabs and shownPage helpers rely on the tab adapter and flContainer's fragments agreeing in
 * position. The package-visible tab helper taps a tab by position and idles.
 */
package com.evmevex.ustudy.ui.home.activity;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.idle;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.ui.chinese.practice.CnPracticeActivity;
import com.evmevex.ustudy.ui.home.fragment.HomeFragment;
import com.evmevex.ustudy.ui.home.fragment.MineFragment;
import com.evmevex.ustudy.ui.home.fragment.StudentFragment2;
import com.evmevex.ustudy.ui.home.fragment.StudentFragment3;
import com.evmevex.ustudy.ui.home.fragment.TeachFragment2;
import com.evmevex.ustudy.ui.login.activtity.LoginActivity;
import com.evmevex.ustudy.ui.record.ui.MyRecordListActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangePhoneActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangePwdActivity;
import com.evmevex.ustudy.ui.user.changeuserInfo.ChangeSchoolActivity;
import com.evmevex.ustudy.ui.user.me.MessageActivity;
import com.evmevex.ustudy.ui.user.me.ServiceCenterActivity;
import com.evmevex.ustudy.ui.user.me.SettingsActivity;
import com.evmevex.ustudy.ui.user.me.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen after login: its tabs by role, leaving it, the heartbeat, and the me tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        // Called after AppHost.setUp in each test, before any login.
        AppHost.freshProcess();
    }

    @Test
    public void studentTabsBackTwiceExitsAndTheHeartbeatRunsInFront() throws Exception {
        // Every test in this class logs in itself, since setUp only prepares the host.
        MainActivity main = AppHost.logInStudent();
        checkTabs(main, new String[]{"首页", "随身听", "学习足迹", "个人中心"},
                HomeFragment.class, StudentFragment2.class, StudentFragment3.class, MineFragment.class);

        // the heartbeat runs while the app is in front, and stops in the back unless audio plays
        assertTrue(main.isRunTimer());
        // sendBroadcastSync delivers to the registered receivers before returning, so isRunTimer
        // can be asserted straight after each broadcast.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.sendBroadcastSync(new Intent("FRONT_TO_BACK"));
        assertFalse(main.isRunTimer());
        broadcasts.sendBroadcastSync(new Intent("BACK_TO_FRONT"));
        assertTrue(main.isRunTimer());
        // With audio flagged as playing, going to the back leaves the timer running.
        YyxxApplication.getInstance().isPlayingMp3 = true;
        broadcasts.sendBroadcastSync(new Intent("FRONT_TO_BACK"));
        assertTrue(main.isRunTimer());

        // The first back press only shows the toast and leaves the screen open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press right after the first finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void oralTrainingTappedBeforeTheBookHasComeInOpensNothing() throws Exception {
        // Only the login screen is driven here; its started intent is used below to build
        // MainActivity by hand.
        LoginActivity login = AppHost.tapLogIn(AppHost.STUDENT, AppHost.STUDENT_PASSWORD);
        // the main screen has resumed and asked for the book list; a quick tap on 口语训练 before it comes in opens nothing
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppHost.nextIntent(login))
                .create().start().postCreate(null).resume();
        // The controller stops at resume and is not yet made visible, so the tap below comes
        // before the book text is filled.
        MainActivity main = controller.get();
        TextView book = main.findViewById(R.id.tv_student_current_book_name);
        // The empty book name shows that the book list has not come in yet.
        assertEquals("", book.getText().toString());
        // performClick is called on the view itself at this point, so nothing else runs before the
        // tap is handled.
        main.findViewById(R.id.btn_student_oral_training).performClick();
        // No started intent means the tap opened nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // once the book is in, the same tap opens its practice screen
        controller.visible();
        // Once the controller is made visible, the book name fills in with the Chinese grade-three
        // book, which the tap then opens.
        assertTrue(waitFor(() -> "语文 三年级上册".equals(book.getText().toString())));
        click(main.findViewById(R.id.btn_student_oral_training));
        next(main, CnPracticeActivity.class);
    }

    @Test
    public void teacherHasThreeTabs() throws Exception {
        // A teacher gets three tabs, with TeachFragment2 in the second place and no study-progress
        // tab.
        MainActivity main = AppHost.logIn(AppHost.TEACHER, AppHost.TEACHER_PASSWORD);
        checkTabs(main, new String[]{"首页", "随身听", "个人中心"}, HomeFragment.class, TeachFragment2.class, MineFragment.class);
    }

    @Test
    public void eachRowOfTheMeTabOpensItsScreen() throws Exception {
        MainActivity main = AppHost.logInStudent();
        // Position 3 is 个人中心 in the student's tab order.
        tab(main, 3);
        assertEquals("王小明", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
        assertEquals("学生", ((TextView) main.findViewById(R.id.tv_mine_role)).getText().toString());
        // The rows and screens arrays are parallel: the row at index i must open screens[i], and
        // both hold eight entries.
        int[] rows = {R.id.rl_mine_info, R.id.rl_mine_message, R.id.rl_mine_record, R.id.rl_mine_change_pwd,
                R.id.rl_mine_change_phone, R.id.rl_mine_change_school, R.id.rl_mine_service, R.id.rl_mine_settings};
        Class<?>[] screens = {UserInfoActivity.class, MessageActivity.class, MyRecordListActivity.class, ChangePwdActivity.class,
                ChangePhoneActivity.class, ChangeSchoolActivity.class, ServiceCenterActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main.findViewById(rows[i]));
            // asSubclass turns the Class<?> element into the activity class type that next
            // expects.
            next(main, screens[i].asSubclass(android.app.Activity.class));
        }
    }

    /** Taps each tab: its page is the one shown in flContainer, and its tab is selected. */
    private static void checkTabs(MainActivity main, String[] names, Class<?>... pages) {
        RecyclerView rvTab = main.findViewById(R.id.rvTab);
        // The adapter's item count must equal the number of names, so a missing or extra tab fails
        // here.
        assertEquals(names.length, rvTab.getAdapter().getItemCount());
        // Before any tap, the first page is the one shown.
        assertTrue(pages[0].isInstance(shownPage(main)));
        // Tabs are tapped from last to first, so the first tap already switches away from the
        // default page, and the last one comes back to it.
        for (int i = names.length - 1; i >= 0; i--) {
            assertEquals(names[i], ((TextView) tab(main, i).findViewById(R.id.tvName)).getText().toString());
            assertTrue(names[i], pages[i].isInstance(shownPage(main)));
            // Besides showing its page, the tapped tab's view must be selected.
            assertTrue(rvTab.getLayoutManager().findViewByPosition(i).isSelected());
        }
    }

    static android.view.View tab(MainActivity main, int position) {
        RecyclerView rvTab = main.findViewById(R.id.rvTab);
        // findViewByPosition returns null for a tab that is not laid out, which would make
        // performClick throw.
        android.view.View tab = rvTab.getLayoutManager().findViewByPosition(position);
        tab.performClick();
        // Idling lets the fragment switch that the tap posts run before the caller checks the
        // shown page.
        idle();
        return tab;
    }

    /** The one page of flContainer that is not hidden; its view is shown. */
    private static Fragment shownPage(MainActivity main) {
        // Fragments outside flContainer, and hidden ones, are skipped.
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.flContainer && !fragment.isHidden()) {
                // A second unhidden fragment in flContainer fails here, which enforces that only
                // one page is shown.
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        // If no page is unhidden, shown stays null and this line throws a NullPointerException,
        // failing the test.
        assertTrue(shown.getView().isShown());
        return shown;
    }
}
