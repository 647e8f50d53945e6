/*
 * main starts StubServer, runs the nested Launch class through JUnitCore, prints any failure
 * traces, then stops the server and exits. Launch resolves and builds the launcher activity, idles
 * the main looper so early network answers land, then dumps the visible text of the window's view
 * tree and the latest toast.
 */
package com.evmevex.ustudy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evmevex.ustudy.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here: the backend stand-in on 127.0.0.1:18080, then the manifest's launcher
 * activity under Robolectric (the app's host on this machine), and prints what its screen shows.
 * Run by the README's start command; it is not a test.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        StubServer.start();
        System.out.println("backend stand-in listening on http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/");
        // JUnitCore runs Launch under RobolectricTestRunner, which builds the Android app
        // environment that a plain main method lacks.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        // The server is stopped before System.exit, and the exit code is 0 only when Launch
        // passed.
        StubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // Matching MAIN plus LAUNCHER within the app's own package finds the manifest's
            // launcher activity; the first match is used, and an empty list fails the run at
            // get(0).
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            String name = found.get(0).activityInfo.name;
            System.out.println("launcher: " + name);
            // setup drives the activity through create, start and resume and makes it visible.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
            // let the first network answers arrive (they come back on RxJava io threads)
            for (int i = 0; i < 20; i++) {
                // Twenty rounds of idling with 100 ms sleeps give background answers about two
                // seconds to post back to the main looper.
                shadowOf(getMainLooper()).idle();
                Thread.sleep(100);
            }
            System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
            print(activity.getWindow().getDecorView(), "  ");
            // Only the latest toast is printed.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        /**
         * Depth-first walk printing the class and text of each TextView; a hidden view skips its
         * whole subtree, empty EditTexts print their hint in parentheses, and the indent stays the
         * same at every depth.
         */
        private static void print(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                String text = t.getText().toString().trim();
                String hint = t.getHint() == null ? "" : t.getHint().toString();
                if (!text.isEmpty() || (t instanceof EditText && !hint.isEmpty())) {
                    System.out.println(indent + v.getClass().getSimpleName() + " "
                            + (text.isEmpty() ? "(" + hint + ")" : text));
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
            }
        }
    }
}
