package com.evmevex.ustudy.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that page through fragments with getSupportFragmentManager().
 */
public class BaseFragmentActivity extends FragmentActivity {
}
