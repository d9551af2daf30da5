package com.mellator.mygame;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends BaseMenuActivity {
    private Thread splashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Waits three seconds off the main thread, then opens the language chooser, unless the
        // screen was destroyed (back or rotation) and interrupted the wait.
        splashThread = new Thread(){
            @Override
            public void run(){
                try{
                    try{
                        sleep(3000);
                    } catch (InterruptedException e) {
                        interrupt();
                    }
                }
                finally{
                    if (!isInterrupted()) {
                        Intent intent = new Intent(SplashActivity.this,ChooseLanguageActivity.class);   //Open Choose language
                        startActivity(intent);
                        finish();
                    }
                }
            }
        };

        splashThread.start();
    }

    @Override
    protected void onDestroy() {
        splashThread.interrupt();
        super.onDestroy();
    }
}
