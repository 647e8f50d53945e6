/*
 * A full-screen help page for either the spelling mode or the word recite mode; the "type" extra
 * picks its background, and the start button closes it. The two static helpers launch it only the
 * first time each mode is entered. They check a per-mode SharedPreferences flag and set it before
 * starting the page, so later calls return without showing anything.
 */
package com.evmevex.ustudy.ui.english.correctWord.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

/**
 * 错词拼写 / 单词背诵的帮助页
 */
public class EnWrongWordHelpActivity extends Activity {


    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_wrong_word_help);
        initData();
        initViews();
    }

    private void initData() {
        // Read once; it decides the background in initViews.
        mType = getIntent().getStringExtra("type");
    }

    private void initViews() {
        //关闭帮助页
        View btnStart = findViewById(R.id.btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View layoutHelp = findViewById(R.id.layout_help);
        // Only "spell" and "wordRecite" change the background; any other value keeps the layout's
        // default.
        if (mType.equals("spell"))
            layoutHelp.setBackgroundResource(R.drawable.en_wrong_word_spell_help_bg);
        else if (mType.equals("wordRecite"))
            layoutHelp.setBackgroundResource(R.drawable.en_wrong_word_recite_help_bg);
    }


    //首次进入拼写模式，显示帮助页
    public static void routeIfSpellNeeded(Activity activity) {
        // The flag is written before the launch, so the page is offered at most once even if the
        // user leaves it early.
        if (!SharedPreferencesTools.getEnWrongWordSpellHelp(activity)) {
            SharedPreferencesTools.setEnWrongWordSpellHelp(activity, true);
            Intent intent = new Intent(activity, EnWrongWordHelpActivity.class);
            intent.putExtra("type", "spell");
            activity.startActivity(intent);
        }
    }

    //首次进入单词背诵，显示帮助页
    public static void routeIfWordReciteNeeded(Activity activity) {
        // Same first-time rule as the spelling helper, but with its own flag, so each mode shows
        // its help page once.
        if (!SharedPreferencesTools.getEnWrongWordReciteHelp(activity)) {
            SharedPreferencesTools.setEnWrongWordReciteHelp(activity, true);
            Intent intent = new Intent(activity, EnWrongWordHelpActivity.class);
            intent.putExtra("type", "wordRecite");
            activity.startActivity(intent);
        }
    }


}
