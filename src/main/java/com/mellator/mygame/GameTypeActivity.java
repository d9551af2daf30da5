/*
 * Lists four game types, each a button sharing one click listener, as the step between picking a
 * game and choosing its play mode in GameOptionActivity. onRestart replaces the activity with a
 * fresh copy of itself, so returning to it recreates the screen.
 */
package com.mellator.mygame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Every button opens GameOptionActivity with the game's OPEN, CLOSE and ID extras that this screen
 * was opened with. Which button was tapped is not passed on.
 */
public class GameTypeActivity extends BaseMenuActivity implements View.OnClickListener {

    Button singleTitleButton,jodiButton,singlePattiButton,doublePattiButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_type);

        singleTitleButton = (Button)findViewById(R.id.singleTitleButton);
        jodiButton = (Button) findViewById(R.id.jodiButton);
        singlePattiButton = (Button)findViewById(R.id.singlePattiButton);
        doublePattiButton = (Button)findViewById(R.id.doublePattiButton);

        jodiButton.setOnClickListener(this);
        singleTitleButton.setOnClickListener(this);
        singlePattiButton.setOnClickListener(this);
        doublePattiButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jodiButton:
                // putExtras copies every extra of the intent that opened this screen, which is how
                // OPEN, CLOSE and ID reach GameOptionActivity.onResume.
                startActivity(new Intent(this, GameOptionActivity.class).putExtras(getIntent()));
                break;
            case R.id.singlePattiButton:
                startActivity(new Intent(this, GameOptionActivity.class).putExtras(getIntent()));
                break;
            case R.id.singleTitleButton:
                startActivity(new Intent(this, GameOptionActivity.class).putExtras(getIntent()));
                break;

            case R.id.doublePattiButton:
                startActivity(new Intent(this, GameOptionActivity.class).putExtras(getIntent()));
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Finishing before restarting the same intent keeps the original extras available for the
        // next tap.
        finish();
        Intent intent = getIntent();
        startActivity(intent);
    }




}
