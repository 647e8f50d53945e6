/*
 * Runs a word-spelling practice: it loads a word list, shows one EnSpellFragment page per word in
 * a ViewPager, records each page's score, and at the end submits a percentage score and opens
 * EnSpellResultActivity. The list comes either from the network through getData or, on a retry
 * launch, from Intent extras holding the earlier pass/notPass/notSpell split. Fragments call back
 * into setHandlers, setFragmentResult and setNextPager, so handlers, spellInfo and the three
 * result lists are shared state between the activity and its pages. The activity drives the
 * current page only by sending message codes (200, 300, 700, 701) to the Handler that page
 * registered, indexed by currentPosition.
 */
package com.evmevex.ustudy.ui.english.spell;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.PracticeSpellInfo;
import com.evmevex.ustudy.model.english.ResultModel;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.HomeListener;
import com.evmevex.ustudy.utils.MyMediaPlayer;
import com.evmevex.ustudy.utils.ToastUtil;
import com.evmevex.ustudy.widget.MyViewPager;
import com.evmevex.ustudy.widget.NoMarkOfLineProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;

public class EnSpellActivity extends FragmentActivity {
    String TAG = "EnSpellActivity";
    private ImageView goBack;
    private NoMarkOfLineProgressBar progressBar;
    private MyViewPager viewPager;
    private FragmentAdapter fragmentAdapter;
    private int pageTotal = 0;
    /**
     * Also the index into handlers used for every message sent to the visible page.
     */
    private int currentPosition = 0;//当前页码
    /**
     * Only stored and returned here; pages read and write it through getKeyboardStatus and
     * setKeyboardStatus.
     */
    private boolean keyboardStatus = false;
    private static final int OPTION_TYPE = 3;
    /**
     * Holds the full word list; its detailModels size is always the score denominator, even when a
     * retry shows only a subset.
     */
    private PracticeSpellInfo practiceSpellInfo = new PracticeSpellInfo();
    /**
     * Words shown as pages, one page per entry; on a retry it can be a subset of the full list.
     */
    private List<PracticeSpellInfo.Word> spellInfo = new ArrayList<>();
    private Dialog loadDialog;
    private int unitId;
    private String unitName;
    private int bookId;
    private final int HANDLER_LOAD_DATA_AFTER = 1;
    //播放声音
    public SoundPool rightPool = null;
    public SoundPool wrongPool = null;
    public int rightSrcId;
    public int wrongSrcId;
    //这四个参数用于返回的结果处理
    private List<PracticeSpellInfo.Word> notPass = new ArrayList<>();
    private List<PracticeSpellInfo.Word> pass = new ArrayList<>();
    private List<PracticeSpellInfo.Word> notSpell = new ArrayList<>();
    /**
     * Which subset a retry replays: 1 passed words, 2 failed words, 3 unanswered words, 4 the
     * whole list.
     */
    private int resetIndex = 0;
    private boolean submitting = false;

