/*
 * Shows how one student did on one English study unit and routes taps either to a result screen or
 * to a practice screen. The unit's exercise list arrives in the launching Intent; loadData copies
 * the word and dictation scores into text views and groups text and dialog exercises into one row
 * bean per module name for two list adapters. Tapping a practised exercise asks StudyHelper for
 * its detail, and the Handler then opens the matching result activity. Tapping an unpractised one
 * shows a prompt dialog that starts word practice (after fetching the word list) or spelling
 * practice. initView must run before initData, because loadData writes into the views that
 * initView looks up.
 */
package com.evmevex.ustudy.ui.english.study.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.model.english.StudySituationDetailBean;
import com.evmevex.ustudy.model.english.StudyUnitInfo;
import com.evmevex.ustudy.model.english.TextAdapterSourceBean;
import com.evmevex.ustudy.ui.english.spell.EnSpellActivity;
import com.evmevex.ustudy.ui.english.study.control.StudyHelper;
import com.evmevex.ustudy.ui.english.study.ui.adapter.EnStudyDetailDialogAdapter;
import com.evmevex.ustudy.ui.english.study.ui.adapter.TextAdapter;
import com.evmevex.ustudy.ui.english.word.EnWordListenActivity;
import com.evmevex.ustudy.ui.english.word.EnWordReadActivity;
import com.evmevex.ustudy.ui.english.word.EnWordReciteActivity;
import com.evmevex.ustudy.utils.StringUtil;
import com.evmevex.ustudy.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * "deprecation" covers APIs used below such as Display.getWidth and the no-argument Handler
 * constructor.
 */
@SuppressWarnings({"ResourceType", "deprecation"})
public class EnStudyDetailActivity extends BaseActivity implements View.OnClickListener {

    // Log tag, used only when the word list fetch fails.
    private static final String TAG = EnStudyDetailActivity.class.getSimpleName();

    // These seven names are compared with equals against Exercise.getExerciseName in loadData, so
    // only an exact match is sorted into a section and any other name is silently skipped.
    private static final String CONSTANT_EXERCISE_NAME_READ_WORD = "\u8bfb\u5355\u8bcd";// 读单词

    private static final String CONSTANT_EXERCISE_NAME_RECITE_WORD = "\u80cc\u5355\u8bcd";// 背单词

    private static final String CONSTANT_EXERCISE_NAME_DICTATION_WORD = "\u542c\u5199";// 听写

    private static final String CONSTANT_EXERCISE_NAME_READ_TEXT = "\u8bfb\u8bfe\u6587";// 读课文

    private static final  String CONSTANT_EXERCISE_NAME_RECITE_TEXT = "\u80cc\u8bfe\u6587";// 背课文

    private static final String CONSTANT_EXERCISE_NAME_DIALOG_READ = "\u8bfb\u5bf9\u8bdd";// 读对话

    private static final String CONSTANT_EXERCISE_NAME_DIALOG_RECITE = "\u80cc\u5bf9\u8bdd";// 背对话

    // Result and class-average views for the three fixed exercises; loadData fills them and leaves
    // them untouched when the unit lacks that exercise.
    private TextView tv_title, tv_read_word_result, tv_read_word, tv_read_word_average,
    tv_recite_word_result, tv_recite_word,
    tv_recite_word_average, tv_dictation_result, tv_recite_dictation_average;

    private ImageView
    goBack,
    iv_word,
    iv_text,
    iv_dialog,
    iv_dictation;
    private LinearLayout
    ll_word_content,
    ll_dictation_content;
    private ListView
    lv_dialog_content,
    lv_text_content;
    private TextAdapter mTextAdapter;
    private EnStudyDetailDialogAdapter mDialogAdapter;
    // Row beans for the dialog and text lists, one per distinct module name, each holding a read
    // half and a recite half; loadData creates both lists fresh, so they are never null
    // afterwards.
    private ArrayList<TextAdapterSourceBean> mDialogAdapterSourceList;
    private ArrayList<TextAdapterSourceBean> mTextAdapterSourceList;

