/*
 * Checks that the English practice menu lists the book's units, and that expanding Unit 1 shows
 * all four of its exercise tiles: word, text, dialogue and spelling.
 */
package com.evmevex.ustudy.ui.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.english.practice.EnPracticeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnPracticeMenuTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** The practice menu lists the book's units, and an opened unit offers its four exercises. */
    @Test
    public void practiceMenuShowsUnitsAndTheirFourExercises() throws Exception {
        EnPracticeActivity practice = English.practice();
        View list = practice.findViewById(R.id.listView);
        AppHost.waitFor(() -> English.find(list, "Unit 2") != null);
        // "Hello" is expected in the list as well as the unit names.
        assertNotNull(English.find(list, "Hello"));
        View row = English.row(list, "Unit 1");
        AppHost.click(row.findViewById(R.id.rlItemTop));
        // The row is looked up again after the tap, so the check reads it as it stands after
        // expanding.
        row = English.row(list, "Unit 1");
        for (int tile : new int[]{R.id.rlFrameWord, R.id.rlFrameKeWen, R.id.rlFrameDialogue, R.id.rlFrameSpell}) {
            assertEquals(View.VISIBLE, row.findViewById(tile).getVisibility());
        }
    }
}
