package com.draravan.cfpapp.views;

import android.view.KeyEvent;

public interface KeyUpInterface {
    // Called when a key is released
    // return true if handled by this fragment
    boolean handleOnKeyUp(int keyCode, KeyEvent event);
}
