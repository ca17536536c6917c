package com.tencent.calvaza.tts.controller;

import android.os.Bundle;

import com.tencent.calvaza.CalvaZaFragmentActivity;

/**
 * Adds nothing to CalvaZaFragmentActivity; onCreate only forwards to it.
 */
public class TTSActivity extends CalvaZaFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
