/*
 * Shows one module's sections, taken from the intent extras, with per-item audio playback, and
 * opens the listen, read or recite practice screens with the same extras. onCreate reads the
 * extras, registers a screen-state listener, builds the views and creates one audio presenter. The
 * adapter is then rebuilt over the same info list on every onResume. The adapter's play callback
 * and the presenter's stop and completion callbacks all go through resetData, which clears every
 * section's playing flags and redraws. goHome records leaving: it is set to GO_HOME on back, home,
 * leave-hint or screen-off, and turned into BACK on resume or unlock.
 */
package com.evmevex.ustudy.ui.english.section;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.ui.english.section.adapter.EnSectionAdapter;
import com.evmevex.ustudy.utils.MyMediaPlayer.Home_Key;
import com.evmevex.ustudy.utils.ScreenListener;

import java.util.ArrayList;
import java.util.List;

public class EnSectionActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final String TAG = "EnSectionActivity";
    private ImageView translate;
    private ImageView goBack;
    private TextView moduleName;
    private TextView listen;
    private TextView read;
    private TextView recite;
    private ListView listView;
    public List<ArrayList<PracticeSectionInfo.Section>> resultSections = new ArrayList<>();
    public int bookId = -1;
    public String unitName;
    private String unitTitle, moduleNameStr = "";
    private EnSectionAdapter adapter;
    private int unitId = -1;
    private int moduleId;
    private long startTime = 0;
    private ScreenListener screenListener;
    /**
     * Moved between IDLE, GO_HOME and BACK only by the lifecycle, key and screen callbacks in this
     * class.
     */
    public Home_Key goHome = Home_Key.IDLE;
    /**
     * Starts true and is flipped by translate; onResume reapplies it to each new adapter, so the
     * choice survives adapter rebuilds.
     */
    private boolean showMean = true;
    /**
     * Shared with the adapter, which plays items through it, while this activity stops it before
     * navigating and on pause or stop.
     */
    private SingleAudioPresenter listenAudioPresenter;

    public ArrayList<PracticeSectionInfo.Section> info = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        startTime = System.currentTimeMillis();
        // A missing unitId falls back to 1, while bookId and moduleId fall back to -1.
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        unitTitle = intent.getStringExtra("unitTitle");
        moduleNameStr = intent.getStringExtra("moduleName");
        moduleId = intent.getIntExtra("moduleId", -1);
        // This same list is handed to the adapter and forwarded unchanged to whichever practice
        // screen is opened.
        info = (ArrayList<PracticeSectionInfo.Section>) intent.getSerializableExtra("info");
        screenListener = new ScreenListener(this);
        // Screen-off marks GO_HOME; when the user unlocks, onUserPresent turns that mark into
        // BACK.
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                Log.i(TAG, "onUserPresent");
                if (goHome == Home_Key.GO_HOME) {
                    goHome = Home_Key.BACK;
                }
            }

            @Override
            public void onScreenOn() {
                Log.i(TAG, "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Log.i(TAG, "onScreenOff");
                goHome = Home_Key.GO_HOME;
            }
        });
        // The layout must be set before initViews looks up views. The presenter is created here so
        // it already exists when onResume builds the adapter with it.
        setContentView(R.layout.activity_en_section);
        initViews();
        initAudioPresenter();
    }

    private void initViews() {
        translate = (ImageView) findViewById(R.id.translate);
        // This id comes from com.evmevex.study.R rather than this app's R, and onClick matches the
        // same constant.
        goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        moduleName = (TextView) findViewById(R.id.module_name);
        listen = (TextView) findViewById(R.id.listen);
        read = (TextView) findViewById(R.id.read);
        recite = (TextView) findViewById(R.id.recite);
        listView = (ListView) findViewById(R.id.list_view);

        listen.setOnClickListener(this);
        read.setOnClickListener(this);
        recite.setOnClickListener(this);
        goBack.setOnClickListener(this);
        translate.setOnClickListener(this);

        moduleName.setText(moduleNameStr);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evmevex.study.R.id.goBack:
                goBack();
                break;
            case R.id.translate:
                translate();
                break;
            case R.id.listen:
                // Stops any item still playing from this list so its audio does not overlap the
                // practice screen being opened.
                if (listenAudioPresenter.isPlaying()) {
                    listenAudioPresenter.stop();
                }
                // Forwards info, bookId, unitId and moduleId, which the listen screen reads back
                // in its setData.
                Intent listenIntent = new Intent();
                listenIntent.setClass(EnSectionActivity.this, EnSectionListenActivity.class);
                listenIntent.putExtra("info", info);
                listenIntent.putExtra("bookId", bookId);
                listenIntent.putExtra("unitId", unitId);
                listenIntent.putExtra("moduleId", moduleId);
                listenIntent.putExtra("unitName", unitName);
                listenIntent.putExtra("moduleName", moduleNameStr);
                listenIntent.putExtra("unitTitle",unitTitle);
                startActivity(listenIntent);
                break;
            case R.id.read:
                if (listenAudioPresenter.isPlaying()) {
                    listenAudioPresenter.stop();
                }
                Intent readingIntent = new Intent();
                readingIntent.setClass(EnSectionActivity.this, EnSectionReadActivity.class);
                readingIntent.putExtra("info", info);
                readingIntent.putExtra("bookId", bookId);
                readingIntent.putExtra("unitId", unitId);
                readingIntent.putExtra("moduleId", moduleId);
                readingIntent.putExtra("unitName", unitName);
                readingIntent.putExtra("moduleName", moduleNameStr);
                readingIntent.putExtra("unitTitle",unitTitle);
                startActivity(readingIntent);
                break;
            case R.id.recite:
               if (listenAudioPresenter.isPlaying()) {
                   listenAudioPresenter.stop();
               }
                Intent reciteIntent = new Intent();
                reciteIntent.setClass(EnSectionActivity.this, EnSectionReciteActivity.class);
                reciteIntent.putExtra("info", info);
                reciteIntent.putExtra("bookId", bookId);
                reciteIntent.putExtra("moduleId", moduleId);
                reciteIntent.putExtra("unitId", unitId);
                reciteIntent.putExtra("unitName", unitName);
                reciteIntent.putExtra("moduleName", moduleNameStr);
                reciteIntent.putExtra("unitTitle",unitTitle);
                startActivity(reciteIntent);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Returning after leaving via home or screen-off converts GO_HOME into BACK.
        if (goHome == Home_Key.GO_HOME) {
            goHome = Home_Key.BACK;
        }
        // A fresh adapter is built on each resume. Its play callback clears every playing flag
        // through resetData.
        adapter = new EnSectionAdapter(this, info, listenAudioPresenter,new EnSectionAdapter.OnItemPlayListener() {
            @Override
            public void play(int position) {
                resetData();
            }
        });
        // Reapplies the current translation toggle so the rebuilt list matches the translate icon.
        adapter.setShowChinese(showMean);
        listView.setAdapter(adapter);
    }


    private void initAudioPresenter() {
        listenAudioPresenter = new SingleAudioPresenter();
        listenAudioPresenter.init(this);

        listenAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int position, int id) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onStop() {
                // This super call goes to AudioStatusListener's onStop, not the activity's.
                super.onStop();
                resetData();
            }

            @Override
            public void onCompletion() {
                resetData();
            }


        });
    }


    /**
     * Clears both the playing and playing-recording flags on every section, then redraws once. For
     * example, three sections give six flags set false and one notifyDataSetChanged.
     */
    private void resetData() {
        for (int i = 0; i < info.size(); i++) {
            info.get(i).setPlaying(false);
            info.get(i).setPlayingRec(false);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so finish here is the only exit path for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                goHome = Home_Key.GO_HOME;
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        try {
            goHome = Home_Key.GO_HOME;
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }


    /**
     * Flips showMean. If the adapter is not yet built, only the flag changes and the icon is left
     * as is. Going from true to false hides the meanings and swaps in the show_chinese icon.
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

    private Dialog loadDialog;

    /**
     * Reuses one Dialog but inflates a fresh view on each call. The image background must be an
     * AnimationDrawable for the cast and start to work.
     */
    public void showLoadDialog() {
        if (loadDialog == null) loadDialog = new Dialog(this, R.style.CustomProgressDialog);
        View view = View.inflate(this, R.layout.dialog_network_process, null);
        view.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        loadDialog.setContentView(view);
        ImageView img = (ImageView) view.findViewById(R.id.loading_inim);
        TextView textView = (TextView) view.findViewById(R.id.text);
        // The Chinese text means "submitting".
        textView.setText("正在提交");
        AnimationDrawable anim = (AnimationDrawable) img.getBackground();
        anim.start();
        loadDialog.show();
        // Outside touches cannot cancel the dialog, so it stays up until dismissLoadDialog is
        // called.
        loadDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissLoadDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen loses focus; onStop repeats the stop.
        listenAudioPresenter.stop();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        listenAudioPresenter.stop();
        Log.i(TAG, "onStop");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open dialog before the window goes away, then unregisters the screen receiver
        // and releases the player.
        dismissLoadDialog();
        Log.i(TAG, "onDestroy");
        screenListener.unregisterListener();
        listenAudioPresenter.destroy();

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.i(TAG, "onUserLeaveHint");
        try {
            goHome = Home_Key.GO_HOME;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
