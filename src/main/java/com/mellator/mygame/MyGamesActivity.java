/*
 * Shows the list of games with today's results, the wallet balance and one server notification
 * that the user can dismiss. setUpScreen reads the balance and the notification state saved in the
 * shared preferences, then starts two separate loads. One load fetches today's results, and its
 * reply triggers the game list so the adapter gets both together; the other fetches the current
 * notification. Every request sends the saved TOKEN behind authPrefix, and a token-expired message
 * from the notification or game calls logs the user out. onRestart rebuilds the screen so
 * everything reloads when the user comes back to it.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mellator.mygame.adapter.GameAdapter;
import com.mellator.mygame.app.AppController;
import com.mellator.mygame.model.Games;
import com.mellator.mygame.model.Notification;
import com.mellator.mygame.model.Result;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGamesActivity extends BaseMenuActivity {

    /**
     * The views below are looked up in setUpScreen, and the response listeners use them when
     * replies arrive.
     */
    RecyclerView recyclerView;
    LinearLayout notificationLayout;
    TextView notificationTitle;
    TextView notificationDescription;
    Button notificationDismissButton;
    /**
     * Id of the last notification stored, copied from NOTI_ID at setup; 0 means none has been
     * stored yet.
     */
    int notificationId = 0;
    /**
     * Snapshot of the dismissed flag taken at setup; loadNotifications reads the preference again
     * when it decides what to show.
     */
    boolean notificationDismissed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_games);

        // All view lookups and the loads happen in setUpScreen, so onCreate only sets the
        // layout.
        setUpScreen();
    }

    /**
     * Each call repeats the view lookups, runs both loads again and sets a new listener on the
     * dismiss button.
     */
    public void setUpScreen() {


        TextView wallet = (TextView) findViewById(R.id.wallet);
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(getString(R.string.markets));

        ImageView menu = (ImageView)findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);

        LinearLayout walletLayout = (LinearLayout)findViewById(R.id.walletLayout);
        walletLayout.setVisibility(View.VISIBLE);

        notificationLayout = (LinearLayout) findViewById(R.id.notificationLayout);
        notificationTitle = (TextView) findViewById(R.id.notificationTitle);
        notificationDescription = (TextView) findViewById(R.id.notificationDescription);
        notificationDismissButton = (Button) findViewById(R.id.notificationDismiss);

        SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);

        // Shows the balance saved by the last user-detail fetch, or 0 if none was saved; this
        // screen doesn't ask the server for it.
        String balance = pref.getString("BALANCE", "0");
        wallet.setText(balance);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        notificationId = pref.getInt("NOTI_ID", 0);
        notificationDismissed = pref.getBoolean("is_notification_dismiss", false);
        // With no stored notification the panel starts hidden; loadNotifications may show it when
        // its reply arrives.
        if(notificationId == 0) {
            notificationLayout.setVisibility(View.GONE);
        }

        Calendar c = Calendar.getInstance();
        // Builds year-month-day from Calendar and adds one to MONTH because Calendar counts months
        // from zero. The parts are not zero-padded, so month index 2 and day 7 give YYYY-3-7, not
        // YYYY-03-07.
        String date = c.get(Calendar.YEAR)+"-"+
                (c.get(Calendar.MONTH)+1)+"-"+
                c.get(Calendar.DATE);

        loadGameResults(date);

        // Passes the id read above; the listener compares it with the id in the reply.
        loadNotifications(notificationId);

        notificationDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel at once and saves the dismissal. NOTI_ID is left as it is, so
                // the same notification stays hidden on later loads until a reply brings a new id.
                notificationLayout.setVisibility(View.GONE);
                SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("is_notification_dismiss", true);
                editor.commit();
            }
        });
    }

    /**
     * Fetches the current notification, saves its LIKES and ONLINE_COUNT, and chooses whether to
     * show it by comparing its id with the one passed in. The parameter hides the field of the
     * same name.
     */
    private void loadNotifications(final int notificationId) {
        if (isNetworkAvailable()) {
            String tag_json_obj = "notifications";
            String url = baseUrl + "/notifications";
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d(logTag, response.toString());
                    if (response != null) {

                        try {
                            Gson gson = new Gson();
                            // Gson maps the reply onto Notification; a reply that doesn't fit ends
                            // in the catch below and leaves the panel as it was.
                            Notification notification = gson.fromJson(response.toString(), Notification.class);

                            SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);
                            SharedPreferences.Editor prefEditor = pref.edit();

                            prefEditor.putInt("LIKES", notification.getLikes());
                            prefEditor.putInt("ONLINE_COUNT", notification.getOnlineCount());
                            prefEditor.commit();

                            // When the reply has the stored id, the panel follows the saved
                            // dismissed flag. For example, stored 5 and reply 5 with the flag true
                            // stays hidden, and with the flag false it shows again.
                            if(notificationId == notification.getId()) {
                                if(pref.getBoolean("is_notification_dismiss", false)) {
                                    notificationLayout.setVisibility(View.GONE);
                                } else {
                                    notificationLayout.setVisibility(View.VISIBLE);

                                    // LANGUAGE defaults to english. A value other than the three
                                    // handled below shows the panel with its text left unchanged.
                                    String lang = pref.getString("LANGUAGE", "english");

                                    if(lang.equalsIgnoreCase("english")) {
                                        notificationTitle.setText(notification.getTitle());
                                        notificationDescription.setText(notification.getText());
                                    } else if(lang.equalsIgnoreCase("hindi")) {
                                        notificationTitle.setText(notification.getTitleHi());
                                        notificationDescription.setText(notification.getTextHi());
                                    } else if(lang.equalsIgnoreCase("marathi")) {
                                        notificationTitle.setText(notification.getTitleMr());
                                        notificationDescription.setText(notification.getTextMr());
                                    }
                                }
                            } else {
                                // A different id, for example stored 5 and reply 6, replaces
                                // NOTI_ID and clears the dismissed flag, so a new notification
                                // shows even if the old one was dismissed. This branch also runs
                                // on first launch, when the stored id is 0 and the reply's id is
                                // not.
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putInt("NOTI_ID", notification.getId());
                                editor.putBoolean("is_notification_dismiss", false);
                                editor.commit();

                                notificationLayout.setVisibility(View.VISIBLE);

                                String lang = pref.getString("LANGUAGE", "english");

                                if(lang.equalsIgnoreCase("english")) {
                                    notificationTitle.setText(notification.getTitle());
                                    notificationDescription.setText(notification.getText());
                                } else if(lang.equalsIgnoreCase("hindi")) {
                                    notificationTitle.setText(notification.getTitleHi());
                                    notificationDescription.setText(notification.getTextHi());
                                } else if(lang.equalsIgnoreCase("marathi")) {
                                    notificationTitle.setText(notification.getTitleMr());
                                    notificationDescription.setText(notification.getTextMr());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Dismissed after every reply, whether or not the notification could be
                    // parsed.
                    pDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    try {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject responseObject = new JSONObject(responseBody);
                        String message = responseObject.getJSONObject("error").getString("message");
                        // A message equal to the tokenExpire string logs the user out, and the
                        // toast still shows afterwards.
                        if(message.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                            logout();
                        }
                        Toast.makeText(MyGamesActivity.this, "Error:  " + message, Toast.LENGTH_LONG).show();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    pDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The token is read when Volley asks for the headers, not captured earlier, so
                    // the header carries whatever TOKEN holds at send time.
                    SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String token = pref.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + token);
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Asks for the results of the given day only, with the same date as both the start and the end
     * of the range. On a failure the games are still shown, without results, and no dialog is
     * opened.
     */
    private void loadGameResults(final String date) {
        if (isNetworkAvailable()) {
            // The date goes into the query string without encoding; the format built in
            // setUpScreen holds only digits and dashes.
            String url = baseUrl + "/result?toDate="+date+"&fromDate="+date;
            // Unlike the other loads, this one shows no progress dialog; the dialog in showGames
            // covers the wait that follows.
            JsonArrayRequest result = new JsonArrayRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    Log.d(logTag, response.toString());
                    if (response != null) {

                        try {
                            Gson gson = new Gson();
                            Result[] results = gson.fromJson(response.toString(), Result[].class);
                            // The game list is requested only after the results have been parsed.
                            // An unparsable results call leaves the list empty.
                            showGames(results);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    // On an error the games still load, with an empty results array, and no
                    // message is shown.
                    showGames(new Result[0]);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String token = pref.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + token);
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(result, "get_gameResult");

        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Loads the game list and binds it, together with the results passed in, to a new GameAdapter.
     * The results array may be empty when the results call failed.
     */
    private void showGames(final Result[] gameResults) {
        if (isNetworkAvailable()) {
            String tag_json_obj = "get_mygames";
            String url = baseUrl + "/games";
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            JsonArrayRequest jsonArrayReq = new JsonArrayRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray response) {
                    Log.d(logTag, response.toString());
                    if (response != null) {

                        try {
                            Gson gson = new Gson();
                            Games[] games = gson.fromJson(response.toString(), Games[].class);

                            // Each successful reply builds a new adapter that replaces any earlier
                            // one.
                            GameAdapter gameAdapter = new GameAdapter(MyGamesActivity.this, games, gameResults);
                            // setHasFixedSize tells RecyclerView that changes to its items won't
                            // change its own size.
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(new LinearLayoutManager(MyGamesActivity.this));
                            recyclerView.setAdapter(gameAdapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    pDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    try {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject responseObject = new JSONObject(responseBody);
                        String message = responseObject.getJSONObject("error").getString("message");
                        // The same token-expired check as the notification call: it logs out and
                        // then still shows the toast.
                        if(message.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                            logout();
                        }
                        Toast.makeText(MyGamesActivity.this, "Error:  " + message, Toast.LENGTH_LONG).show();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    pDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String token = pref.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + token);
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonArrayReq, tag_json_obj);

        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }
}
