/*
 * Reads the three word lists, the score and the unit data from the launching intent, then shows
 * the score image and one section per non-empty list, with the count in its header. Five buttons
 * share one touch listener that shrinks them on press and restores them on release. Their click
 * listeners start a new round, finish, or open the back dialog. A redo forwards the received data
 * unchanged to a new spelling screen and closes this one.
 */
package com.evmevex.ustudy.ui.english.spell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.english.PracticeSpellInfo;
import com.evmevex.ustudy.ui.base.result.presenter.BackDialogPresenter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.CommonView.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result screen of a spelling round: the score image and the passed, failed and unspelled words.
 * Each redo sends the three lists back to EnSpellActivity with the resetIndex it reads (1 passed,
 * 2 failed, 3 unspelled, 4 the whole unit).
 */
public class EnSpellResultActivity extends BaseActivity {
    private String TAG = "EnSpellResultActivity";
    private ListViewForScrollView listView1, listView2, listView3;
    private RelativeLayout rlHead, rlView1, rlView2, rlView3;
    private ImageView scoreImage1, scoreImage2, scoreImage3, scoreImage4;
    private TextView gradeText1, gradeText2, gradeText3, redo1, redo2, redo3, redoAll, finish;
    private ScrollView mScrollView;
    /**
     * The three lists start empty, so a missing extra leaves a size of 0 and its section hidden
     * instead of a null list.
     */
    private List<PracticeSpellInfo.Word> notPass = new ArrayList<>();
    private List<PracticeSpellInfo.Word> pass = new ArrayList<>();
    private List<PracticeSpellInfo.Word> notSpell = new ArrayList<>();
    private PracticeSpellInfo practiceSpellInfo;
    private int score;
    private int bookId;
    private String unitName;
    private int unitId;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        // Each list is replaced only when its extra is present, which otherwise keeps the empty
        // default. The unchecked cast assumes the sender put a List of Word.
        if (intent.getSerializableExtra("pass") != null)
            pass = (List<PracticeSpellInfo.Word>) intent.getSerializableExtra("pass");
        if (intent.getSerializableExtra("notPass") != null)
            notPass = (List<PracticeSpellInfo.Word>) intent.getSerializableExtra("notPass");
        if (intent.getSerializableExtra("notSpell") != null)
            notSpell = (List<PracticeSpellInfo.Word>) intent.getSerializableExtra("notSpell");
        // practiceSpellInfo stays null if the extra is absent. It is only passed on again by redo.
        practiceSpellInfo = (PracticeSpellInfo) intent.getSerializableExtra("practiceSpellInfo");
        // score, bookId and unitId default to 0 when their extra is missing.
        score = intent.getIntExtra("score", 0);
        bookId = intent.getIntExtra("bookId", 0);
        unitName = intent.getStringExtra("unitName");
        unitId = intent.getIntExtra("unitId", 0);

