package com.evmevex.ustudy.ui.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.english.practice.EnPracticeActivity;
import com.evmevex.ustudy.ui.english.word.EnWordListActivity;
import com.evmevex.ustudy.ui.english.word.EnWordListenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** E2: the unit's words are listed, and a tapped word plays its clip until it ends. */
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

    /** E3: listening plays each word; with 连读 on it spells the word letter by letter from the app's letter clips first. */
    @Test
    public void listeningSpellsWithLinkedReading() throws Exception {
        EnWordListActivity list = wordList();
        AppHost.click(list.findViewById(R.id.readSelf));
        EnWordListenActivity listen = AppHost.next(list, EnWordListenActivity.class);
        TextView next = page(listen).findViewById(R.id.nextMission);
        assertTrue(English.runUntil(() -> next.getVisibility() == View.VISIBLE));
        assertEquals("hello", ((TextView) page(listen).findViewById(R.id.word_text)).getText().toString());

        AppHost.click(listen.findViewById(R.id.rlSettings3));
        AppHost.click(page(listen).findViewById(R.id.play2Stop));
        assertTrue(English.runUntil(() -> English.find(page(listen), "h - e - l - l - o") != null));
        assertTrue(English.runUntil(() -> English.find(page(listen), "h - e - l - l - o") == null && next.getVisibility() == View.VISIBLE));
    }

    /** The pager's page that the user sees. */
    static View page(androidx.fragment.app.FragmentActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no page shown");
    }
}
