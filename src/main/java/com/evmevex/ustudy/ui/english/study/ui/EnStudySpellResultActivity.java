/*
 * Shows the outcome of a spelling practice. onCreate reads a detail object, a score and task
 * identifiers from the launching Intent, and loadData splits the detail models into correct and
 * incorrect words. initViewAfter then fills two in-scroll lists and the score images. onCreate
 * must run setContentView, findViews, initViews and initViewAfter in that order, because each step
 * uses the views bound by the one before it. The restart button forwards both word lists, the
 * converted practice info and the task identifiers to EnSpellActivity and closes this screen,
 * while the back button only closes it.
 */
package com.evmevex.ustudy.ui.english.study.ui;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.english.PracticeSpellInfo;
import com.evmevex.ustudy.model.english.StudySituationDetailBean;
import com.evmevex.ustudy.ui.english.spell.EnSpellActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.CommonView.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnStudySpellResultActivity extends BaseActivity {
    private String TAG = "EnStudySpellResultActivity";
    private ListViewForScrollView listView1, listView2, listView3;
    private RelativeLayout rlHead, rlView1, rlView2, rlView3;
    private ImageView goBack,scoreImage1, scoreImage2, scoreImage3, scoreImage4, gradeImage2, gradeImage, gradeImage3;
    private TextView gradeText1, gradeText2, gradeText3;
    private LinearLayout ll1;
    private RelativeLayout rlScore, rlScoreText;
    private ScrollView mScrollView;
    /**
     * Both lists start empty, so initViewAfter and spellRestart still work with zero words when
     * loadData returns early.
     */
    List<StudySituationDetailBean.DetailModels> notPass = new ArrayList<>();
    List<StudySituationDetailBean.DetailModels> pass = new ArrayList<>();
    private View mBtnRestart;
    private Context mContext;
    private PracticeSpellInfo practiceSpellInfo;
    private StudySituationDetailBean info = new StudySituationDetailBean();
    /**
     * Score from the "DETAIL_SCORE" extra, defaulting to 0, which CommonTools.setScoreImage turns
     * into the score images in the header.
     */
    int score;
    public int taskType;
    public int bookId;
    public String unitName;
    public int unitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        Intent intent = getIntent();
        // Without the "DETAIL_OBJECT" extra this is null, and loadData then leaves both word lists
        // empty.
        info=(StudySituationDetailBean)intent.getSerializableExtra("DETAIL_OBJECT");
        practiceSpellInfo=PracticeSpellInfo.convertFromStudySpell(info);
        score=intent.getIntExtra("DETAIL_SCORE",0);
        taskType = intent.getIntExtra("taskType", 0);
        // The fallback is the field's own current value, which is still the int default 0 at this
        // point.
        bookId = intent.getIntExtra("bookId",bookId);
        unitName = intent.getStringExtra("unitName");
        unitId = intent.getIntExtra("unitId",0);

        // The layout is set before findViews, since findViewById needs the inflated hierarchy to
        // return the views.
        setContentView(R.layout.activity_en_study_spell_result);
        findViews();
        initViews();
        initViewAfter();
    }

    /**
     * Shared by touchListener, which hands it to the CommonTools shrink and enlarge helpers for
     * whichever view is touched.
     */
    ScaleAnimation animation2 = null;

    /**
     * findViews
     */
    private void findViews() {
        gradeImage3 = (ImageView) findViewById(R.id.gradeImage3);
        // This id comes from the com.evmevex.study resource class rather than this module's R.
        goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        gradeImage = (ImageView) findViewById(R.id.gradeImage);
        mBtnRestart = findViewById(R.id.btn_restart);
        gradeText1 = (TextView) findViewById(R.id.gradeText1);
        scoreImage1 = (ImageView) findViewById(R.id.scoreImage1);
        scoreImage2 = (ImageView) findViewById(R.id.scoreImage2);
        scoreImage3 = (ImageView) findViewById(R.id.scoreImage3);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        rlView1 = (RelativeLayout) findViewById(R.id.rlView1);
        listView2 = (ListViewForScrollView) findViewById(R.id.listView2);
        listView1 = (ListViewForScrollView) findViewById(R.id.listView1);
        listView3 = (ListViewForScrollView) findViewById(R.id.listView3);
        rlView3 = (RelativeLayout) findViewById(R.id.rlView3);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        rlScore = (RelativeLayout) findViewById(R.id.rlScore);
        gradeText2 = (TextView) findViewById(R.id.gradeText2);
        rlScoreText = (RelativeLayout) findViewById(R.id.rlScoreText);
        gradeText3 = (TextView) findViewById(R.id.gradeText3);
        scoreImage4 = (ImageView) findViewById(R.id.scoreImage4);
        rlView2 = (RelativeLayout) findViewById(R.id.rlView2);
        rlHead = (RelativeLayout) findViewById(R.id.rlHead);
        gradeImage2 = (ImageView) findViewById(R.id.gradeImage2);
    }

    /**
     * initViews
     */
    private void initViews() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mBtnRestart.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                spellRestart();
            }
        });
    }

    /**
     * spellRestart
     */
    private void spellRestart() {
        // Both lists are ArrayList instances, so the Serializable casts hold, and EnSpellActivity
        // gets the split made by loadData.
        Intent intent = new Intent(this, EnSpellActivity.class);
        intent.putExtra("notPass",(Serializable) notPass);
        intent.putExtra("pass",(Serializable) pass);
        // No words are passed as not spelled, so the restarted session only carries the passed and
        // not-passed groups.
        intent.putExtra("notSpell", new ArrayList<>());
        intent.putExtra("practiceSpellInfo",practiceSpellInfo);
        intent.putExtra("isReset",true);
        intent.putExtra("resetIndex",4);
        intent.putExtra("taskType", taskType);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitId", unitId);
        // finish() after starting the spell screen takes this result screen off the back stack, so
        // backing out of the new session does not return here.
        startActivity(intent);
        finish();
    }

    /**
     * goBack
     */
    private void goBack() {
        finish();
    }

    /**
     * initViewAfter
     */
    private void initViewAfter() {
        // loadData must come first because it replaces pass and notPass, and the adapters below
        // must be built on the filled lists.
        loadData();
        CommonTools.setScoreImage(score,  rlHead, scoreImage1,
        scoreImage2, scoreImage3, scoreImage4);
        //正确的词
        if (pass.size() > 0) {
            rlView1.setVisibility(View.VISIBLE);
            gradeText1.setText("正确(" + pass.size() + "个)");
            ResultSpellAdapter adapter = new ResultSpellAdapter(mContext, pass, false);
            listView1.setAdapter(adapter);
            // The list does not take focus, so the ScrollView is not moved to bring the list into
            // view when it is laid out.
            listView1.setFocusable(false);
        } else {
            rlView1.setVisibility(View.GONE);
        }
        //错误的词
        if (notPass.size() > 0) {
            rlView2.setVisibility(View.VISIBLE);
            gradeText2.setText("错误(" + notPass.size() + "个)");
            ResultSpellAdapter adapter = new ResultSpellAdapter(mContext, notPass, true);
            listView2.setAdapter(adapter);
            listView2.setFocusable(false);
        } else {
            rlView2.setVisibility(View.GONE);
        }
        // Resets the scroll after the lists are filled, so the screen opens at the score header.
        mScrollView.scrollTo(0, 0);
    }

    private void loadData() {
        // Returns early with the initial empty lists when there is no detail object or no models.
        if (info == null||info.getData().getDetailModels()==null) {
            return;
        }
        int size = info.getData().getDetailModels().size();
        if (size > 0) {
            // Fresh lists are created only when at least one model exists.
            pass = new ArrayList<>();
            notPass = new ArrayList<>();
            // Each model lands in exactly one list by isRight(), keeping its order; models [a
            // right, b wrong, c right] give pass=[a, c] and notPass=[b].
            for (int i = 0; i < size; i++) {
                if (!info.getData().getDetailModels().get(i).isRight()) {
                    notPass.add(info.getData().getDetailModels().get(i));
                } else {
                    pass.add(info.getData().getDetailModels().get(i));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 动画手势触摸事件
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN shrinks the view, and up, cancel and outside restore it, so a press that
            // ends any way restores the size.
            switch (event.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
                case MotionEvent.ACTION_UP:
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
                case MotionEvent.ACTION_DOWN:
                    // The missing break falls into default, which only breaks, so nothing else
                    // runs.
                    CommonTools.scaleAnimationShrink(animation2, v);
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so click listeners on the same view
            // still fire.
            return false;
        }
    };

    /**
     * listView Adapter
     */
    class ResultSpellAdapter extends BaseAdapter {
        private Context context;
        /**
         * The adapter keeps the caller's list reference, so it shows whatever that list holds when
         * getView runs.
         */
        private List<StudySituationDetailBean.DetailModels> wordInfos;
        private LayoutInflater inflater;
        /**
         * True for the wrong-word list, where each row also shows the user's spelling.
         */
        private boolean isNotPass = false;

        public ResultSpellAdapter(Context context, List<StudySituationDetailBean.DetailModels> wordInfos, boolean isNotPass) {
            this.context = context;
            this.wordInfos = wordInfos;
            this.inflater = LayoutInflater.from(context);
            this.isNotPass = isNotPass;
        }

        @Override
        public int getCount() {
            return wordInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return wordInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no recycled view; otherwise the ViewHolder
            // stored in the tag avoids repeated findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.item_en_study_spell_result_list, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
                viewHolder.tvSoundMark = (TextView) view.findViewById(R.id.tvSoundMark);
                viewHolder.tvMean = (TextView) view.findViewById(R.id.tvMean);
                viewHolder.rlBottomItem = (RelativeLayout) view.findViewById(R.id.rlBottomItem);
                viewHolder.tvMyText = (TextView) view.findViewById(R.id.tvMyText);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tvName.setText(wordInfos.get(i).getText());
            viewHolder.tvMean.setText(wordInfos.get(i).getMean());
            // Visibility is set in both branches so a recycled row never keeps a state from an
            // earlier binding.
            if (isNotPass) {
                viewHolder.rlBottomItem.setVisibility(View.VISIBLE);
                // For a wrong word the row reads "我的拼写: " followed by the user's answer.
                viewHolder.tvMyText.setText("我的拼写: " + wordInfos.get(i).getUserAnswer());
            } else {
                viewHolder.rlBottomItem.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Caches the row's child views and is stored as the row view's tag.
         */
        class ViewHolder {
            TextView tvName;
            TextView tvSoundMark;
            TextView tvMean;
            RelativeLayout rlBottomItem;
            TextView tvMyText;

        }
    }

}
