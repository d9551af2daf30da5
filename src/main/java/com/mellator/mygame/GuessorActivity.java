/*
 * Shows the guessor screen with a header title, the menu icon and the stored wallet balance; all
 * setup happens once per instance in setUpScreen.
 */
package com.mellator.mygame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GuessorActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guessor);
        setUpScreen();
    }

    private void setUpScreen(){

        TextView wallet = (TextView) findViewById(R.id.wallet);
        TextView title = (TextView) findViewById(R.id.headerTitle);
        title.setText(getString(R.string.guessor));
        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);

        LinearLayout walletLayout = (LinearLayout) findViewById(R.id.walletLayout);
        walletLayout.setVisibility(View.VISIBLE);
        SharedPreferences shared = getSharedPreferences(prefsName, MODE_PRIVATE);
        String balance = shared.getString("BALANCE", "0");
        // Shows only the bare balance, which defaults to "0" when no BALANCE key is stored in the
        // prefsName file.
        wallet.setText(balance);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Relaunching the same intent reruns onCreate, so the balance is read again on return.
        finish();
        Intent intent = getIntent();
        startActivity(intent);
    }

}