    private Context mContext;
    private String unitName;// 单元名称
    private String title;// 单元标题
    private int bookId;// 书本ID
    private int unitId;// 单元ID
    // onClick treats exactly 1 as practised (open results) and any other value as unpractised
    // (show the prompt dialog), while loadData treats only 0 as not practised.
    private int readWordHasDone = 0; // 是否练习过读单词
    private int reciteWordHasDone = 0;// 是否练习过背单词
    private int dictationHasDone = 0;// 是否练习过听写
    private int readWordScore = 0; // 读词测试得分
    private int reciteWordScore = 0;// 背词测试得分
    private int dictationScore = 0;// 听写得分
    // Ids and scores copied from the matching exercises, later picked by gotoDetail; they stay 0
    // when the unit has no such exercise.
    private int readWordExerciseID = 0;// 读词Id
    private int reciteExerciseID = 0;// 背词Id
    private int dictationExerciseID = 0;// 听写Id
    // Expand/collapse state of the four sections: words start open, the rest closed; initView
    // applies these to icons and visibility and onClick flips them.
    private boolean isShowWord = true;
    private boolean isShowText = false;
    private boolean isShowDialog = false;
    private boolean isShowDictation = false;
    // The prompt dialog currently shown, reset to null when either of its buttons closes it.
    private Dialog dialog;
    // Raw exercise list taken from the Intent; loadData reads it once and nothing else changes it.
    private List<StudyUnitInfo.Exercise> exList;// 单元当前模块内容
    // Set by the word rows in onClick and read when the prompt dialog starts practice; the Handler
    // also overwrites it before passing it on as the "optiontype" extra.
    private int optionType; // option 类型 （2：读 3：背）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there depends on
        // it.
        setContentView(R.layout.activity_en_study_detail);