        // The layout must be set before findViews, and the views must be found before listeners
        // are attached. initViewAfter needs both the views and the intent data read above.
        setContentView(R.layout.activity_en_spell_result);
        findViews();
        initViews();
        initViewAfter();
    }

    private void findViews() {
        scoreImage1 = (ImageView) findViewById(R.id.scoreImage1);
        scoreImage2 = (ImageView) findViewById(R.id.scoreImage2);
        scoreImage3 = (ImageView) findViewById(R.id.scoreImage3);
        scoreImage4 = (ImageView) findViewById(R.id.scoreImage4);
        rlHead = (RelativeLayout) findViewById(R.id.rlHead);
        rlView1 = (RelativeLayout) findViewById(R.id.rlView1);
        rlView2 = (RelativeLayout) findViewById(R.id.rlView2);
        rlView3 = (RelativeLayout) findViewById(R.id.rlView3);
        gradeText1 = (TextView) findViewById(R.id.gradeText1);
        gradeText2 = (TextView) findViewById(R.id.gradeText2);
        gradeText3 = (TextView) findViewById(R.id.gradeText3);
        listView1 = (ListViewForScrollView) findViewById(R.id.listView1);
        listView2 = (ListViewForScrollView) findViewById(R.id.listView2);
        listView3 = (ListViewForScrollView) findViewById(R.id.listView3);
        redo1 = (TextView) findViewById(R.id.redo1);
        redo2 = (TextView) findViewById(R.id.redo2);
        redo3 = (TextView) findViewById(R.id.redo3);
        redoAll = (TextView) findViewById(R.id.redoAll);
        finish = (TextView) findViewById(R.id.finish);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
    }

    private void initViews() {
        // The back button id is taken from the com.evmevex.study R class rather than this app's R.
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back, whether from the button or the system key, opens the back dialog rather
                // than finishing directly.
                BackDialogPresenter.showBackDialog(EnSpellResultActivity.this);
            }
        });
        redo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo(1);
            }
        });
        redo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo(2);
            }
        });
        redo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo(3);
            }
        });
        redoAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo(4);
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The touch listener returns false, so these buttons still receive the click handlers set
        // above.
        finish.setOnTouchListener(touchListener);
        redoAll.setOnTouchListener(touchListener);
        redo1.setOnTouchListener(touchListener);
        redo2.setOnTouchListener(touchListener);
        redo3.setOnTouchListener(touchListener);
    }

    private void initViewAfter() {
        CommonTools.setScoreImage(score, rlHead, scoreImage1, scoreImage2, scoreImage3, scoreImage4);
        //正确的词
        if (pass.size() > 0) {
            rlView1.setVisibility(View.VISIBLE);
            // The header carries the count, so three passed words give 正确（3个）.
            gradeText1.setText("正确（" + pass.size() + "个）");
            // Only the failed list is built with isNotPass true, so only its rows show the user's
            // spelling.
            listView1.setAdapter(new ResultSpellAdapter(mContext, pass, false));
            // Lists are made non-focusable so they do not take focus inside the scroll view. The
            // scroll view is moved back to the top once all sections are filled.
            listView1.setFocusable(false);
        } else {
            rlView1.setVisibility(View.GONE);
        }
        //错误的词
        if (notPass.size() > 0) {
            rlView2.setVisibility(View.VISIBLE);
            gradeText2.setText("错误（" + notPass.size() + "个）");
            listView2.setAdapter(new ResultSpellAdapter(mContext, notPass, true));
            listView2.setFocusable(false);
        } else {
            rlView2.setVisibility(View.GONE);
        }
        //未拼写的词
        if (notSpell.size() > 0) {
            rlView3.setVisibility(View.VISIBLE);
            gradeText3.setText("未拼写（" + notSpell.size() + "个）");
            listView3.setAdapter(new ResultSpellAdapter(mContext, notSpell, false));
            listView3.setFocusable(false);
        } else {
            rlView3.setVisibility(View.GONE);
        }
        mScrollView.scrollTo(0, 0);
    }

    /**
     * resetIndex as read by EnSpellActivity: 1 passed, 2 failed, 3 unspelled, 4 the whole unit.
     */
    private void redo(int resetIndex) {
        // All three lists go back whatever resetIndex is, together with isReset true and the unit
        // data, so the spelling screen receives everything for any of the four choices.
        Intent intent = new Intent(this, EnSpellActivity.class);
        intent.putExtra("notPass", (Serializable) notPass);
        intent.putExtra("pass", (Serializable) pass);
        intent.putExtra("notSpell", (Serializable) notSpell);
        intent.putExtra("practiceSpellInfo", practiceSpellInfo);
        intent.putExtra("isReset", true);
        intent.putExtra("resetIndex", resetIndex);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitId", unitId);
        startActivity(intent);
        // Finishing here removes the result screen, so leaving the new round does not return to
        // it.
        finish();
    }

    @Override
    public void onBackPressed() {
        BackDialogPresenter.showBackDialog(this);
    }

    /**
     * The same field is handed to both scale helpers for every button.
     */
    ScaleAnimation animation2 = null;

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down shrinks the button. Up, cancel and outside all enlarge it, so a finger that
            // slides off still restores the size.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CommonTools.scaleAnimationShrink(animation2, v);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
            }
            // Returning false leaves the event unconsumed, which lets the click listener run on
            // release.
            return false;
        }
    };

    /**
     * Each row shows the text, sound mark and meaning, and only failed words add a line with the
     * user's answer. words must not be null, which holds because the activity passes only its
     * never-null lists.
     */
    class ResultSpellAdapter extends BaseAdapter {
        private Context context;
        private List<PracticeSpellInfo.Word> words;
        private boolean isNotPass;

        public ResultSpellAdapter(Context context, List<PracticeSpellInfo.Word> words, boolean isNotPass) {
            this.context = context;
            this.words = words;
            this.isNotPass = isNotPass;
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int i) {
            return words.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                // Inflating with the parent but attachToRoot false applies the row's layout params
                // without adding the row to the list.
                view = LayoutInflater.from(context).inflate(R.layout.item_en_study_spell_result_list, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
                viewHolder.tvSoundMark = (TextView) view.findViewById(R.id.tvSoundMark);
                viewHolder.tvMean = (TextView) view.findViewById(R.id.tvMean);
                viewHolder.rlBottomItem = (RelativeLayout) view.findViewById(R.id.rlBottomItem);
                viewHolder.tvMyText = (TextView) view.findViewById(R.id.tvMyText);
                view.setTag(viewHolder);
            } else {
                // A recycled row carries its holder in the tag.
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tvName.setText(words.get(i).text);
            viewHolder.tvSoundMark.setText(words.get(i).soundMark);
            viewHolder.tvMean.setText(words.get(i).mean);
            if (isNotPass) {
                viewHolder.rlBottomItem.setVisibility(View.VISIBLE);
                // For a failed word the bottom line reads 我的拼写: followed by getUserAnswer(), for
                // example 我的拼写: aple.
                viewHolder.tvMyText.setText("我的拼写: " + words.get(i).getUserAnswer());
            } else {
                viewHolder.rlBottomItem.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            TextView tvName;
            TextView tvSoundMark;
            TextView tvMean;
            RelativeLayout rlBottomItem;
            TextView tvMyText;
        }
    }
}
