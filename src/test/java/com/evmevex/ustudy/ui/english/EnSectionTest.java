package com.evmevex.ustudy.ui.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.ui.english.section.EnSectionActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionListenActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionModuleActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionReadActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionReciteActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The text jobs: listening to a text, reading it aloud, reciting it. */
@RunWith(RobolectricTestRunner.class)
public class EnSectionTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** 课文 → the unit's text module → its sentences. */
    private static EnSectionActivity text() throws InterruptedException {
        EnSectionModuleActivity modules = English.exercise(English.practice(), "Unit 1", R.id.rlFrameKeWen, EnSectionModuleActivity.class);
        ListView list = modules.findViewById(R.id.module_list);
        assertTrue(AppHost.waitFor(() -> English.find(list, "Text") != null));
        English.tap(list, English.row(list, "Text"));
        EnSectionActivity text = AppHost.next(modules, EnSectionActivity.class);
        assertTrue(English.find(text.findViewById(R.id.list_view), "What is your name?") != null);
        return text;
    }

    /** The microphone hears a voice (a 440 Hz tone) for that long from the start of a recording, then silence. */
    private static void voiceFor(double seconds) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short s = sample < seconds * 16000 ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0)) : 0;
                    buffer[offset + i] = (byte) s;
                    buffer[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
    }

    /** The sentences that the result screen was given, as they were uploaded. */
    @SuppressWarnings("unchecked")
    private static List<PracticeSectionInfo.Section> info(EnSectionResultActivity result) {
        return (List<PracticeSectionInfo.Section>) result.getIntent().getSerializableExtra("info");
    }

    /** Listening plays the text's sentences one after another, then the screen closes. */
    @Test
    public void listeningToATextPlaysItToTheEnd() throws Exception {
        EnSectionActivity text = text();
        AppHost.click(text.findViewById(R.id.listen));
        EnSectionListenActivity listen = AppHost.next(text, EnSectionListenActivity.class);
        assertTrue(English.runUntil(listen::isFinishing));
    }

    /** A tapped sentence plays and is recorded and scored; submitting (one sentence read, confirmed) gives a scored result. */
    @Test
    public void readingATextAloudGivesAScoredResult() throws Exception {
        EnSectionActivity text = text();
        AppHost.click(text.findViewById(R.id.read));
        AppHost.pauseFrames();
        EnSectionReadActivity read = AppHost.next(text, EnSectionReadActivity.class);
        ListView list = read.findViewById(R.id.listview);
        assertTrue(English.runUntil(() -> English.find(list, "Hello, I am Tom.") != null));
        voiceFor(1.5);
        English.tap(list, English.row(list, "Hello, I am Tom."));
        assertTrue(English.runUntil(() -> English.row(list, "Hello, I am Tom.").findViewById(R.id.tv_score).isShown()));
        list.setSelection(list.getCount() - 1);
        assertTrue(English.runUntil(() -> English.find(list, "提交") != null));
        AppHost.click(English.row(list, "提交"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppHost.click(confirm.findViewById(R.id.cancel));
        EnSectionResultActivity result = AppHost.next(read, EnSectionResultActivity.class);
        English.assertScored(result);
        // the sentence was read in 1.5 s: its recording time is 1500 ms, not whole seconds
        PracticeSectionInfo.Section hello = info(result).get(0);
        assertEquals("Hello, I am Tom.", hello.text);
        assertEquals(1500, hello.getDuration());
    }

    /** The whole text is recited in one recording; its end scores it, uploads it and shows the score. */
    @Test
    public void recitingATextGivesAScoredUploadedResult() throws Exception {
        EnSectionActivity text = text();
        voiceFor(4.5);
        AppHost.click(text.findViewById(R.id.recite));
        AppHost.pauseFrames();
        EnSectionReciteActivity recite = AppHost.next(text, EnSectionReciteActivity.class);
        English.runUntil(() -> false, 5000);
        recite.findViewById(R.id.bottomPannel).performClick();
        // the result opens only once the stand-in has taken the score
        assertTrue(English.runUntil(() -> shadowOf(recite).peekNextStartedActivity() != null));
        EnSectionResultActivity result = AppHost.next(recite, EnSectionResultActivity.class);
        English.assertScored(result);
        // the whole text was recited in 4.5 s: the recording time kept with it is 4500 ms, not whole seconds
        assertEquals(4500, info(result).get(0).getDuration());
    }
}
