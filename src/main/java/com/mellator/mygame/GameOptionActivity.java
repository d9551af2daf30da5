/*
 * Shows a game's payout rates and lets the user pick one of three play modes for it. The launching
 * intent supplies OPEN, CLOSE and ID extras. onResume reads them, fetches the rates from the
 * server with Volley and, when isWithinTimeRange holds for the two times, disables both sangam
 * buttons. onClick starts the chosen mode's activity with the game id. onRestart replaces this
 * instance with a fresh one built from the same intent, so every return to the screen reruns
 * onCreate, onResume and the rate request.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mellator.mygame.app.AppController;
import com.mellator.mygame.model.MyGame;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameOptionActivity extends BaseMenuActivity implements View.OnClickListener {

    /**
     * Wired in onCreate. onResume may disable the two sangam buttons, but nothing here enables
     * them again.
     */
    Button regularButton, halfSangamButton, fullSangamButton;
    /**
     * Start empty in onCreate and are overwritten from the intent in onResume, before any click
     * can read them.
     */
    String openTime, closeTime;
    /**
     * Stays 0 until onResume reads the ID extra; getInt also gives 0 when that extra is absent.
     */
    int gameId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_option);

        TextView wallet = (TextView) findViewById(R.id.wallet);
        TextView title = (TextView) findViewById(R.id.headerTitle);
        title.setText(getString(R.string.games));
        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);


        LinearLayout walletLayout = (LinearLayout) findViewById(R.id.walletLayout);
        walletLayout.setVisibility(View.VISIBLE);
        // The balance comes from the shared preferences file named by prefsName and defaults to
        // "0" when no BALANCE key is stored.
        SharedPreferences shared = getSharedPreferences(prefsName, MODE_PRIVATE);
        String balance = shared.getString("BALANCE", "0");
        // Shows the bare balance; onResume always follows onCreate and replaces this text with the
        // wallet label plus the balance.
        wallet.setText(balance);

        regularButton = (Button)findViewById(R.id.regularButton);
        halfSangamButton  = (Button)findViewById(R.id.halfSangamButton);
        fullSangamButton  = (Button)findViewById(R.id.fullSangamButton);

        openTime = "";
        closeTime = "";

        regularButton.setOnClickListener(this);
        halfSangamButton.setOnClickListener(this);
        fullSangamButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Precondition: the launching intent must carry extras, which GameTypeActivity supplies by
        // forwarding its own OPEN, CLOSE and ID. A missing string key comes back null.
        openTime = this.getIntent().getExtras().getString("OPEN");
        closeTime= this.getIntent().getExtras().getString("CLOSE");
        gameId = this.getIntent().getExtras().getInt("ID");

        // Starts an asynchronous request, so the rate labels are filled later, after the button
        // state below has already been set.
        loadGameRates(gameId);

        // When the check is true, both sangam modes are blocked: they are disabled and restyled
        // with the disabled drawable and a faded text color. The regular mode stays available.
        boolean between = isWithinTimeRange(openTime, closeTime);
        if(between){
            fullSangamButton.setEnabled(false);
            halfSangamButton.setEnabled(false);

            fullSangamButton.setBackgroundResource(R.drawable.white_button_disable);
            fullSangamButton.setTextColor(Color.parseColor("#98ef7f2f"));

            halfSangamButton.setBackgroundResource(R.drawable.white_button_disable);
            halfSangamButton.setTextColor(Color.parseColor("#98ef7f2f"));
        }

        TextView wallet = (TextView) findViewById(R.id.wallet);
        SharedPreferences shared = getSharedPreferences(prefsName, MODE_PRIVATE);
        String balance = shared.getString("BALANCE", "0");
        // Re-read on every resume so the wallet reflects a balance stored while another screen was
        // in front; for example, a stored "250" shows as the wallet label, a space, then 250.
        wallet.setText(getString(R.string.wallet)+ " "+ balance);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regularButton:
                 Intent intent = new Intent(this, RegularGameActivity.class);
                 // The time check is recomputed at click time rather than taken from onResume, so
                 // RegularGameActivity receives the state as of the tap.
                 boolean between = isWithinTimeRange(openTime, closeTime);
                 intent.putExtra("BETWEEN", between);
                 intent.putExtra("ID", gameId);
                 startActivity(intent);
                break;
            case R.id.halfSangamButton:
                // Sangam screens get only the game id, and their buttons cannot be tapped if the
                // time check was true at the last resume.
                Intent intentSangam = new Intent(this, HalfSangamActivity.class);
                intentSangam.putExtra("ID", gameId);
                startActivity(intentSangam);
                break;
            case R.id.fullSangamButton:
                Intent intentFullSangam = new Intent(this, FullSangamActivity.class);
                intentFullSangam.putExtra("ID", gameId);
                startActivity(intentFullSangam);
                break;

        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Finishing first and then starting the same intent rebuilds the screen with its original
        // extras, so the time check, rates and wallet are refreshed and the buttons start enabled
        // again.
        finish();
        Intent intent = getIntent();
        startActivity(intent);
    }

    /**
     * Fetches rates for the game id with a GET to baseUrl plus "/gameRates?gameId=" and the id;
     * for example, id 7 gives baseUrl + "/gameRates?gameId=7". A modal progress dialog blocks the
     * screen until the request succeeds or fails. With no network, only showNoInternetDialog runs
     * and nothing is requested.
     */
    private void loadGameRates(int id){

        if(isNetworkAvailable()){

            String urlWithParam = baseUrl + "/gameRates"+"?gameId="+id;
            Log.v(logTag, "url: "+ urlWithParam);

            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            // Neither back nor an outside touch closes the dialog, so only the two listeners below
            // dismiss it.
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    urlWithParam, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(logTag, response.toString());

                            if(response != null){

                                // A parsing or view failure is only printed, so the labels keep
                                // their layout text and the dialog below is still dismissed.
                                try {

                                    Gson gson = new Gson();
                                    // The whole JSON body is mapped onto MyGame, and the seven
                                    // getters used below fill the matching rate labels.
                                    MyGame myGame = gson.fromJson(response.toString(), MyGame.class);

                                    if(null != myGame){

                                        TextView halfSangamValue = (TextView) findViewById(R.id.halfValue);
                                        TextView fullSangamValue = (TextView) findViewById(R.id.fullValue);
                                        TextView singlePattiValue = (TextView) findViewById(R.id.singlePattiValue);
                                        TextView doublePattiValue = (TextView) findViewById(R.id.doublePattiValue);
                                        TextView triplePattiValue = (TextView) findViewById(R.id.triplePattiValue);
                                        TextView singleValue = (TextView) findViewById(R.id.singleValue);
                                        TextView doubleValue = (TextView) findViewById(R.id.doubleValue);

                                        // Each rate is shown as a multiplier with an "x" prefix;
                                        // for example, a value of 9 gives "x9".
                                        halfSangamValue.setText("x" + myGame.getHs());
                                        fullSangamValue.setText("x"+myGame.getFs());
                                        singlePattiValue.setText("x"+myGame.getSp());
                                        singleValue.setText("x"+myGame.getS());
                                        doubleValue.setText("x"+myGame.getD());
                                        doublePattiValue.setText("x"+myGame.getDp());
                                        triplePattiValue.setText("x"+myGame.getTp());

                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                            // Dismissed outside the try, so both a success and a parse failure
                            // release the screen.
                            pDialog.dismiss();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    try {

                        // Expects an error body shaped as an object holding an "error" object with
                        // a "message" string. Any other shape, or an error without a network
                        // response, ends in one of the catch blocks and no toast is shown.
                        String jsonError = new String(error.networkResponse.data, "utf-8");
                        JSONObject object = new JSONObject(jsonError);
                        JSONObject errorObj = object.getJSONObject("error");
                        String errorMsg = errorObj.getString("message");
                        // A message equal to the tokenExpire string, ignoring case, triggers
                        // logout; the message is still toasted afterward.
                        if(errorMsg.equalsIgnoreCase(getString(R.string.tokenExpire))){

                            logout();
                        }
                        Toast.makeText(GameOptionActivity.this, "Error:  "+ errorMsg, Toast.LENGTH_LONG).show();

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }catch (JSONException ex) {
                        ex.printStackTrace();
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Runs after the try whatever its outcome, so the dialog does not stay up
                    // after an error.
                    pDialog.dismiss();
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {

                    // Headers are built when Volley sends the request, so the token is read from
                    // preferences at that moment and sent after authPrefix.
                    HashMap<String, String> map = new HashMap<String, String>();
                    SharedPreferences shared = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String token = shared.getString("TOKEN", null);
                    map.put("Content-Type", "application/json");
                    map.put("Authorization", authPrefix+token);
                    return map;
                }

            };
            // Queued on the app-wide queue under the "get_gameRates" tag.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "get_gameRates");
        } else{

            showNoInternetDialog();
        }

    }


}
