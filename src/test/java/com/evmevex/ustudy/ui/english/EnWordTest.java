package com.evmevex.ustudy.ui.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.english.correctWord.activity.EnCorrectWordReciteResultActivity;
import com.evmevex.ustudy.ui.english.correctWord.activity.EnWrongWordActivity;
import com.evmevex.ustudy.ui.english.practice.EnPracticeActivity;
import com.evmevex.ustudy.ui.english.word.EnWordListActivity;
import com.evmevex.ustudy.ui.english.word.EnWordListenActivity;
import com.evmevex.ustudy.ui.english.word.EnWordReadActivity;
import com.evmevex.ustudy.ui.english.word.EnWordReciteActivity;
import com.evmevex.ustudy.ui.english.word.EnWordResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The word jobs: the list and its audio, listening, reading aloud and reciting. */
@RunWith(RobolectricTestRunner.class)
public class EnWordTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    private static EnWordListActivity wordList() throws InterruptedException {
        EnPracticeActivity practice = English.practice();
        EnWordListActivity list = English.exercise(practice, "Unit 1", R.id.rlFrameWord, EnWordListActivity.class);
        assertTrue(AppHost.waitFor(() -> English.find(list.findViewById(R.id.listView), "hello") != null));
        return list;
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The unit's words are listed, and a tapped word plays its clip until it ends. */
    @Test
    public void wordListPlaysAWord() throws Exception {
        EnWordListActivity list = wordList();
        ListView words = list.findViewById(R.id.listView);
        assertEquals(3, words.getCount());
        View row = English.row(words, "friend");
        AppHost.click(row.findViewById(R.id.rl1));
        assertEquals(R.drawable.play_ic_playing, icon(English.row(words, "friend").findViewById(R.id.play)));
        assertTrue(English.runUntil(() -> icon(English.row(words, "friend").findViewById(R.id.play)) == R.drawable.play_ic_stop));
    }

    /** Listening plays each word; with 连读 on it spells the word letter by letter from the app's letter clips first. */
    @Test
    public void listeningSpellsWithLinkedReading() throws Exception {
        EnWordListActivity list = wordList();
        AppHost.click(list.findViewById(R.id.readSelf));
        EnWordListenActivity listen = AppHost.next(list, EnWordListenActivity.class);
        TextView next = English.page(listen).findViewById(R.id.nextMission);
        assertTrue(English.runUntil(() -> next.getVisibility() == View.VISIBLE));
        assertEquals("hello", ((TextView) English.page(listen).findViewById(R.id.word_text)).getText().toString());

        AppHost.click(listen.findViewById(R.id.rlSettings3));
        AppHost.click(English.page(listen).findViewById(R.id.play2Stop));
        assertTrue(English.runUntil(() -> English.find(English.page(listen), "h - e - l - l - o") != null));
        assertTrue(English.runUntil(() -> English.find(English.page(listen), "h - e - l - l - o") == null && next.getVisibility() == View.VISIBLE));
    }

    /** Each word plays, is recorded (a voice) and scored; the result sorts the words by score and shows every word of a group. */
    @Test
    public void readingWordsAloudGivesAScoredResult() throws Exception {
        EnWordListActivity list = wordList();
        AppHost.click(list.findViewById(R.id.followRead));
        AppHost.pauseFrames();
        EnWordReadActivity read = AppHost.next(list, EnWordReadActivity.class);
        runToResult(read);
        EnWordResultActivity result = AppHost.next(read, EnWordResultActivity.class);
        assertEquals("优秀（3个）", ((TextView) result.findViewById(R.id.gradeText1)).getText().toString());
        // the scrolled page shows each word of the group, not the first alone
        AppHost.elapse(100);
        assertEquals(3, ((ListView) result.findViewById(R.id.listView1)).getChildCount());
    }

    /** Reciting words from memory (silence: none is said) gives a result that lists them all as missed. */
    @Test
    public void recitingWordsGivesAResult() throws Exception {
        EnWordListActivity list = wordList();
        AppHost.click(list.findViewById(R.id.recite));
        AppHost.microphone(false);
        AppHost.pauseFrames();
        EnWordReciteActivity recite = AppHost.next(list, EnWordReciteActivity.class);
        runToResult(recite);
        EnWordResultActivity result = AppHost.next(recite, EnWordResultActivity.class);
        assertEquals("漏读（3个）", ((TextView) result.findViewById(R.id.gradeText4)).getText().toString());
    }

    /** Words missed in a recital stand in the wrong-word book; recited again rightly, the result lists them as corrected, and 完成 → OK deletes them from the book. */
    @Test
    public void recitingWrongWordsCorrectsThem() throws Exception {
        EnWordListActivity list = wordList();
        AppHost.click(list.findViewById(R.id.recite));
        AppHost.microphone(false);
        EnWordReciteActivity missed = AppHost.next(list, EnWordReciteActivity.class);
        runToResult(missed);
        AppHost.nextIntent(missed);

        EnWrongWordActivity wrong = EnSpellTest.wrongWords();
        AppHost.click(wrong.findViewById(R.id.tv_word_recite));
        View words = wrong.findViewById(R.id.elv_word_recite);
        assertTrue(English.runUntil(() -> English.find(words, "friend") != null));
        English.closeHelp(wrong);
        AppHost.click(English.row(words, "friend").findViewById(R.id.layout_word));
        AppHost.microphone(true);
        AppHost.pauseFrames();
        EnWordReciteActivity recite = AppHost.next(wrong, EnWordReciteActivity.class);
        runToResult(recite);
        EnCorrectWordReciteResultActivity result = AppHost.next(recite, EnCorrectWordReciteResultActivity.class);
        assertTrue(English.runUntil(() -> English.find(result.findViewById(R.id.lv_right), "friend") != null));
        AppHost.click(result.findViewById(R.id.btn_complete));
        AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        // the answer comes back on the main thread as the test clock runs on
        assertTrue(English.runUntil(result::isFinishing, 20000));
        EnWrongWordActivity again = Robolectric.buildActivity(EnWrongWordActivity.class).setup().get();
        AppHost.click(again.findViewById(R.id.tv_word_recite));
        View left = again.findViewById(R.id.elv_word_recite);
        assertTrue(English.runUntil(() -> English.find(left, "hello") != null));
        assertNull(English.find(left, "friend"));
    }

    /** Runs the pager's words, tapping 下一个 where a page offers it, until the screen starts another. */
    static void runToResult(FragmentActivity activity) throws InterruptedException {
        assertTrue(English.runUntil(() -> {
            View page = English.page(activity);
            View next = page == null ? null : page.findViewById(R.id.nextMission);
            if (next != null && next.isShown() && next.isEnabled()) next.performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        }));
    }
}