    //---------------加载 监听home键代码------
    public MyMediaPlayer.Home_Key goHome = MyMediaPlayer.Home_Key.IDLE;
    HomeListener mHomeWatcher;
    /**
     * One Handler per page, in page order, filled by the fragments through setHandlers.
     */
    private List<Handler> handlers = new ArrayList<>();
    //---------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sound pools are created before the layout, so they exist before any fragment can play
        // them through the public fields.
        loadSoundPools();
        registerHomeListener();
        setContentView(R.layout.activity_en_spell);
        findViews();
        initViewAfter();

    }

    private void findViews() {
        progressBar = (NoMarkOfLineProgressBar) findViewById(R.id.progressBar);
        goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        viewPager = (MyViewPager) findViewById(com.evmevex.study.R.id.viewPager);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
    }

    private void initViewAfter() {
        Intent intent = getIntent();
        bookId = intent.getIntExtra("bookId", 0);
        unitId = intent.getIntExtra("unitId", 0);
        unitName = intent.getStringExtra("unitName");
        // Retry launches skip the network and rebuild the pages from the lists passed in by the
        // result screen.
        if (intent.getBooleanExtra("isReset", false)) {
            resetIndex = intent.getIntExtra("resetIndex", 0);
            practiceSpellInfo = (PracticeSpellInfo) intent.getSerializableExtra("practiceSpellInfo");
            pass = (List<PracticeSpellInfo.Word>) intent.getSerializableExtra("pass");
            notPass = (List<PracticeSpellInfo.Word>) intent.getSerializableExtra("notPass");
            notSpell = (List<PracticeSpellInfo.Word>) intent.getSerializableExtra("notSpell");
            switch (resetIndex) {
                case 1:
                    // Replayed words go back into notSpell as the same objects that spellInfo
                    // holds, so setFragmentResult's remove finds them once they are answered
                    // again.
                    spellInfo.addAll(pass);
                    notSpell.addAll(pass);
                    pass.clear();
                    break;
                case 2:
                    spellInfo.addAll(notPass);
                    notSpell.addAll(notPass);
                    notPass.clear();
                    break;
                case 3:
                    // Unanswered words are already in notSpell, so only the page list is filled.
                    spellInfo.addAll(notSpell);
                    break;
                case 4:
                    spellInfo.clear();
                    pass.clear();
                    notPass.clear();
                    notSpell.clear();
                    spellInfo.addAll(practiceSpellInfo.data.detailModels);
                    notSpell.addAll(practiceSpellInfo.data.detailModels);
                    break;
            }
            // Any other resetIndex leaves spellInfo empty, and the pager gets zero pages.
            setAdapter(spellInfo.size());
        } else
            getData();
    }

    private void registerHomeListener() {
        mHomeWatcher = new HomeListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Skipped until at least one page has registered a Handler; 200 is the same code
                // the back key sends to the current page.
                if (handlers.size() > 0) {
                    goHome = MyMediaPlayer.Home_Key.GO_HOME;
                    handlers.get(currentPosition).sendEmptyMessage(200);
                }
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The home watcher runs only while the activity is in the foreground.
        mHomeWatcher.stopWatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "restart");
        // Only a return from a home press sends 300, and switching to BACK stops a second restart
        // from sending it again.
        if (goHome == MyMediaPlayer.Home_Key.GO_HOME && handlers.size() > 0) {
            goHome = MyMediaPlayer.Home_Key.BACK;
            handlers.get(currentPosition).sendEmptyMessage(300);
        }
    }

    private void releasePools() {
        rightPool.unload(rightSrcId);
        rightPool.release();
        wrongPool.unload(wrongSrcId);
        wrongPool.release();
    }

    private void loadSoundPools() {
        // Each pool allows up to three streams on the music stream; the two clips are loaded with
        // priority 5.
        rightPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        rightSrcId = rightPool.load(this, R.raw.right_answer, 5);
        wrongPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        wrongSrcId = wrongPool.load(this, R.raw.wrong_answer, 5);
    }

    Dialog dialog;

    /**
     * Builds a new dialog on each call; the button with id ok is labelled to cancel, and the one
     * with id cancel is labelled to exit.
     */
    private void exitDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_none_wifi, null);
        //设置dialog布局
        dialog.setContentView(view);
        Button sure = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        TextView promote1 = (TextView) view.findViewById(R.id.dialog_promote1);
        TextView promote2 = (TextView) view.findViewById(R.id.dialog_promote2);
        sure.setText("取消");
        cancel.setText("退出");
        promote1.setText("你确定要退出吗?");
        promote2.setText("本练习的所有进度将会丢失。");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Tells the current page that the exercise is closing; if no page has
                    // registered, the exception is caught and the activity still finishes.
                    handlers.get(currentPosition).sendEmptyMessage(701);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "打开软键盘报错：");
                }
                finish();
            }
        });
        dialog.show();
    }

    private void setAdapter(int pageTotal) {
        // Must be set before the adapter is attached, because getCount and the isLast flag read
        // pageTotal.
        this.pageTotal = pageTotal;
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(fragmentAdapter);
        progressBar.setProgress(currentPosition, this.pageTotal);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadDialog();
        // Releases the pools made in onCreate; after this the sound ids are no longer valid.
        releasePools();
        pageChangeListener = null;
    }

    public int getBookId() {
        return bookId;
    }

    public String getModuleName() {
        return unitName;
    }

    //存储用户选择的答案
    public void setFragmentResult(int position, int score, String userAnswer) {
        // Copies the word's id into wordId so the submitted JSON carries it.
        spellInfo.get(position).setWordId(spellInfo.get(position).id);
        if (score >= 60) {
            pass.add(spellInfo.get(position));
            notSpell.remove(spellInfo.get(position));
        } else if (score >= 0) {
            notPass.add(spellInfo.get(position));
            notSpell.remove(spellInfo.get(position));
        }
        spellInfo.get(position).setUserAnswer(userAnswer);
        spellInfo.get(position).setScore(score);
    }

    public void setNextPager(int position) {
        if (submitting) return;
        // The last page ends the exercise; any earlier page just moves on one page.
        if (position >= spellInfo.size() - 1) {
            // Passed count over the full list, truncated: 7 passed of 9 gives 77.7, stored as 77.
            int score = (int) ((float) pass.size() / practiceSpellInfo.data.detailModels.size() * 100);
//            判断网络
            if (!CommonTools.isNetworkAvailable(EnSpellActivity.this)) {
                // Without a network the exercise closes with no result screen.
                Toast.makeText(EnSpellActivity.this, "无网络连接,不能提交到服务器", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Users with userType 1 (the stored default) must upload first; others go straight
                // to the result screen.
                if (UserInfo.getUserInfo(getApplicationContext(), "userType", 1) == 1)
                    upLoadResult(score);
                else {
                    gotoResultSpellActivity(score);
                    finish();
                }
            }

        } else {
            viewPager.setCurrentItem(++position);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPosition in step with the pager so later messages reach the visible
            // page, then sends 700 to the newly selected page.
            currentPosition = position;
            progressBar.setProgress(currentPosition, pageTotal);
            handlers.get(position).sendEmptyMessage(700);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void setKeyboardStatus(boolean keyboardStatus) {
        this.keyboardStatus = keyboardStatus;
    }

    public boolean getKeyboardStatus() {
        return keyboardStatus;
    }

    /**
     * Inserts at the given index and shifts later entries; an index larger than the list size
     * throws IndexOutOfBoundsException, so pages must register in order.
     */
    public void setHandlers(int position, Handler handler) {
        this.handlers.add(position, handler);
    }

    /**
     * Creates each page from its spellInfo entry, passing the word, its index and whether it is
     * the last page.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            EnSpellFragment fm = new EnSpellFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", spellInfo.get(position));
            bundle.putInt("pos", position);
            bundle.putBoolean("isLast", position == pageTotal - 1 ? true : false);
            fm.setArguments(bundle);
            return fm;
        }

        @Override
        public int getCount() {
            return pageTotal;
        }
    }

    private void gotoResultSpellActivity(int score) {
        // The extra keys match those initViewAfter reads, so the full list and the current split
        // are handed to the result screen.
        Intent intent = new Intent(this, EnSpellResultActivity.class);
        intent.putExtra("notPass", (Serializable) notPass);
        intent.putExtra("pass", (Serializable) pass);
        intent.putExtra("notSpell", (Serializable) notSpell);
        intent.putExtra("score", score);
        intent.putExtra("practiceSpellInfo", practiceSpellInfo);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitId", unitId);
        Log.i(TAG, "score:" + score);
        startActivity(intent);
    }

    /**
     * Runs on the main thread and rebuilds the pages from a fresh download: every list is emptied,
     * then every word starts as both shown and unanswered.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_LOAD_DATA_AFTER) {
                pass.clear();
                notSpell.clear();
                notPass.clear();
                spellInfo.clear();
                notSpell.addAll(practiceSpellInfo.data.detailModels);
                spellInfo.addAll(practiceSpellInfo.data.detailModels);
                setAdapter(practiceSpellInfo.data.detailModels.size());
            }
        }
    };

    public void getData() {
        //请求网络，获取拼写数据
        EnglishApi.getInstance().getSpellList(this, bookId, unitId, new Subscriber<PracticeSpellInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "拼写获取数据失败：" + e);
                finish();
            }

            @Override
            public void onNext(PracticeSpellInfo spellInfo) {
                if (spellInfo.code == 200) {
                    practiceSpellInfo = spellInfo;
                    // The response is stored first, so the handler reads the new list when it
                    // rebuilds the pages.
                    handler.sendEmptyMessage(HANDLER_LOAD_DATA_AFTER);
                } else {
                    ToastUtil.showLong(EnSpellActivity.this, "网络有问题，请稍后再试!");
                    finish();
                }
            }
        });
    }

    public void showLoadDialog() {

        // The dialog is reused, but its content view is inflated again and replaced on each call.
        if (loadDialog == null) {
            loadDialog = new Dialog(this, R.style.CustomProgressDialog);
        }
        View v = View.inflate(this, R.layout.dialog_network_process, null);
        v.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        loadDialog.setContentView(v);
        final ImageView imageView = (ImageView) v.findViewById(R.id.loading_inim);
        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText("正在提交");
        // Starts the frame animation set as the loading image's background.
        AnimationDrawable d = (AnimationDrawable) imageView.getBackground();
        d.start();
        loadDialog.show();
        loadDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handles only the first event of a held back key: the page gets 200 and the exit dialog
        // opens, and the event is consumed so the activity does not close at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            try {
                goHome = MyMediaPlayer.Home_Key.GO_HOME;
                handlers.get(currentPosition).sendEmptyMessage(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a ResultModel from stored user info and the score, with the full word list as a JSON
     * string inside it, and sends the whole model as a JSON body.
     */
    private void upLoadResult(final int score) {
        EnglishApi mApiServer = EnglishApi.getInstance();
//            封装请求参数
        ResultModel resultModel = new ResultModel();
        resultModel.setBookId(bookId);
        resultModel.setClassId(UserInfo.getUserInfo(this, "classId", ""));
        resultModel.setGradeId(UserInfo.getUserInfo(this, "grade", ""));
        resultModel.setUnitId(unitId);
        resultModel.setSchoolId(UserInfo.getUserInfo(this, "schoolId", 0));
        resultModel.setUserId(UserInfo.getUserId(this));
        resultModel.setScore(score);
        // Sets wordId from id on every word, including those never answered, before serializing.
        for (int i = 0; i < practiceSpellInfo.data.detailModels.size(); i++) {
            practiceSpellInfo.data.detailModels.get(i).setWordId(practiceSpellInfo.data.detailModels.get(i).id);
        }
        Gson gson = new Gson();
        String json = gson.toJson(practiceSpellInfo.data.detailModels);
        resultModel.setContentJson(json);
        //将实体类转换为json
        String resultJson = gson.toJson(resultModel);
        RequestBody body = null;
        body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), resultJson);
//向服务器发送请求
        mApiServer.submitSpell(this, bookId, unitId, 0, OPTION_TYPE, body, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "拼写成绩上传失败：" + e);
                // On failure the activity stays on the last page, with only a toast.
                ToastUtil.showLong(EnSpellActivity.this, "网络有问题，请稍后再试!");
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // Only a 200 reply opens the result screen and closes this activity; any other
                // code shows the server's message.
                if (baseResponse.code == 200) {
                    //网络请求成功
                    Log.d(TAG, "拼写成绩上传成功");
                    gotoResultSpellActivity(score);
                    finish();
                } else {
                    //网络请求失败
                    Toast.makeText(EnSpellActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
