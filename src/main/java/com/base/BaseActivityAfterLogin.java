package com.base;

import android.os.Bundle;

/**
 * Base of the screens behind login: restores the saved user when the process has lost it.
 */
public abstract class BaseActivityAfterLogin extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DataCenter.user == null) {
            DataCenter.restoreUserInfo(this);
        }
        super.onCreate(savedInstanceState);
    }
}
