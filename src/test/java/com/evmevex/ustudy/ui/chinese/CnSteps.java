package com.evmevex.ustudy.ui.chinese;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.next;
import static com.evmevex.ustudy.AppHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.chinese.practice.CnPracticeActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The steps the Chinese jobs' tests share: from the app's start to the practice menu and a unit's exercise. */
final class CnSteps {
    private CnSteps() {
    }

    /** Logs the student in and waits for the home page to show the current book, the Chinese one. */
    static MainActivity home() throws InterruptedException {
        MainActivity main = AppHost.logInStudent();
        TextView book = main.findViewById(R.id.tv_student_current_book_name);
        assertTrue("no current book", waitFor(() -> book.getText().length() > 0));
        return main;
    }

    /** Opens 口语训练 on the home page. */
    static CnPracticeActivity practice(MainActivity main) throws InterruptedException {
        click(main.findViewById(R.id.btn_student_oral_training));
        CnPracticeActivity practice = next(main, CnPracticeActivity.class);
        ListView list = practice.findViewById(R.id.listView);
        assertTrue("no units", waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return practice;
    }

    static CnPracticeActivity practice() throws InterruptedException {
        return practice(home());
    }

    /** The unit's row of the practice menu. */
    static View unit(CnPracticeActivity practice, int index) {
        ListView list = practice.findViewById(R.id.listView);
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    /** Taps one of a unit's exercises (课文, 生字, 词语, 听写) on the practice menu and opens the screen it starts. */
    static <T extends Activity> T exercise(MainActivity main, int unit, int button, Class<T> screen) throws InterruptedException {
        CnPracticeActivity practice = practice(main);
        click(unit(practice, unit).findViewById(button));
        return next(practice, screen);
    }

    static <T extends Activity> T exercise(int unit, int button, Class<T> screen) throws InterruptedException {
        return exercise(home(), unit, button, screen);
    }

    /** The first view of the given type in a view tree. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the clock run in 10 ms steps, as a device's would, until the condition holds (a minute of app time at most). */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 6000; i++) {
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (i % 10 == 0) Thread.sleep(1);
        }
        return condition.getAsBoolean();
    }

    /** Lets the given time pass on the app's clock. */
    static void pass(int ms) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + ms;
        until(() -> SystemClock.uptimeMillis() >= end);
    }

    /** The view of the pager's page at the given position. */
    static View page(FragmentActivity screen, int pos) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments() != null && f.getArguments().getInt("pos", -1) == pos) return f.getView();
        }
        throw new AssertionError("no page " + pos);
    }
}
