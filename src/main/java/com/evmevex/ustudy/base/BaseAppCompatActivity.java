package com.evmevex.ustudy.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the local login screen, which keeps its own load dialog.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
