/*
 * Builds English screens straight from intents whose extras copy what their callers pass, and
 * asserts that each has inflated one known view. Model objects come from compact JSON literals
 * read through Gson. Each row of the table holds a class, a view id and a varargs array of
 * key/value extras. The put method flattens nested arrays in that array, so the shared study
 * extras can be dropped into several rows. Before the test, every media source is given a fixed
 * clip length, so screens that play audio can prepare it.
 */
package com.evmevex.ustudy.ui.english;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.StudySituationDetailBean;
import com.evmevex.ustudy.model.english.StudyTaskInfo;
import com.evmevex.ustudy.model.english.StudyUnitInfo;
import com.evmevex.ustudy.ui.english.correctWord.activity.EnWrongWordHelpActivity;
import com.evmevex.ustudy.ui.english.study.ui.*;
import com.evmevex.ustudy.ui.english.task.EnTaskDetailActivity;
import com.evmevex.ustudy.ui.english.task.EnTaskListActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Opens the English screens that the jobs' tests do not reach through the app (the help page, the
 * study results, and the orphan study list and task screens) with the extras their callers pass,
 * and checks that each shows its layout. EnWalkmanActivity is left out: nothing starts it, and it
 * only runs inside a parent activity (EnWalkmanVideoPresenter reads getParent()).
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishScreensTest {

    /**
     * One shared Gson instance serves all the json calls.
     */
    private static final Gson GSON = new Gson();

    /**
     * Single quotes are turned into double quotes so the JSON can be written inside Java strings
     * without escapes; a literal apostrophe in the data would be turned as well.
     */
    private static <T> T json(String s, Class<T> c) {
        return GSON.fromJson(s.replace('\'', '"'), c);
    }

    /**
     * One detail model whose user answer differs from its text and is marked not right, plus the
     * same item in the full model list.
     */
    private static final String DETAIL = "{'code':200,'data':{'detailModels':["
            + "{'id':1,'moduleId':9,'text':'apple','mean':'苹果','voiceUrl':'http://127.0.0.1/a.mp3','score':90,'scores':[90],'role':'Amy','userAnswer':'aple','right':false}],"
            + "'allModels':[{'id':1,'moduleId':9,'text':'apple','mean':'苹果','voiceUrl':'http://127.0.0.1/a.mp3','score':90,'role':'Amy'}]}}";

    /**
     * Because extras is varargs, r[2] is always an Object[], possibly empty, which the loop casts
     * without checking.
     */
    private static Object[] row(Class<? extends Activity> c, int viewId, Object... extras) {
        return new Object[]{c, viewId, extras};
    }

    @Before
    public void everyClipPlaysHalfASecond() {
        // MediaInfo(500, 0) means every data source reports a 500 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void everyEnglishScreenShowsItsLayout() {
        StudySituationDetailBean detail = json(DETAIL, StudySituationDetailBean.class);
        ArrayList<StudyUnitInfo.Exercise> exercises = new ArrayList<>(Arrays.asList(json(
                "[{'exerciseId':4,'exerciseName':'读单词','hasDone':1,'score':80,'average':'75'}]", StudyUnitInfo.Exercise[].class)));
        StudyTaskInfo.DataEntity.MissionsEntity task = json("{'missionName':'第一周','status':1,'subExercise':[{'exerciseName':'读单词',"
                + "'exerciseType':1,'optionType':2,'bookId':1,'unitId':3,'unitName':'Unit 1','unitTitle':'Hello','modules':[]}]}", StudyTaskInfo.DataEntity.MissionsEntity.class);
        // Common extras for the four study result screens; each row nests this array and then adds
        // its own exercise type and option type.
        Object[] study = {"DETAIL_SCORE", 90, "DETAIL_EXERCISEID", 4, "DETAIL_OBJECT", detail, "bookId", 1, "unitId", 3,
                "unitName", "Unit 1", "unitTitle", "Hello", "moduleId", 9, "moduleName", "Part A"};

        Object[][] table = {
                row(EnWrongWordHelpActivity.class, R.id.btn_start, "type", "spell"),
                row(EnStudyListActivity.class, R.id.study_list),
                row(EnStudyDetailActivity.class, R.id.iv_dictation, "STUDY_SITUATION_UNIT_TITLE", "Hello", "STUDY_SITUATION_UNIT_EXERCISE", exercises,
                        "bookId", 1, "unit_id", 3, "unit_name", "Unit 1"),
                row(EnStudyWordResultActivity.class, R.id.btn_restart, study, "DETAIL_EXERCISETYPE", 1),
                row(EnStudySectionResultActivity.class, R.id.btn_restart, study, "DETAIL_EXERCISETYPE", 3, "optiontype", 2),
                row(EnStudyDialogResultActivity.class, R.id.btn_restart, study, "DETAIL_EXERCISETYPE", 5, "optiontype", 2),
                row(EnStudySpellResultActivity.class, R.id.listView3, study, "DETAIL_EXERCISETYPE", 7),
                row(EnTaskListActivity.class, R.id.top_line),
                row(EnTaskDetailActivity.class, R.id.expandableListView, "task", task, "totalCount", 10),
        };
        for (Object[] r : table) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) r[0];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
            put(intent, (Object[]) r[2]);
            // setup() takes the activity through create, start, postCreate, resume and visible, so
            // a layout set in onCreate is attached.
            Activity activity = Robolectric.buildActivity(c, intent).setup().get();
            // findViewById gives null when the expected layout was not inflated, and the message
            // names the screen that failed.
            assertNotNull(c.getSimpleName() + " shows its layout", activity.findViewById((Integer) r[1]));
        }
    }

    private static void put(Intent intent, Object[] extras) {
        for (int i = 0; i < extras.length; i++) {
            // A nested array is expanded in place, so row(c, id, study, "DETAIL_EXERCISETYPE", 1)
            // puts study's pairs and then the type.
            if (extras[i] instanceof Object[]) {
                put(intent, (Object[]) extras[i]);
                continue;
            }
            String key = (String) extras[i];
            // The pre-increment takes the value that follows its key; an odd number of items would
            // index past the end and throw.
            Object v = extras[++i];
            // Integers and booleans are unboxed to pick the primitive putExtra overloads; lists
            // and beans fall through to the Serializable one.
            if (v instanceof Integer) intent.putExtra(key, (int) (Integer) v);
            else if (v instanceof Boolean) intent.putExtra(key, (boolean) (Boolean) v);
            else if (v instanceof String) intent.putExtra(key, (String) v);
            else intent.putExtra(key, (Serializable) v);
        }
    }
}
