/*
 * Checks English spelling and the wrong-word book that spelling fills. The helper spell() answers
 * Unit 1's three words in a fixed way: one skipped, one wrong and one right. The tests check the
 * result's counts and the book's spelling list, then respell the wrong word to correct it and
 * delete it. The helper wrongWords() opens the book from the home function row, and both book
 * tests call spell() first so the book has entries.
 */
package com.evmevex.ustudy.ui.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.english.correctWord.activity.EnCorrectWordSpellResultActivity;
import com.evmevex.ustudy.ui.english.correctWord.activity.EnWrongWordActivity;
import com.evmevex.ustudy.ui.english.correctWord.activity.EnWrongWordCorrectActivity;
import com.evmevex.ustudy.ui.english.spell.EnSpellActivity;
import com.evmevex.ustudy.ui.english.spell.EnSpellResultActivity;
import com.evmevex.ustudy.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Spelling and the wrong-word book it fills. */
@RunWith(RobolectricTestRunner.class)
public class EnSpellTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** Spells Unit 1's words: hello with no answer (skipped), name wrongly, friend rightly; returns the result. */
    static EnSpellResultActivity spell() throws InterruptedException {
        EnSpellActivity spell = English.exercise(English.practice(), "Unit 1", R.id.rlFrameSpell, EnSpellActivity.class);
        assertTrue(English.runUntil(() -> English.page(spell) != null));
        // Submitting with an empty box only raises the please-enter-an-answer toast, so the first
        // word stays unanswered.
        AppHost.click(English.page(spell).findViewById(R.id.cvSubmit));
        assertEquals("请输入答案", ShadowToast.getTextOfLatestToast());
        // Next moves past the first word without an answer, which makes it the skipped word.
        AppHost.click(English.page(spell).findViewById(R.id.cvNext));
        // "nmae" is the wrong answer for the second word and "friend" the right one for the third.
        for (String answer : new String[]{"nmae", "friend"}) {
            assertTrue(English.runUntil(() -> English.page(spell) != null && English.page(spell).findViewById(R.id.mEditText).isShown()));
            View page = English.page(spell);
            ((EditText) page.findViewById(R.id.mEditText)).setText(answer);
            // The first tap grades the answer and the second moves on. The correction test below
            // relies on the same two-step order.
            AppHost.click(page.findViewById(R.id.cvSubmit));
            AppHost.click(page.findViewById(R.id.cvSubmit));
        }
        return AppHost.next(spell, EnSpellResultActivity.class);
    }

    /** An empty answer is refused; the result sorts the right, the wrong and the skipped word. */
    @Test
    public void spellingGivesAResult() throws Exception {
        EnSpellResultActivity result = spell();
        // One right, one wrong and one skipped word, matching the answers given in spell().
        assertEquals("正确（1个）", ((TextView) result.findViewById(R.id.gradeText1)).getText().toString());
        assertEquals("错误（1个）", ((TextView) result.findViewById(R.id.gradeText2)).getText().toString());
        assertEquals("未拼写（1个）", ((TextView) result.findViewById(R.id.gradeText3)).getText().toString());
    }

    /** Opens the wrong-word book (错题库) from the home function row. */
    static EnWrongWordActivity wrongWords() throws InterruptedException {
        MainActivity main = English.home();
        RecyclerView functions = main.findViewById(R.id.rvFunction);
        // The row is found through the layout manager by adapter position 2, which is the third
        // function.
        AppHost.click(functions.getLayoutManager().findViewByPosition(2));
        return AppHost.next(main, EnWrongWordActivity.class);
    }

    /** The words that spelling got wrong stand in the wrong-word book's spelling list. */
    @Test
    public void wrongWordBookListsMisspelledWords() throws Exception {
        spell();
        EnWrongWordActivity wrong = wrongWords();
        View list = wrong.findViewById(R.id.elv_spell);
        assertTrue(English.runUntil(() -> English.find(list, "name") != null));
        // The skipped word is listed too, alongside the wrong one.
        assertNotNull(English.find(list, "hello"));
        // The pupil's own misspelling is shown next to the correct word.
        assertNotNull(English.find(list, "nmae"));
    }

    /** A wrong word spelt again rightly is corrected once, also across an app switch, and deleting it from the book is accepted by the stand-in. */
    @Test
    public void respellingCorrectsAndDeletesAWrongWord() throws Exception {
        spell();
        EnWrongWordActivity wrong = wrongWords();
        View list = wrong.findViewById(R.id.elv_spell);
        assertTrue(English.runUntil(() -> English.find(list, "nmae") != null));
        // The book's help is closed first, so the tap below reaches the word row.
        English.closeHelp(wrong);
        AppHost.click(English.row(list, "nmae").findViewById(R.id.layout_word));
        Intent intent = AppHost.nextIntent(wrong);
        assertEquals(EnWrongWordCorrectActivity.class.getName(), intent.getComponent().getClassName());
        // The correction screen is built from the launched intent through a controller, so the app
        // switch below can be driven.
        ActivityController<EnWrongWordCorrectActivity> screen = Robolectric.buildActivity(EnWrongWordCorrectActivity.class, intent).setup();
        EnWrongWordCorrectActivity correct = screen.get();
        assertTrue(English.runUntil(() -> English.page(correct) != null));
        View page = English.page(correct);
        ((EditText) page.findViewById(R.id.mEditText)).setText("name");
        AppHost.click(page.findViewById(R.id.cvSubmit));
        // an app switch after the graded answer: the screen keeps its word, answer and count
        screen.pause().stop().restart().resume();
        AppHost.idle();
        // This second submit, after the switch, is what opens the correction result.
        AppHost.click(English.page(correct).findViewById(R.id.cvSubmit));
        EnCorrectWordSpellResultActivity result = AppHost.next(correct, EnCorrectWordSpellResultActivity.class);
        assertNotNull(English.find(result.findViewById(R.id.corrected_list), "name"));
        // Exactly one row: the word is counted once even though the screen went through an app
        // switch.
        assertEquals(1, ((ListView) result.findViewById(R.id.corrected_list)).getAdapter().getCount());
        AppHost.click(result.findViewById(R.id.finish));
        // Finishing asks for confirmation, and tvOk confirms deleting the corrected word from the
        // book.
        AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        assertTrue(AppHost.waitFor(result::isFinishing));
    }
}
