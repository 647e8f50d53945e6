/*
 * Spelling correction practice over a list of wrong words, shown one EnSpellCorrectionFragment
 * page per word in a ViewPager. The words come from the "unitWrongWord" extra. In redo mode they
 * come instead from one of the "wrong" or "correct" lists, and the other list is kept aside. Each
 * page registers a Handler through setHandlers, reports its graded answer through
 * setFragmentResult and asks to move on through setNextPager. Selecting a page updates the
 * progress bar and sends that page's handler an auto-play message. After the last word the
 * carried-over list is merged into the results, and the pass and fail lists go to the result
 * screen.
 */
package com.evmevex.ustudy.ui.english.correctWord.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;
import com.evmevex.ustudy.utils.MyMediaPlayer;
import com.evmevex.ustudy.widget.MyViewPager;
import com.evmevex.ustudy.widget.NoMarkOfLineProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 英语错词拼写订正练习
 *
 */
public class EnWrongWordCorrectActivity extends FragmentActivity {

    // progress
    private NoMarkOfLineProgressBar progressBar;

    private ImageView backImg;
    private MyViewPager viewPager;
    private FragmentAdapter fragmentAdapter;

    // 批改结果：未通过 / 通过
    private ArrayList<WordWrongDetailModels> notPass = new ArrayList<>();
    private ArrayList<WordWrongDetailModels> pass = new ArrayList<>();

    /**
     * Indexed by page position; onPageSelected looks up the handler by position, so a page's
     * fragment must have registered before that page is selected.
     */
    private List<Handler> handlers = new ArrayList<>();

    /**
     * Words practised in this run; the adapter makes one page per entry, and the grade fields are
     * written onto these objects.
     */
    private ArrayList<WordWrongDetailModels> wrongWords;
    /**
     * Redo mode only: the list that is not practised again, added whole to pass or notPass when
     * the run ends.
     */
    private ArrayList<WordWrongDetailModels> appendWrongWords;
    private String unitName = "";

    /**
     * Each pool holds one sample whose id is kept for unload in releasePools.
     */
    public SoundPool rightPool = null;
    public int rightSrcId;

    public SoundPool wrongPool = null;
    public int wrongSrcId;

    private int currentPos = 0;
    private boolean redo = false;
    private int redoType;

    private UnitWordWrongModels wrongWordInfo;

    Dialog dialog;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPos = position;
            // Progress is 1-based: selecting position 2 of 5 words shows 3 of 5.
            progressBar.setProgress(currentPos + 1, wrongWords.size());
            handlers.get(position).sendEmptyMessage(MyMediaPlayer.AUTO_PLAY_PRACTICE_SPELL);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    private void releasePools() {
        rightPool.unload(rightSrcId);
        rightPool.release();

        wrongPool.unload(wrongSrcId);
        wrongPool.release();
    }

