package com.evmevex.ustudy.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the plain screens. They use only the framework's own API.
 */
public class BaseActivity extends AppCompatActivity {
}
