/*
 * Registers itself as the listener for all three buttons, so one onClick handles every choice by
 * comparing the clicked view's id.
 */
package com.mellator.mygame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * Lets the user choose english, hindi or marathi, stores it as "LANGUAGE" and opens the login
 * screen.
 */
public class ChooseLanguageActivity extends BaseMenuActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);
        findViewById(R.id.englishButton).setOnClickListener(this);
        findViewById(R.id.hindiButton).setOnClickListener(this);
        findViewById(R.id.marathiButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // english is the fallback for any view that is neither the hindi nor the marathi button.
        String language = "english";
        if (v.getId() == R.id.hindiButton) {
            language = "hindi";
        } else if (v.getId() == R.id.marathiButton) {
            language = "marathi";
        }
        SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        editor.putString("LANGUAGE", language);
        // commit finishes the write before login starts, and finish removes this screen so back
        // does not lead here again.
        editor.commit();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
