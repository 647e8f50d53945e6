/*
 * Plays every passed-in section in order, starting at index 0 during onCreate, and highlights and
 * scrolls to each item as it plays. After the last item it submits a full-score result when
 * userType is 1, or else simply closes. setData builds the adapter and calls handleMessages
 * directly for the first item. Each onCompletion clears the flags, advances currentPlayPos, loads
 * the next path and schedules startNextRunnable 320 ms later. Tapping an item resets
 * currentPlayPos, so auto-advance continues from there. startPending lets a start dropped by
 * onPause be reposted by onResume, and leaving goes through a confirmation dialog.
 */
package com.evmevex.ustudy.ui.english.section;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.model.english.ResultModel;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.section.adapter.EnSectionAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;

public class EnSectionListenActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "EnSectionListenActivity";
    private ImageView translate;
    /**
     * Passed to submitSection as the practice's option type.
     */
    public static final int OPTION_TYPE = 1;
    private static final int START_TO_PLAY = 1;
    private ListView listView;
    private ImageView goBack;
    private ArrayList<PracticeSectionInfo.Section> data = new ArrayList();
    private EnSectionAdapter adapter;
    /**
     * Index into data of the item now playing. onCompletion advances it and an adapter tap
     * overwrites it.
     */
    private int currentPlayPos = 0;
    private SingleAudioPresenter listenAudioPresenter;
    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * True from scheduling the next start until startNextRunnable runs. onPause removes the
     * callback but leaves this flag set, so onResume reposts it.
     */
    private boolean startPending;
    private final Runnable startNextRunnable = new Runnable() {
        @Override
        public void run() {
            startPending = false;
            Log.d(TAG, "onCompletion　currentPlayPos＝" + currentPlayPos);
            listenAudioPresenter.start();
        }
    };
    private Dialog dialog;
    private boolean showMean = true;
    private int bookId, unitId, moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before setData because the adapter takes it and setData starts
        // playback right away.
        setContentView(R.layout.activity_en_section_listen);
        initAudioPresenter();
        initView();
        setData();
    }

    private void initView() {
        translate = (ImageView) findViewById(R.id.translate);
        goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        listView = (ListView) findViewById(R.id.list_view);
        goBack.setOnClickListener(this);
        translate.setOnClickListener(this);
    }


    private void setData() {
        // Without an info extra this returns early, leaving the adapter null and nothing playing.
        if (getIntent() == null || getIntent().getSerializableExtra("info") == null) return;
        bookId = getIntent().getIntExtra("bookId",-1);
        unitId = getIntent().getIntExtra("unitId",-1);
        moduleId = getIntent().getIntExtra("moduleId",-1);
        data = (ArrayList<PracticeSectionInfo.Section>) getIntent().getSerializableExtra("info");
        adapter = new EnSectionAdapter(this, data, listenAudioPresenter, new EnSectionAdapter.OnItemPlayListener() {
            @Override
            public void play(int position) {
                // A tap moves the cursor, so the next onCompletion advances from the tapped item.
                currentPlayPos = position;
                resetData();
            }
        });
        listView.setAdapter(adapter);
        Message msg = new Message();
        msg.what = START_TO_PLAY;
        // Called directly instead of being sent, so the first item starts playing synchronously
        // during onCreate.
        handler.handleMessage(msg);
    }

    private void resetData() {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setPlaying(false);
            data.get(i).setPlayingRec(false);
        }
        adapter.notifyDataSetChanged();
    }


    private static class MyHandler extends Handler {
        private final WeakReference<EnSectionListenActivity> weakReference;

        public MyHandler(EnSectionListenActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the activity has already been collected.
            EnSectionListenActivity activity = weakReference.get();
            if (activity == null) return;
            activity.handleMessages(msg);
        }
    }

    private void handleMessages(Message msg) {
        if (msg.what == START_TO_PLAY) {
            // Marks the current item, loads its audio, starts it and redraws the row.
            data.get(currentPlayPos).setPlaying(true);
            listenAudioPresenter.setMp3Path(data.get(currentPlayPos).voiceUrl);
            listenAudioPresenter.start();
            adapter.notifyDataSetChanged();
        }

    }

    private void initAudioPresenter() {
        listenAudioPresenter = new SingleAudioPresenter();
        listenAudioPresenter.init(this);
        listenAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onPlay() {
                Log.d(TAG, "onPlay　currentPlayPos＝" + currentPlayPos);
                super.onPlay();
            }

            @Override
            public void onSelect(int position, int id) {
                Log.d(TAG, "onSelect　currentPlayPos＝" + currentPlayPos);
                // Scrolls to the cursor whenever the presenter reports a selection.
                movePosition(currentPlayPos);
            }

            @Override
            public void onCompletion() {
                // With three sections, finishing index 2 sets currentPlayPos to 3. That is not
                // below 3, so the end branch runs. Otherwise the next item is marked and loaded,
                // and its start is delayed 320 ms.
                resetData();
                currentPlayPos++;
                if (currentPlayPos < data.size()) {
                    data.get(currentPlayPos).setPlaying(true);
                    listenAudioPresenter.setMp3Path(data.get(currentPlayPos).voiceUrl);
                    startPending = true;
                    handler.postDelayed(startNextRunnable, 320);

                } else {
                    // A missing userType counts as 1, so that case uploads.
                    int userType = UserInfo.getUserInfo(getApplicationContext(),"userType",1);
                    if (userType == 1) {
                        upLoadResult();
                    } else {
                        finish();
                    }
                }


            }

        });
    }


    /**
     * Waits 20 ms on a worker thread, then scrolls on the UI thread, bringing the item to the top
     * over 300 ms.
     */
    private void movePosition(final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(20);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPositionFromTop(position, 0, 300);

                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evmevex.study.R.id.goBack:
                exitDialog();
                break;
            case R.id.translate:
                translate();
                break;
        }
    }


    /**
     * Same toggle as the section list: it flips showMean, then updates the adapter and icon only
     * when the adapter exists.
     */
    private void translate() {
        if (showMean == false) {
            showMean = true;
        } else {
            showMean = false;
        }
        if (adapter == null) return;
        if (showMean) {
            adapter.setShowChinese(true);
            translate.setImageResource(R.drawable.close_chinese);
        } else {
            adapter.setShowChinese(false);
            translate.setImageResource(R.drawable.show_chinese);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removes a pending delayed start and stops the player. startPending stays true so the
        // start can be replayed on resume.
        handler.removeCallbacks(startNextRunnable);
        listenAudioPresenter.stop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Replays only a start that onPause removed; an item stopped mid-play is not resumed here.
        if (startPending) {
            handler.post(startNextRunnable);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        listenAudioPresenter.destroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never exits directly; it asks for confirmation first.
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitDialog() {
        // A new dialog is built on each call. The button with id ok is labelled "Cancel" and only
        // dismisses. The one with id cancel is labelled "Exit" and finishes. The text asks whether
        // to exit and warns that this practice's progress will be lost.
        dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        TextView content1 = (TextView) view.findViewById(R.id.dialog_promote1);
        TextView content2 = (TextView) view.findViewById(R.id.dialog_promote2);
        ok.setText("取消");
        cancel.setText("退出");
        content1.setText("你确定要退出吗?");
        content2.setText("本练习的所有进度将会丢失。");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Builds a ResultModel from the intent ids and stored user fields with a fixed score of 100,
     * posts it as JSON, and finishes on any response or error.
     */
    private void upLoadResult() {
        Gson gson = new Gson();
        ResultModel result = new ResultModel();
        result.setBookId(bookId);
        result.setClassId(UserInfo.getUserInfo(this,"classId",""));
        result.setGradeId(UserInfo.getUserInfo(this,"grade",""));
        result.setUnitId(unitId);
        result.setSchoolId(UserInfo.getUserInfo(this,"schoolId",0));
        result.setUserId(UserInfo.getUserId(this));
        result.setScore(100);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(result));
        EnglishApi.getInstance().submitSection(this, bookId, unitId, moduleId, OPTION_TYPE, requestBody, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                finish();
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // Code 200 only logs that the score was uploaded; any other code shows the
                // server's msg in a toast before finishing.
                if (baseResponse.code == 200) {
                    Log.d(TAG,"成绩上传成功");
                } else {
                     Toast.makeText(EnSectionListenActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
                finish();

            }
        });
    }
}
