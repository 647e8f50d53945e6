/*
 * Checks the English dialogue exercises under Robolectric: listening, role reading and reciting.
 * Each test starts with dialogue(), which goes from the practice menu through Unit 1's dialogue
 * module, opens the listening screen and dismisses its tip. Success is judged by the latest toast
 * or by whether a screen has started another activity. The recite test drives the screen's
 * lifecycle through an ActivityController to simulate leaving the screen and coming back.
 */
package com.evmevex.ustudy.ui.english;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.english.dialog.activity.EnDialogChooseRoleActivity;
import com.evmevex.ustudy.ui.english.dialog.activity.EnDialogListenActivity;
import com.evmevex.ustudy.ui.english.dialog.activity.EnDialogModuleActivity;
import com.evmevex.ustudy.ui.english.dialog.activity.EnDialogReadActivity;
import com.evmevex.ustudy.ui.english.dialog.activity.EnDialogReciteActivity;
import com.evmevex.ustudy.ui.english.dialog.activity.EnDialogResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dialogue jobs: listening to a dialogue, reading it in a role, reciting it. */
@RunWith(RobolectricTestRunner.class)
public class EnDialogTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** 对话 → the unit's dialogue module → the dialogue, its tip dismissed. */
    private static EnDialogListenActivity dialogue() throws InterruptedException {
        // English.practice opens the practice menu, and the rlFrameDialogue tile of "Unit 1" opens
        // its module list.
        EnDialogModuleActivity modules = English.exercise(English.practice(), "Unit 1", R.id.rlFrameDialogue, EnDialogModuleActivity.class);
        ListView list = modules.findViewById(R.id.module_list);
        // The Dialogue row can only be tapped after the module list has loaded it.
        assertTrue(AppHost.waitFor(() -> English.find(list, "Dialogue") != null));
        English.tap(list, English.row(list, "Dialogue"));
        EnDialogListenActivity listen = AppHost.next(modules, EnDialogListenActivity.class);
        // The tip dialog opens with the listening screen and is closed through its ok_btn before
        // anything else is tapped.
        AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        return listen;
    }

    /** The dialogue plays line after line to its end. */
    @Test
    public void listeningToADialoguePlaysItsLines() throws Exception {
        EnDialogListenActivity listen = dialogue();
        // Playback counts as finished when the latest toast reads the play-complete text.
        assertTrue(English.runUntil(() -> "播放完成".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Role reading starts only once a role is chosen; the chosen role's lines are recorded and scored. */
    @Test
    public void roleReadingGivesAScoredResult() throws Exception {
        EnDialogListenActivity listen = dialogue();
        AppHost.click(listen.findViewById(R.id.btn_dialog_read));
        EnDialogChooseRoleActivity roles = AppHost.next(listen, EnDialogChooseRoleActivity.class);
        AppHost.click(roles.findViewById(R.id.btn_start_read));
        // Starting without a chosen role must launch no activity at all.
        assertNull(shadowOf(roles).peekNextStartedActivity());

        ListView list = roles.findViewById(R.id.role_list);
        AppHost.click(English.row(list, "Lily"));
        AppHost.click(roles.findViewById(R.id.btn_start_read));
        AppHost.pauseFrames();
        EnDialogReadActivity read = AppHost.next(roles, EnDialogReadActivity.class);
        // The read screen's next started activity is the result screen, which it opens after the
        // chosen role's lines are scored.
        assertTrue(English.runUntil(() -> shadowOf(read).peekNextStartedActivity() != null));
        English.assertScored(AppHost.next(read, EnDialogResultActivity.class));
    }

    /**
     * The whole dialogue is recited in one recording; a tap ends it and gives a scored result. Leaving
     * the screen while reciting hands nothing in, and coming back records again.
     */
    @Test
    public void recitingADialogueGivesAScoredResult() throws Exception {
        EnDialogListenActivity listen = dialogue();
        AppHost.click(listen.findViewById(R.id.btn_dialog_recite));
        AppHost.pauseFrames();
        // The recite screen is built from the launched intent through a controller, so the test
        // can pause, stop and restart it.
        ActivityController<EnDialogReciteActivity> controller = Robolectric.buildActivity(EnDialogReciteActivity.class, AppHost.nextIntent(listen)).setup();
        EnDialogReciteActivity recite = controller.get();
        // The condition is never true, so this runs for the whole 3000 limit while the recording
        // goes on.
        English.runUntil(() -> false, 3000);
        controller.pause().stop();
        English.runUntil(() -> false, 2000);
        // After the pause and stop, no result screen may open: leaving the screen hands nothing
        // in.
        assertNull(shadowOf(recite).peekNextStartedActivity());
        controller.restart().resume();
        English.runUntil(() -> false, 3000);
        // A tap on the bottom panel ends the new recording, and the scored result follows.
        recite.findViewById(R.id.bottomPannel).performClick();
        assertTrue(English.runUntil(() -> shadowOf(recite).peekNextStartedActivity() != null));
        English.assertScored(AppHost.next(recite, EnDialogResultActivity.class));
    }
}
