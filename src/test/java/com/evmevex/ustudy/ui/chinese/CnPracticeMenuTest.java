/*
 * Opens the practice menu, expands the second unit's row and taps each of its four exercise
 * buttons in turn. Each started intent must target the matching screen and carry the same unit id,
 * book id and title.
 */
package com.evmevex.ustudy.ui.chinese;

import static com.evmevex.ustudy.AppHost.click;
import static com.evmevex.ustudy.AppHost.nextIntent;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evmevex.ustudy.AppHost;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.ui.chinese.character.CnCharListActivity;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictationActivity;
import com.evmevex.ustudy.ui.chinese.paragraph.CnParagraphActivity;
import com.evmevex.ustudy.ui.chinese.practice.CnPracticeActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CnPracticeMenuTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /** The book's units, each opening its four exercises. */
    @Test
    public void unitsOpenTheirFourExercises() throws Exception {
        CnPracticeActivity practice = CnSteps.practice();
        // Index 1 is the second row; unit() subtracts the first visible position, so it returns
        // the child shown for that list position.
        View unit = CnSteps.unit(practice, 1);
        assertEquals("第二单元", ((TextView) unit.findViewById(R.id.moduleName)).getText().toString());
        assertEquals("月亮船", ((TextView) unit.findViewById(R.id.moduleTitle)).getText().toString());
        // Tapping the row's top part expands it; the exercise buttons sit in the bottom part that
        // becomes visible.
        click(unit.findViewById(R.id.rlItemTop));
        assertEquals(View.VISIBLE, unit.findViewById(R.id.rlItemBottom).getVisibility());

        // buttons and screens are parallel arrays, matched by index.
        int[] buttons = {R.id.btn_paragraph, R.id.btn_char, R.id.btn_word, R.id.btn_dictation};
        Class<?>[] screens = {CnParagraphActivity.class, CnCharListActivity.class, CnWordListActivity.class, CnDictationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(unit.findViewById(buttons[i]));
            // The intent is read right after each tap, so every check applies to the button just
            // pressed.
            Intent intent = nextIntent(practice);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The extras are the same for all four buttons, because they come from the unit, not
            // from the exercise.
            assertEquals(3012, intent.getIntExtra("unitId", 0));
            assertEquals(301, intent.getIntExtra("bookId", 0));
            assertEquals("月亮船", intent.getStringExtra("title"));
        }
    }
}
