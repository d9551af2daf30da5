package com.mellator.mygame;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends BaseMenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Waits three seconds off the main thread, then opens the language chooser; because the
        // navigation is in finally, an interrupt only cuts the wait short.
        Thread splashThread = new Thread(){
            @Override
            public void run(){
                try{
                    try{
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                finally{
                    Intent intent = new Intent(SplashActivity.this,ChooseLanguageActivity.class);   //Open Choose language
                    startActivity(intent);
                    finish();
                }
            }
        };

        splashThread.start();
    }
}