    private void loadSoundPools() {
        // Up to three simultaneous streams on the music stream; the sample is loaded
        // asynchronously and its id stored.
        rightPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        rightSrcId = rightPool.load(this, R.raw.right_answer, 5);

        wrongPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        wrongSrcId = wrongPool.load(this, R.raw.wrong_answer, 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_wrong_word_correct);

        if (getIntent() != null && getIntent().getSerializableExtra("unitWrongWord") != null) {
            wrongWordInfo = (UnitWordWrongModels) getIntent().getSerializableExtra("unitWrongWord");
            // Answers are cleared on the passed model before its word list is taken, and the same
            // model is later forwarded to the result screen.
            wrongWordInfo.clearUserAnswer();
            wrongWords = wrongWordInfo.getWrongWords();
            getIntent().getSerializableExtra("partWords");
            unitName = wrongWordInfo.getUnitName();
        }

        redo = getIntent().getBooleanExtra("redo", false);


        // Redo mode replaces the unit's word list with one of the two earlier result lists; the
        // unit model read above still supplies the unit name.
        if (redo) {
            redoType = getIntent().getIntExtra("redoType", 0); // 1:重做wrong中的词，correct计入通过   其他:重做correct中的词，wrong计入未通过
            if (redoType == 1) {
                wrongWords = (ArrayList<WordWrongDetailModels>) getIntent().getSerializableExtra("wrong");
                appendWrongWords = (ArrayList<WordWrongDetailModels>) getIntent().getSerializableExtra("correct");
            } else {
                wrongWords = (ArrayList<WordWrongDetailModels>) getIntent().getSerializableExtra("correct");
                appendWrongWords = (ArrayList<WordWrongDetailModels>) getIntent().getSerializableExtra("wrong");
            }

        }
        backImg = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        progressBar = (NoMarkOfLineProgressBar) findViewById(R.id.progressBar);

        viewPager = (MyViewPager) findViewById(com.evmevex.study.R.id.viewPager);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });

        loadSoundPools();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is set on the first resume only, so returning to the screen keeps the current
        // word and progress.
        if (fragmentAdapter == null) {
            setAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        releasePools();
        super.onDestroy();
    }

    private void setAdapter() {
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        // The listener is attached before the adapter so page changes from then on update progress
        // and trigger auto-play.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(fragmentAdapter);

        // With a single word the bar is hidden; otherwise it starts at 1 of n, the value
        // onPageSelected would give page 0.
        progressBar.setVisibility(wrongWords.size() > 1 ? View.VISIBLE : View.GONE);
        progressBar.setProgress(1, wrongWords.size());
    }

    class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The state adapter builds a new fragment per position; the word's fields go in as
            // arguments, and pos lets the fragment call back with the right index.
            Fragment f = new EnSpellCorrectionFragment();
            Bundle b = new Bundle();
            b.putInt("pos", position);

            b.putInt("id", wrongWords.get(position).getId());
            b.putString("text", wrongWords.get(position).getName());
            b.putString("mean", wrongWords.get(position).getMean());
            b.putString("voiceUrl", wrongWords.get(position).getVoiceUrl());
            b.putInt("bookId", wrongWords.get(position).getBookId());

            b.putString("unitName", unitName);

            f.setArguments(b);
            return f;

        }

        @Override
        public int getCount() {
            return wrongWords.size();
        }

    }

    /**
     * 批改结果通知页面
     *
     * @param pos
     * @param score
     * @param inputText
     */
    public void setFragmentResult(int pos, int score, String inputText) {
        // Negative scores keep no typed answer. Examples: 75 stores the answer and goes to pass;
        // -1 stores none and goes to notPass; 101 stores the answer but reaches neither list. Each
        // call appends, so reporting the same position twice lists that word twice.
        if (score > -1) {
            wrongWords.get(pos).setUserAnswer(inputText);
        }

        if (score < 60) {
            wrongWords.get(pos).hasDone = true;
            wrongWords.get(pos).score = score;
            notPass.add(wrongWords.get(pos));
        } else if (score <= 100) {
            wrongWords.get(pos).hasDone = true;
            wrongWords.get(pos).score = score;
            pass.add(wrongWords.get(pos));
        }
    }

    /**
     * Merges the kept-aside redo list into the results: into pass for redoType 1, into notPass
     * otherwise.
     */
    private void setAllData() {
        if (redo) {
            if (redoType == 1) {
                pass.addAll(appendWrongWords);
            } else {
                notPass.addAll(appendWrongWords);
            }
        }
    }

    /**
     * 显示下一个界面
     *
     * @param pos
     */
    public void setNextPager(int pos) {
        // The run ends once the last index is reached: with 5 words, pos 4 opens the result
        // screen. finish removes this screen, so going back from the results skips the practice.
        if (pos >= wrongWords.size() - 1) {
            setAllData();
            Intent intent = new Intent();
            intent.putExtra("correct", pass);
            intent.putExtra("wrong", notPass);
            intent.putExtra("unitWrongWord", wrongWordInfo);

            intent.setClass(this, EnCorrectWordSpellResultActivity.class);
            startActivity(intent);
            finish();
        } else {
            viewPager.setCurrentItem(pos + 1);
        }
    }

    /**
     * Inserts at index pos, so registrations must arrive with pos no greater than the current list
     * size.
     */
    public void setHandlers(int pos, Handler handler) {
        handlers.add(pos, handler);
    }

    /**
     * Reuses a generic two-button dialog layout with new labels: the "ok" button cancels and only
     * dismisses, while the other button exits and finishes the activity, dropping all progress.
     */
    private void exitDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);

        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        TextView promote1 = (TextView) view.findViewById(R.id.dialog_promote1);
        TextView promote2 = (TextView) view.findViewById(R.id.dialog_promote2);

        ok.setText("取消");
        cancel.setText("退出");

        promote1.setText("你确定要退出吗?");
        promote2.setText("本练习的所有进度将会丢失。");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EnWrongWordCorrectActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press opens the exit dialog instead of closing; repeat events from a held
        // key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
