package com.evmevex.ustudy.ui.english;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.english.correctWord.activity.EnWrongWordActivity;
import com.evmevex.ustudy.ui.english.practice.EnPracticeActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;

/** The steps that the English jobs' tests share: from the log-in to the practice menu, finding rows by their text. */
final class English {
    static final String BOOK = "英语 三年级上册";

    private English() {
    }

    /** Logs the student in, chooses the English book in the home book grid and opens 口语训练. */
    static EnPracticeActivity practice() throws InterruptedException {
        MainActivity main = home();
        AppHost.click(main.findViewById(R.id.btn_student_oral_training));
        return AppHost.next(main, EnPracticeActivity.class);
    }

    /** Logs the student in and makes the English book the current one, as a tap on its cover in the book grid does. */
    static MainActivity home() throws InterruptedException {
        MainActivity main = AppHost.logInStudent();
        AppHost.chooseBook(main, BOOK);
        return main;
    }

    /** Opens the unit's row in the practice menu and taps one of its exercises; the screen it starts must be of the class. */
    static <T extends Activity> T exercise(EnPracticeActivity practice, String unit, int tile, Class<T> next) throws InterruptedException {
        View list = practice.findViewById(R.id.listView);
        assertTrue(AppHost.waitFor(() -> find(list, unit) != null));
        View row = row(list, unit);
        AppHost.click(row.findViewById(R.id.rlItemTop));
        AppHost.click(row(list, unit).findViewById(tile));
        return AppHost.next(practice, next);
    }

    /** The direct child of a list (ListView, RecyclerView) that shows the text. */
    static View row(View list, String text) {
        View found = find(list, text);
        assertNotNull("no row shows " + text, found);
        while (found.getParent() != list) {
            found = (View) found.getParent();
        }
        return found;
    }

    /** The first TextView under root whose text contains the given text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The wrong-word book opens its help page over a tab on a first visit; the user closes it. */
    static void closeHelp(EnWrongWordActivity wrong) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            AppHost.idle();
            Thread.sleep(100);
        }
        while (shadowOf(wrong).getNextStartedActivity() != null) ;
    }

    /** The pager's page that the user sees, or null. */
    static View page(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null) return f.getView();
        }
        return null;
    }

    /** The head of a result screen shows a score other than 0分. */
    static void assertScored(Activity result) {
        ImageView first = result.findViewById(R.id.scoreImage1);
        assertNotEquals(R.drawable.score_number_0, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    /** Taps a ListView's row as a user does, which reaches its OnItemClickListener. */
    static void tap(AbsListView list, View row) throws InterruptedException {
        Thread.sleep(1000);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.idle();
    }

    /** Lets the test clock run on with the real one (clips, animations, timers, the microphone) until the condition holds, a minute at most. */
    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        return runUntil(condition, 60000);
    }

    static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long i = 0; i < millis / 50; i++) {
            if (condition.getAsBoolean()) return true;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
