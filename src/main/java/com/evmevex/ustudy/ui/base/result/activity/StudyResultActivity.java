package com.evmevex.ustudy.ui.base.result.activity;

import android.app.Activity;

/**
 * 闯关结果界面
 */
public abstract class StudyResultActivity extends Activity {



}
