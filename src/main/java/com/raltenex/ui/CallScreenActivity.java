package com.raltenex.ui;

import android.app.Activity;

/**
 * The call screen; the call notifications open it.
 */
public class CallScreenActivity extends Activity {
}