        // Order matters: loadData (inside initData) writes into text views that initView looks up,
        // so swapping these calls would hit null fields.
        initView();
        initData();
    }

    private void initData() {
        mContext = this;
        // getExtras() is dereferenced with no check, so the Intent must always carry extras.
        title = getIntent().getExtras().getString("STUDY_SITUATION_UNIT_TITLE");
        tv_title.setText(title);
        bookId = getIntent().getExtras().getInt("bookId");
        unitId = getIntent().getExtras().getInt("unit_id");
        unitName = getIntent().getExtras().getString("unit_name");
        // This replaces the text set two lines up, so the unit name is what the title view shows,
        // while title is still kept and forwarded as "unitTitle".
        tv_title.setText(unitName);
        // Unchecked cast of the serialized extra; a missing extra gives null, and loadData handles
        // that by leaving both lists empty.
        exList = (List<StudyUnitInfo.Exercise>) getIntent().getExtras().getSerializable("STUDY_SITUATION_UNIT_EXERCISE");

        // Must run before the size checks below, since it creates both source lists.
        loadData();
        // 对话
        if (mDialogAdapterSourceList.size() > 0) {
            // The adapter gets the same handler, bookId, unitId, names and title; Handler message
            // types 3 to 6 are never produced by gotoDetail in this class, so they can only come
            // from other holders of handler such as these adapters.
            mDialogAdapter = new EnStudyDetailDialogAdapter(mContext, mDialogAdapterSourceList, handler, bookId, unitId, unitName, title);
            lv_dialog_content.setAdapter(mDialogAdapter);
            // Fixes the list height to the total height of all its rows, so every row is laid out
            // at once instead of the list scrolling inside its own bounds.
            setListViewHeightBasedOnChildren(lv_dialog_content);
        }
        // 课文
        if (mTextAdapterSourceList.size() > 0) {
            mTextAdapter = new TextAdapter(mContext, mTextAdapterSourceList, handler, bookId, unitId, unitName, title);
            lv_text_content.setAdapter(mTextAdapter);
            setListViewHeightBasedOnChildren(lv_text_content);
        }

    }

    // Sums the measured height of every adapter row plus the dividers between them and writes the
    // total into the list's layout params. Example: 3 rows of 100 px with a 2 px divider give 300
    // + 2 * (3 - 1) = 304 px. With zero rows the divider term becomes negative, which is why
    // initData calls it only for non-empty lists.
    protected static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // No adapter means nothing to measure, so the height is left as it is.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as convertView makes the adapter build a fresh row view for measuring,
            // so no recycled view is reused.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED for both sizes, so each row reports its
            // natural height without a width constraint.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    // Walks the exercise list once. The three word and dictation exercises go straight into fields
    // and text views, and each read or recite text and dialog exercise is merged into the row bean
    // whose module name matches. A later duplicate word or dictation entry overwrites the earlier
    // one, since each match simply reassigns the fields.
    private void loadData() {
        mDialogAdapterSourceList = new ArrayList<>();
        mTextAdapterSourceList = new ArrayList<>();
        // The lists were created above, so on a null or empty exercise list the activity still
        // shows empty text and dialog sections instead of crashing.
        if (exList == null) {
            return;
        }
        int count = exList.size();
        if (count <= 0) {
            return;
        }
        // True while no existing row bean with the same module name has been found for the current
        // exercise.
        boolean isDialogNew;
        boolean isTextNew;
        for (int i = 0; i < count; i++) {
            //读单词
            if (CONSTANT_EXERCISE_NAME_READ_WORD.equals(exList.get(i).getExerciseName())) {
                //单词-读单词
                readWordHasDone = exList.get(i).getHasDone();
                // A score is only read and shown when the exercise is marked practised; otherwise
                // the score field keeps its previous value, 0 on first load.
                if (readWordHasDone == 0) {
                    tv_read_word_result.setText("未练习");
                } else {
                    readWordScore = exList.get(i).getScore();
                    tv_read_word_result.setText(Integer.toString(readWordScore));
                }
                // The class average is shown whether or not the student has practised.
                tv_read_word_average.setText("班级平均分 " + exList.get(i).getAverage());
                readWordExerciseID = exList.get(i).getExerciseId();
                //背单词
            } else if (CONSTANT_EXERCISE_NAME_RECITE_WORD.equals(exList.get(i).getExerciseName())) {
                // 单词-背单词
                reciteWordHasDone = exList.get(i).getHasDone();
                if (reciteWordHasDone == 0) {
                    tv_recite_word_result.setText("未练习");
                } else {
                    reciteWordScore = exList.get(i).getScore();
                    tv_recite_word_result.setText(Integer.toString(reciteWordScore));
                }
                tv_recite_word_average.setText("班级平均分 " + exList.get(i).getAverage());
                reciteExerciseID = exList.get(i).getExerciseId();
                // 听写
            } else if (CONSTANT_EXERCISE_NAME_DICTATION_WORD.equals(exList.get(i).getExerciseName())) {
                dictationHasDone = exList.get(i).getHasDone();
                if (dictationHasDone == 0) {
                    tv_dictation_result.setText("未练习");
                } else {
                    dictationScore = exList.get(i).getScore();
                    tv_dictation_result.setText(Integer.toString(dictationScore));
                }
                tv_recite_dictation_average.setText("班级平均分 " + exList.get(i).getAverage());
                dictationExerciseID = exList.get(i).getExerciseId();
                // 读课文，背课文
            } else if (CONSTANT_EXERCISE_NAME_READ_TEXT.equals(exList.get(i).getExerciseName())
            || CONSTANT_EXERCISE_NAME_RECITE_TEXT.equals(exList.get(i).getExerciseName())) {
                // Text exercises are grouped by module name, so a read and a recite exercise for
                // the same module end up in one row bean.
                isTextNew = true;
                // The first text exercise always starts a new bean; its name decides whether the
                // read or the recite half is filled.
                if (mTextAdapterSourceList.size() == 0) {
                    TextAdapterSourceBean textAdapterSourceBean = new TextAdapterSourceBean();
                    textAdapterSourceBean.setModuleId(exList.get(i).getModuleId());
                    textAdapterSourceBean.setModuleName(exList.get(i).getModuleName());
                    if (CONSTANT_EXERCISE_NAME_READ_TEXT.equals(exList.get(i).getExerciseName())) {
                        textAdapterSourceBean.setReadExerciseId(exList.get(i).getExerciseId());
                        textAdapterSourceBean.setHasDoneRead(exList.get(i).getHasDone());
                        textAdapterSourceBean.setReadAverage(exList.get(i).getAverage());
                        textAdapterSourceBean.setReadScore(Integer.toString(exList.get(i).getScore()));
                        textAdapterSourceBean.setExerciseNameRead(exList.get(i).getExerciseName());
                    } else {
                        // 背课文
                        textAdapterSourceBean.setReciteExerciseId(exList.get(i).getExerciseId());
                        textAdapterSourceBean.setHasDoneRecite(exList.get(i).getHasDone());
                        textAdapterSourceBean.setReciteAverage(exList.get(i).getAverage());
                        textAdapterSourceBean.setReciteScore(Integer.toString(exList.get(i).getScore()));
                        textAdapterSourceBean.setExerciseNameRecite(exList.get(i).getExerciseName());
                    }
                    mTextAdapterSourceList.add(textAdapterSourceBean);
                } else {
                    int textAdapterSourceCount = mTextAdapterSourceList.size();
                    // Linear search by module name; with few modules per unit the quadratic cost
                    // stays small.
                    for (int j = 0; j < textAdapterSourceCount; j++) {
                        TextAdapterSourceBean textAdapterSourceBean = mTextAdapterSourceList.get(j);
                        if (textAdapterSourceBean.getModuleName().equals(exList.get(i).getModuleName())) {
                            String readExerciseName = textAdapterSourceBean.getExerciseNameRead();
                            String reciteExerciseNameRecite = textAdapterSourceBean.getExerciseNameRecite();
                            // Only a half whose exercise name is still empty gets written, so data
                            // already stored in a half is never overwritten by a later exercise.
                            if (StringUtil.isEmpty(readExerciseName)) {
                                textAdapterSourceBean.setReadExerciseId(exList.get(i).getExerciseId());
                                textAdapterSourceBean.setHasDoneRead(exList.get(i).getHasDone());
                                textAdapterSourceBean.setReadAverage(exList.get(i).getAverage());
                                textAdapterSourceBean.setReadScore(Integer.toString(exList.get(i).getScore()));
                                textAdapterSourceBean.setExerciseNameRead(exList.get(i).getExerciseName());
                            }
                            if (StringUtil.isEmpty(reciteExerciseNameRecite)) {
                                textAdapterSourceBean.setReciteExerciseId(exList.get(i).getExerciseId());
                                textAdapterSourceBean.setHasDoneRecite(exList.get(i).getHasDone());
                                textAdapterSourceBean.setReciteAverage(exList.get(i).getAverage());
                                textAdapterSourceBean.setReciteScore(Integer.toString(exList.get(i).getScore()));
                                textAdapterSourceBean.setExerciseNameRecite(exList.get(i).getExerciseName());
                            }
                            // Stops at the first bean with the same module name, so a later bean
                            // with that name would never be reached.
                            isTextNew = false;
                            break;
                        }
                    }
                    // No bean had this module name, so a new row is appended in the order the
                    // modules first appear in exList.
                    if (isTextNew) {
                        TextAdapterSourceBean textAdapterSourceBean = new TextAdapterSourceBean();
                        textAdapterSourceBean.setModuleId(exList.get(i).getModuleId());
                        textAdapterSourceBean.setModuleName(exList.get(i).getModuleName());
                        if (CONSTANT_EXERCISE_NAME_READ_TEXT.equals(exList.get(i).getExerciseName())) {
                            textAdapterSourceBean.setReadExerciseId(exList.get(i).getExerciseId());
                            textAdapterSourceBean.setHasDoneRead(exList.get(i).getHasDone());
                            textAdapterSourceBean.setReadAverage(exList.get(i).getAverage());
                            textAdapterSourceBean.setReadScore(Integer.toString(exList.get(i).getScore()));
                            textAdapterSourceBean.setExerciseNameRead(exList.get(i).getExerciseName());
                        } else {
                            // 背课文
                            textAdapterSourceBean.setReciteExerciseId(exList.get(i).getExerciseId());
                            textAdapterSourceBean.setHasDoneRecite(exList.get(i).getHasDone());
                            textAdapterSourceBean.setReciteAverage(exList.get(i).getAverage());
                            textAdapterSourceBean.setReciteScore(Integer.toString(exList.get(i).getScore()));
                            textAdapterSourceBean.setExerciseNameRecite(exList.get(i).getExerciseName());
                        }
                        mTextAdapterSourceList.add(textAdapterSourceBean);
                    }
                }

                // 读对话，背对话
            } else if (CONSTANT_EXERCISE_NAME_DIALOG_READ.equals(exList.get(i).getExerciseName())
            || CONSTANT_EXERCISE_NAME_DIALOG_RECITE.equals(exList.get(i).getExerciseName())) {
                int dialogAdapterSourceCount;
                String dialogExerciseNameRead,
                dialogExerciseNameRecite;
                TextAdapterSourceBean textAdapterSourceBean;
                // Dialog exercises follow the same grouping by module name as the text exercises
                // above, feeding the dialog list instead.
                if (mDialogAdapterSourceList.size() == 0) {
                    textAdapterSourceBean = new TextAdapterSourceBean();
                    textAdapterSourceBean.setModuleId(exList.get(i).getModuleId());
                    textAdapterSourceBean.setModuleName(exList.get(i).getModuleName());
                    if (CONSTANT_EXERCISE_NAME_DIALOG_READ.equals(exList.get(i).getExerciseName())) {
                        textAdapterSourceBean.setReadExerciseId(exList.get(i).getExerciseId());
                        textAdapterSourceBean.setHasDoneRead(exList.get(i).getHasDone());
                        textAdapterSourceBean.setReadAverage(exList.get(i).getAverage());
                        textAdapterSourceBean.setReadScore(Integer.toString(exList.get(i).getScore()));
                        textAdapterSourceBean.setExerciseNameRead(exList.get(i).getExerciseName());
                    } else {
                        // 背对话
                        textAdapterSourceBean.setReciteExerciseId(exList.get(i).getExerciseId());
                        textAdapterSourceBean.setHasDoneRecite(exList.get(i).getHasDone());
                        textAdapterSourceBean.setReciteAverage(exList.get(i).getAverage());
                        textAdapterSourceBean.setReciteScore(Integer.toString(exList.get(i).getScore()));
                        textAdapterSourceBean.setExerciseNameRecite(exList.get(i).getExerciseName());
                    }
                    mDialogAdapterSourceList.add(textAdapterSourceBean);
                } else {
                    dialogAdapterSourceCount = mDialogAdapterSourceList.size();
                    // Reset for each dialog exercise, because the flag is shared across loop
                    // iterations.
                    isDialogNew = true;
                    for (int j = 0; j < dialogAdapterSourceCount; j++) {
                        textAdapterSourceBean = mDialogAdapterSourceList.get(j);
                        if (textAdapterSourceBean.getModuleName().equals(exList.get(i).getModuleName())) {
                            dialogExerciseNameRead = textAdapterSourceBean.getExerciseNameRead();
                            dialogExerciseNameRecite = textAdapterSourceBean.getExerciseNameRecite();
                            if (StringUtil.isEmpty(dialogExerciseNameRead)) {
                                textAdapterSourceBean.setReadExerciseId(exList.get(i).getExerciseId());
                                textAdapterSourceBean.setHasDoneRead(exList.get(i).getHasDone());
                                textAdapterSourceBean.setReadAverage(exList.get(i).getAverage());
                                textAdapterSourceBean.setReadScore(Integer.toString(exList.get(i).getScore()));
                                textAdapterSourceBean.setExerciseNameRead(exList.get(i).getExerciseName());
                            }
                            if (StringUtil.isEmpty(dialogExerciseNameRecite)) {
                                textAdapterSourceBean.setReciteExerciseId(exList.get(i).getExerciseId());
                                textAdapterSourceBean.setHasDoneRecite(exList.get(i).getHasDone());
                                textAdapterSourceBean.setReciteAverage(exList.get(i).getAverage());
                                textAdapterSourceBean.setReciteScore(Integer.toString(exList.get(i).getScore()));
                                textAdapterSourceBean.setExerciseNameRecite(exList.get(i).getExerciseName());
                            }
                            isDialogNew = false;
                            break;
                        }
                    }
                    if (isDialogNew) {
                        textAdapterSourceBean = new TextAdapterSourceBean();
                        textAdapterSourceBean.setModuleId(exList.get(i).getModuleId());
                        textAdapterSourceBean.setModuleName(exList.get(i).getModuleName());
                        if (CONSTANT_EXERCISE_NAME_DIALOG_READ.equals(exList.get(i).getExerciseName())) {
                            textAdapterSourceBean.setReadExerciseId(exList.get(i).getExerciseId());
                            textAdapterSourceBean.setHasDoneRead(exList.get(i).getHasDone());
                            textAdapterSourceBean.setReadAverage(exList.get(i).getAverage());
                            textAdapterSourceBean.setReadScore(Integer.toString(exList.get(i).getScore()));
                            textAdapterSourceBean.setExerciseNameRead(exList.get(i).getExerciseName());
                        } else {
                            textAdapterSourceBean.setReciteExerciseId(exList.get(i).getExerciseId());
                            textAdapterSourceBean.setHasDoneRecite(exList.get(i).getHasDone());
                            textAdapterSourceBean.setReciteAverage(exList.get(i).getAverage());
                            textAdapterSourceBean.setReciteScore(Integer.toString(exList.get(i).getScore()));
                            textAdapterSourceBean.setExerciseNameRecite(exList.get(i).getExerciseName());
                        }
                        mDialogAdapterSourceList.add(textAdapterSourceBean);
                    }
                }

            }
        }

    }

    // Binds every view, registers this activity as the click listener for the section headers and
    // exercise rows, and applies the starting expand/collapse state from the isShow flags.
    private void initView() {
        // These ids come from com.evmevex.study.R, not this app's R, so the layout must include views
        // with those ids.
        tv_title = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);

        goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        goBack.setOnClickListener(this);

        // 词汇
        iv_word = (ImageView) findViewById(R.id.iv_word);
        iv_word.setOnClickListener(this);
        ll_word_content = (LinearLayout) findViewById(R.id.ll_word_content);
        // Open sections use the first drawable and closed ones the variant with "2" in its name;
        // onClick switches the same pair.
        if (isShowWord) {
            iv_word.setBackgroundResource(R.drawable.danci_2x);
            ll_word_content.setVisibility(View.VISIBLE);
        } else {
            iv_word.setBackgroundResource(R.drawable.danci2_2x);
            ll_word_content.setVisibility(View.GONE);
        }
        tv_read_word_result = (TextView) findViewById(R.id.tv_read_word_result);
        tv_read_word = (TextView) findViewById(R.id.tv_read_word);
        tv_read_word_average = (TextView) findViewById(R.id.tv_read_word_average);

        tv_recite_word_result = (TextView) findViewById(R.id.tv_recite_word_result);
        tv_recite_word = (TextView) findViewById(R.id.tv_recite_word);
        tv_recite_word_average = (TextView) findViewById(R.id.tv_recite_word_average);

        // 课文
        iv_text = (ImageView) findViewById(R.id.iv_text);
        iv_text.setOnClickListener(this);
        lv_text_content = (ListView) findViewById(R.id.lv_text_content);
        if (isShowText) {
            iv_text.setBackgroundResource(R.drawable.kewen_2x);
            lv_text_content.setVisibility(View.VISIBLE);
        } else {
            iv_text.setBackgroundResource(R.drawable.kewen2_2x);
            lv_text_content.setVisibility(View.GONE);
        }

        // 对话
        iv_dialog = (ImageView) findViewById(R.id.iv_dialog);
        iv_dialog.setOnClickListener(this);
        lv_dialog_content = (ListView) findViewById(R.id.lv_dialog_content);
        if (isShowDialog) {
            iv_dialog.setBackgroundResource(R.drawable.duihua_2x);
            lv_dialog_content.setVisibility(View.VISIBLE);
        } else {
            iv_dialog.setBackgroundResource(R.drawable.duihua2_2x);
            lv_dialog_content.setVisibility(View.GONE);
        }

        // 听写
        iv_dictation = (ImageView) findViewById(R.id.iv_dictation);
        iv_dictation.setOnClickListener(this);
        ll_dictation_content = (LinearLayout) findViewById(R.id.ll_dictation_content);
        if (isShowDictation) {
            iv_dictation.setBackgroundResource(R.drawable.tingxie_2x);
            ll_dictation_content.setVisibility(View.VISIBLE);
        } else {
            iv_dictation.setBackgroundResource(R.drawable.tingxie2_2x);
            ll_dictation_content.setVisibility(View.GONE);
        }
        //听写
        ll_dictation_content.setOnClickListener(this);
        tv_dictation_result = (TextView) findViewById(R.id.dictation_result);
        tv_recite_dictation_average = (TextView) findViewById(R.id.dictation_average);

        // 读词
        findViewById(R.id.ll_read_word).setOnClickListener(this);
        // 背词
        findViewById(R.id.ll_recite_word).setOnClickListener(this);

    }

    // Header icons only toggle their section; the exercise rows either open results (practised) or
    // show the practice prompt (not practised). Cases 7, 1 and 2 here match the type codes used by
    // gotoDetail, showTipExerciseDialog and the Handler.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evmevex.study.R.id.goBack:
                finish();
                break;
            // 词汇
            case R.id.iv_word:
                if (isShowWord) {
                    isShowWord = false;
                    iv_word.setBackgroundResource(R.drawable.danci2_2x);
                    ll_word_content.setVisibility(View.GONE);
                } else {
                    isShowWord = true;
                    iv_word.setBackgroundResource(R.drawable.danci_2x);
                    ll_word_content.setVisibility(View.VISIBLE);
                }
                break;
            // 课文
            case R.id.iv_text:
                // The text and dialog sections refuse to expand when the unit produced no rows, so
                // a toast is shown and the state and icon stay as they are.
                if (mTextAdapterSourceList.size() == 0) {
                    ToastUtil.showShort(mContext, "该单元没有数据");
                    return;
                }
                if (isShowText) {
                    isShowText = false;
                    iv_text.setBackgroundResource(R.drawable.kewen2_2x);
                    lv_text_content.setVisibility(View.GONE);
                } else {
                    isShowText = true;
                    iv_text.setBackgroundResource(R.drawable.kewen_2x);
                    lv_text_content.setVisibility(View.VISIBLE);
                }
                break;
            // 对话
            case R.id.iv_dialog:
                if (mDialogAdapterSourceList.size() == 0) {
                    ToastUtil.showShort(mContext, "该单元没有数据");
                    return;
                }
                if (isShowDialog) {
                    isShowDialog = false;
                    iv_dialog.setBackgroundResource(R.drawable.duihua2_2x);
                    lv_dialog_content.setVisibility(View.GONE);
                } else {
                    isShowDialog = true;
                    iv_dialog.setBackgroundResource(R.drawable.duihua_2x);
                    lv_dialog_content.setVisibility(View.VISIBLE);
                }
                break;
            // 听写
            case R.id.iv_dictation:
                if (isShowDictation) {
                    isShowDictation = false;
                    iv_dictation.setBackgroundResource(R.drawable.tingxie2_2x);
                    ll_dictation_content.setVisibility(View.GONE);
                } else {
                    isShowDictation = true;
                    iv_dictation.setBackgroundResource(R.drawable.tingxie_2x);
                    ll_dictation_content.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_dictation_content:// 听写
                // Practised dictation opens its result through gotoDetail; otherwise the prompt
                // dialog offers to start spelling practice.
                if (dictationHasDone == 1) {
                    gotoDetail(7);
                } else {
                    showTipExerciseDialog(7);
                }
                break;
            case R.id.ll_read_word:
                // optionType must be set before showTipExerciseDialog, because the dialog's button
                // reads the field when tapped, not when the dialog is created.
                optionType = 2;
                if (readWordHasDone == 1) {
                    gotoDetail(1);
                } else {
                    showTipExerciseDialog(1);
                }
                break;
            case R.id.ll_recite_word:
                optionType = 3;
                if (reciteWordHasDone == 1) {
                    gotoDetail(2);
                } else {
                    showTipExerciseDialog(2);
                }
                break;
        }
    }

    // Builds and shows a centred modal prompt asking whether to start practice for the given type
    // (1 or 2 for words, 7 for dictation). The confirm button starts the matching flow and then
    // dismisses; the close button or Back just dismisses.
    private void showTipExerciseDialog(final int type) {
        dialog = new Dialog(mContext, R.style.dialog);
        View view = View.inflate(mContext, R.layout.dialog_want_to_exercise, null);
        //加载dialog布局
        dialog.setContentView(view);
        //关闭dialog
        view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared so the field does not keep a dismissed dialog; each new prompt builds a
                // new Dialog anyway.
                dialog.dismiss();
                dialog = null;
            }
        });
        //设置点击外部无法关闭
        dialog.setCanceledOnTouchOutside(false);
        //设置可通过返回键关闭
        dialog.setCancelable(true);
        //前去练习
        view.findViewById(R.id.bt_go_to_exercise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any type other than 1, 2 or 7 only dismisses the dialog.
                switch (type) {
                    // 读单词、背单词
                    case 1:
                    case 2:
                        // Uses the optionType field as it is at tap time (2 for read, 3 for
                        // recite), which picks the practice activity once the word list arrives.
                        gotoWordsLearning(optionType, bookId, unitId, unitName, title);
                        break;
                    case 7:
                        //听写跳转
                        gotoSpellLearning(unitName, title, bookId, unitId);
                        break;
                }
                dialog.dismiss();
                dialog = null;
            }
        });
        //获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog居中显示
        dialogWindow.setGravity(Gravity.CENTER);
        //获得屏幕
        Display d = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();//获得窗口属性
        // Example: on a display 1080 px wide the dialog width is (int)(1080 * 0.8) = 864 px; the
        // height is left to the layout.
        p.width = (int) (d.getWidth() * 0.8);// 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);//设置生效
        dialog.show();//显示对话框
    }

    // Scratch values for the last detail request, assigned only by gotoDetail.
    private int exerciseType = 0;
    private int exerciseID = 0;
    private int score = 0;

    // Loads the id and score for the chosen exercise (1 read words, 2 recite words, 7 dictation)
    // and asks StudyHelper for its detail, which reports back through handler. Any other type
    // skips the assignments and resends the previous request's values.
    private void gotoDetail(int type) {
        switch (type) {
            case 1:
                exerciseType = 1;
                exerciseID = readWordExerciseID;
                score = readWordScore;
                break;
            case 2:
                exerciseType = 2;
                exerciseID = reciteExerciseID;
                score = reciteWordScore;
                break;
            case 7:
                //听写跳转详情
                exerciseType = 7;
                exerciseID = dictationExerciseID;
                score = dictationScore;
                break;
        }
        // handler acts only on messages whose what is DETAIL_NEXT, using the "type", "score",
        // "exercise_id" and "moduleName" keys in their data.
        StudyHelper.getSingleton().getExerciseDetail(mContext, exerciseID, exerciseType, score, handler);
    }

    //拉取单词列表
    private void gotoWordsLearning(final int optionType, final int bookId, final int unitId, final String unitName, final String unitTitle) {
        // Fetches the unit's word list asynchronously and, on a success code, starts the practice
        // activity chosen by optionType, passing the fetched info along with the book, unit and
        // title extras.
        EnglishApi.getInstance().getWordList(mContext,bookId, unitId, new Subscriber<PracticeWordInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed fetch logs the error and closes this whole activity, not just the
                // prompt.
                Log.e(TAG, "拉取关卡数据失败 " + e);
                finish();
            }

            @Override
            public void onNext(PracticeWordInfo info) {
                // Only response code 200 leads to practice; any other code shows a toast and
                // closes this activity.
                if (info.code == 200) {
                    switch (optionType) {
                        case 1:
                            //听单词
                            Intent listenIntent = new Intent(mContext, EnWordListenActivity.class);
                            listenIntent.putExtra("info", info);
                            listenIntent.putExtra("delta", 0);
                            listenIntent.putExtra("bookId", bookId);
                            listenIntent.putExtra("unitName", unitName);
                            listenIntent.putExtra("unitId", unitId);
                            listenIntent.putExtra("unitTitle", unitTitle);
                            startActivity(listenIntent);
                            break;
                        case 2:
                            //读单词
                            Intent readIntent = new Intent(mContext, EnWordReadActivity.class);
                            readIntent.putExtra("info", info);
                            readIntent.putExtra("unitId", unitId);
                            readIntent.putExtra("bookId", bookId);
                            readIntent.putExtra("unitName", unitName);
                            readIntent.putExtra("unitTitle", unitTitle);
                            startActivity(readIntent);
                            break;
                        case 3:
                            //背单词
                            Intent recitedIntent = new Intent(mContext, EnWordReciteActivity.class);
                            recitedIntent.putExtra("info", info);
                            recitedIntent.putExtra("unitId", unitId);
                            recitedIntent.putExtra("bookId", bookId);
                            recitedIntent.putExtra("unitName", unitName);
                            recitedIntent.putExtra("unitTitle", unitTitle);
                            startActivity(recitedIntent);
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }


    //听写
    private void gotoSpellLearning(String unitName, String unitTitle, int bookId, int unitId) {
        // Starts spelling practice directly with the book and unit extras; no data is fetched
        // first, unlike word practice.
        Intent intent = new Intent(mContext, EnSpellActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitTitle", unitTitle);
        startActivity(intent);
    }


    // Built at field initialisation on the main thread, so messages from StudyHelper and the
    // adapters run handleMessage on the UI thread. It maps each detail type to a result activity
    // and forwards the score, exercise id, type, detail bean and unit extras.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The bundle values are read before msg.what is checked, so every message must carry a
            // data bundle even though only DETAIL_NEXT messages lead anywhere.
            StudySituationDetailBean bean = (StudySituationDetailBean) msg.getData().getSerializable("DETAIL_DATA_RESOURCE");
            int type = msg.getData().getInt("type");
            int score = msg.getData().getInt("score");
            int exercise_id = msg.getData().getInt("exercise_id");
            String moduleName = msg.getData().getString("moduleName");
            // 获取详情成功
            if (msg.what == StudyHelper.DETAIL_NEXT) {
                switch (type) {
                    // 单词-读、背
                    case 1:
                    case 2:
                        // Word reading and reciting share one result activity; DETAIL_EXERCISETYPE
                        // tells it which of the two it shows.
                        Intent intent = new Intent(mContext, EnStudyWordResultActivity.class);
                        intent.putExtra("DETAIL_SCORE", score);
                        intent.putExtra("DETAIL_EXERCISEID", exercise_id);
                        intent.putExtra("DETAIL_EXERCISETYPE", type);
                        intent.putExtra("DETAIL_OBJECT", bean);
                        intent.putExtra("bookId",bookId);
                        intent.putExtra("unitId",unitId);
                        intent.putExtra("unitName",unitName);
                        intent.putExtra("unitTitle",title);
                        startActivity(intent);
                        break;
                    // 课文-读、背
                    case 3:
                    case 4:
                        // The value set here is always replaced inside the shared block below,
                        // which sets optionType again for types 3 to 6.
                        optionType = 0;
                    //$FALL-THROUGH$
                    // 对话-读、背
                    case 5:
                    case 6:
                        Intent intent1;
                        // Types 3 and 4 open the section result activity and types 5 and 6 the
                        // dialog result activity; odd types map to optionType 2 (read) and even
                        // types to 3 (recite). Example: type 4 opens the section result with
                        // optionType 3.
                        if (type == 3 || type == 4) {
                            intent1 = new Intent(mContext, EnStudySectionResultActivity.class);
                            if (type == 3) {//读课文
                                optionType = 2;
                            } else {
                                optionType = 3;
                            }
                        } else {
                            intent1 = new Intent(mContext, EnStudyDialogResultActivity.class);
                            if (type == 5) {
                                optionType = 2;
                            } else {
                                optionType = 3;
                            }
                        }
                        intent1.putExtra("DETAIL_SCORE", score);
                        intent1.putExtra("DETAIL_EXERCISEID", exercise_id);
                        intent1.putExtra("DETAIL_EXERCISETYPE", type);
                        intent1.putExtra("DETAIL_OBJECT", bean);
                        intent1.putExtra("bookId",bookId);
                        intent1.putExtra("unitId",unitId);
                        intent1.putExtra("unitName",unitName);
                        intent1.putExtra("unitTitle",title);
                        // The module id is taken from the first entry of the detail bean, so the
                        // bean must be non-null and contain at least one detail model.
                        intent1.putExtra("moduleId",bean.getData().getDetailModels().get(0).getModuleId());
                        intent1.putExtra("moduleName",moduleName);
                        intent1.putExtra("optiontype",optionType);
                        startActivity(intent1);
                        break;
                    //跳转听写细节
                    case 7:
                        // Dictation detail (type 7) opens the spelling result activity without
                        // module or option extras.
                        Intent intent2 = new Intent(mContext, EnStudySpellResultActivity.class);
                        intent2.putExtra("DETAIL_SCORE", score);
                        intent2.putExtra("DETAIL_EXERCISEID", exercise_id);
                        intent2.putExtra("DETAIL_EXERCISETYPE", type);
                        intent2.putExtra("DETAIL_OBJECT", bean);
                        intent2.putExtra("bookId",bookId);
                        intent2.putExtra("unitId",unitId);
                        intent2.putExtra("unitName",unitName);
                        intent2.putExtra("unitTitle",title);
                        startActivity(intent2);
                        break;
                }
            }
        }
    };
}
