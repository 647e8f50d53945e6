package com.evmevex.ustudy.ui.english;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.model.english.PracticeSpellInfo;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.model.english.StudySituationDetailBean;
import com.evmevex.ustudy.model.english.StudyTaskInfo;
import com.evmevex.ustudy.model.english.StudyUnitInfo;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.ui.english.correctWord.activity.*;
import com.evmevex.ustudy.ui.english.dialog.activity.*;
import com.evmevex.ustudy.ui.english.practice.EnPracticeActivity;
import com.evmevex.ustudy.ui.english.section.*;
import com.evmevex.ustudy.ui.english.spell.EnSpellActivity;
import com.evmevex.ustudy.ui.english.spell.EnSpellResultActivity;
import com.evmevex.ustudy.ui.english.study.ui.*;
import com.evmevex.ustudy.ui.english.task.EnTaskDetailActivity;
import com.evmevex.ustudy.ui.english.task.EnTaskListActivity;
import com.evmevex.ustudy.ui.english.word.*;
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
 * Opens every English screen with the extras its callers pass and checks that it shows its layout
 * (a view that only that layout has). EnWalkmanActivity is left out: nothing starts it, and it
 * only runs inside a parent activity (EnWalkmanVideoPresenter reads getParent()).
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishScreensTest {

    private static final Gson GSON = new Gson();

    private static <T> T json(String s, Class<T> c) {
        return GSON.fromJson(s.replace('\'', '"'), c);
    }

    private static final String WORDS = "{'code':200,'data':{'detailModels':["
            + "{'id':1,'moduleId':5,'text':'apple','mean':'苹果','voiceUrl':'http://127.0.0.1/a.mp3','pictureUrl':'http://127.0.0.1/apple.webp','phoneticSymbol':'ap'},"
            + "{'id':2,'moduleId':5,'text':'pear','mean':'梨','voiceUrl':'http://127.0.0.1/p.mp3','pictureUrl':'http://127.0.0.1/pear.webp'}]}}";
    private static final String SECTIONS = "{'code':200,'data':{'detailModels':["
            + "{'id':1,'moduleId':7,'text':'Hello.','mean':'你好。','voiceUrl':'http://127.0.0.1/s1.mp3'},"
            + "{'id':2,'moduleId':7,'text':'Good morning.','mean':'早上好。','voiceUrl':'http://127.0.0.1/s2.mp3'}]}}";
    private static final String DIALOG = "{'code':200,'data':{'detailModels':["
            + "{'id':1,'moduleId':9,'text':'Hi, Tom.','mean':'嗨，汤姆。','role':'Amy','voiceUrl':'http://127.0.0.1/d1.mp3'},"
            + "{'id':2,'moduleId':9,'text':'Hi, Amy.','mean':'嗨，艾米。','role':'Tom','voiceUrl':'http://127.0.0.1/d2.mp3','isUserSelectedRole':true}]}}";
    private static final String DETAIL = "{'code':200,'data':{'detailModels':["
            + "{'id':1,'moduleId':9,'text':'apple','mean':'苹果','voiceUrl':'http://127.0.0.1/a.mp3','score':90,'scores':[90],'role':'Amy','userAnswer':'aple','right':false}],"
            + "'allModels':[{'id':1,'moduleId':9,'text':'apple','mean':'苹果','voiceUrl':'http://127.0.0.1/a.mp3','score':90,'role':'Amy'}]}}";
    private static final String WRONG = "{'bookId':'1','unitId':'3','unitName':'Unit 1','unitTitle':'Hello','wrongWords':["
            + "{'id':1,'wordId':'11','name':'apple','mean':'苹果','voiceUrl':'http://127.0.0.1/a.mp3','userAnswer':'aple','bookId':1}]}";

    private static Object[] row(Class<? extends Activity> c, int viewId, Object... extras) {
        return new Object[]{c, viewId, extras};
    }

    @Before
    public void everyClipPlaysHalfASecond() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void everyEnglishScreenShowsItsLayout() {
        PracticeWordInfo words = json(WORDS, PracticeWordInfo.class);
        ArrayList<PracticeSectionInfo.Section> sections = json(SECTIONS, PracticeSectionInfo.class).data.detailModels;
        ArrayList<PracticeDialogueInfo.DialogDetail> lines = json(DIALOG, PracticeDialogueInfo.class).data.detailModels;
        PracticeSpellInfo spell = json(WORDS, PracticeSpellInfo.class);
        StudySituationDetailBean detail = json(DETAIL, StudySituationDetailBean.class);
        UnitWordWrongModels wrong = json(WRONG, UnitWordWrongModels.class);
        ArrayList<StudyUnitInfo.Exercise> exercises = new ArrayList<>(Arrays.asList(json(
                "[{'exerciseId':4,'exerciseName':'读单词','hasDone':1,'score':80,'average':'75'}]", StudyUnitInfo.Exercise[].class)));
        StudyTaskInfo.DataEntity.MissionsEntity task = json("{'missionName':'第一周','status':1,'subExercise':[{'exerciseName':'读单词',"
                + "'exerciseType':1,'optionType':2,'bookId':1,'unitId':3,'unitName':'Unit 1','unitTitle':'Hello','modules':[]}]}", StudyTaskInfo.DataEntity.MissionsEntity.class);
        ArrayList<String> roles = new ArrayList<>(Arrays.asList("Amy", "Tom"));
        Object[] unit = {"bookId", 1, "unitId", 3, "unitName", "Unit 1", "unitTitle", "Hello"};
        Object[] module = {"bookId", 1, "unitId", 3, "unitName", "Unit 1", "unitTitle", "Hello", "moduleId", 7, "moduleName", "Part A"};
        Object[] study = {"DETAIL_SCORE", 90, "DETAIL_EXERCISEID", 4, "DETAIL_OBJECT", detail, "bookId", 1, "unitId", 3,
                "unitName", "Unit 1", "unitTitle", "Hello", "moduleId", 9, "moduleName", "Part A"};

        Object[][] table = {
                row(EnPracticeActivity.class, R.id.levelModeLayout),
                row(EnWordListActivity.class, R.id.followRead, unit),
                row(EnWordListenActivity.class, R.id.rlSettings3, unit, "info", words, "delta", 0),
                row(EnWordReadActivity.class, R.id.rlSettings2, unit, "info", words),
                row(EnWordReciteActivity.class, R.id.rlSettings2, unit, "info", words),
                row(EnWordReciteActivity.class, R.id.rlSettings2, unit, "info", words, "wrongWord", true),
                row(EnWordResultActivity.class, R.id.redo4, unit, "info", words, "optionType", 2),
                row(EnSectionModuleActivity.class, R.id.module_list, unit),
                row(EnSectionActivity.class, R.id.listen, module, "info", sections),
                row(EnSectionListenActivity.class, R.id.list_view, module, "info", sections),
                row(EnSectionReadActivity.class, R.id.btn_score, module, "info", sections),
                row(EnSectionReciteActivity.class, R.id.bottomPannel, module, "info", sections),
                row(EnSectionResultActivity.class, R.id.redoAll, module, "info", sections, "score", 80, "optionType", 2),
                row(EnDialogModuleActivity.class, R.id.module_list, unit),
                row(EnDialogListenActivity.class, R.id.btn_dialog_read, module, "info", lines),
                row(EnDialogChooseRoleActivity.class, R.id.btn_start_read, module, "info", lines, "roleList", roles),
                row(EnDialogReadActivity.class, R.id.rlEvaluation, module, "info", lines),
                row(EnDialogReciteActivity.class, R.id.bottomPannel, module, "info", lines),
                row(EnDialogResultActivity.class, R.id.result_list, module, "info", lines, "resultInfo", lines, "score", 80, "optionType", 2),
                row(EnSpellActivity.class, R.id.progressBar, unit),
                row(EnSpellResultActivity.class, R.id.redo3, unit, "practiceSpellInfo", spell, "score", 50,
                        "pass", new ArrayList<>(spell.data.detailModels.subList(0, 1)), "notPass", new ArrayList<>(spell.data.detailModels.subList(1, 2)), "notSpell", new ArrayList<>()),
                row(EnWrongWordActivity.class, R.id.tv_word_recite),
                row(EnWrongWordHelpActivity.class, R.id.btn_start, "type", "spell"),
                row(EnWrongWordCorrectActivity.class, R.id.viewPager, "unitWrongWord", wrong, "unitName", "Unit 1"),
                row(EnCorrectWordSpellResultActivity.class, R.id.corrected_list, "unitWrongWord", wrong, "correct", wrong.getWrongWords(), "wrong", new ArrayList<>()),
                row(EnCorrectWordReciteResultActivity.class, R.id.lv_right, "bookId", 1, "unitId", 3, "unitName", "Unit 1", "title", "Hello", "info", words),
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
            Activity activity = Robolectric.buildActivity(c, intent).setup().get();
            assertNotNull(c.getSimpleName() + " shows its layout", activity.findViewById((Integer) r[1]));
        }
    }

    private static void put(Intent intent, Object[] extras) {
        for (int i = 0; i < extras.length; i++) {
            if (extras[i] instanceof Object[]) {
                put(intent, (Object[]) extras[i]);
                continue;
            }
            String key = (String) extras[i];
            Object v = extras[++i];
            if (v instanceof Integer) intent.putExtra(key, (int) (Integer) v);
            else if (v instanceof Boolean) intent.putExtra(key, (boolean) (Boolean) v);
            else if (v instanceof String) intent.putExtra(key, (String) v);
            else intent.putExtra(key, (Serializable) v);
        }
    }
}
