package com.evmevex.ustudy.ui.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evmevex.ustudy.AppHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the login and profile screens: type, tap a text, pick in a picker or a pop-up list. */
public final class Steps {
    private Steps() {
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The view that shows the text, or the clickable view around it. */
    public static View withText(View root, String text) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                View clickable = v;
                while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                    clickable = (View) clickable.getParent();
                }
                return clickable.isClickable() ? clickable : v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    public static void tapText(Activity activity, String text) throws InterruptedException {
        AppHost.click(withText(activity.getWindow().getDecorView(), text));
    }

    /**
     * Lets the answers in flight arrive (a phone number checked as it is typed, the main screen's
     * loads), so that none of them lands in the next test's app.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            AppHost.idle();
        }
    }

    /** The dialog on top. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Turns the picker's wheels to the given rows and taps 确定. */
    public static void pick(int... rows) throws InterruptedException {
        List<View> all = new ArrayList<>();
        collect(dialog(), all);
        int column = 0;
        for (View v : all) {
            if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE && column < rows.length) {
                ((NumberPicker) v).setValue(rows[column++]);
            }
        }
        AppHost.click(withText(dialog(), "确定"));
    }

    /** The list of the pop-up window on top (a drop-down list). */
    public static ListView popupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<View> all = new ArrayList<>();
        collect(content, all);
        for (View v : all) {
            if (v instanceof ListView) return (ListView) v;
        }
        throw new AssertionError("no list in the pop-up");
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
