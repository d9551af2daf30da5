/*
 * Shows the current day's results in a list, with the wallet balance from the cached BALANCE
 * preference in the header. onCreate builds the date from the device calendar and passes it to
 * loadResults. That sends one GET with the same day as both fromDate and toDate and parses the
 * JSON array into Result objects with Gson. It then either fills the RecyclerView through
 * ResultAdapter or shows the no-records text. Errors read a message from the response body and log
 * out on an expired token.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mellator.mygame.adapter.ResultAdapter;
import com.mellator.mygame.app.AppController;
import com.mellator.mygame.model.Result;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseMenuActivity {

    RecyclerView recyclerView;
    TextView noRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        TextView walletText = (TextView) findViewById(R.id.wallet);
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(getString(R.string.result));
        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
        LinearLayout walletLayout = (LinearLayout) findViewById(R.id.walletLayout);
        walletLayout.setVisibility(View.VISIBLE);

        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        walletText.setText(prefs.getString("BALANCE", "0"));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noRecords = (TextView) findViewById(R.id.noRecords);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1; month and day are not zero-padded and are
        // joined to the year with dashes by plain concatenation.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        loadResults(year + "-" + month + "-" + day);
    }

    /**
     * date goes into the query unencoded as both toDate and fromDate, so the request covers a
     * single day.
     */
    private void loadResults(String date) {
        if (isNetworkAvailable()) {
            String url = baseUrl + "/result?toDate=" + date + "&fromDate=" + date;

            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.d(logTag, response.toString());
                    if (response != null) {
                        try {
                            Gson gson = new Gson();
                            // Gson maps each element of the array to one Result; a parse failure
                            // is caught below and leaves both views as they were.
                            Result[] results = gson.fromJson(response.toString(), Result[].class);

                            // An empty array hides the list and shows the no-records text;
                            // otherwise the list is shown with a fresh adapter and a
                            // LinearLayoutManager.
                            if (results.length == 0) {
                                recyclerView.setVisibility(View.GONE);
                                noRecords.setVisibility(View.VISIBLE);
                                recyclerView.removeAllViews();
                            } else {

                                recyclerView.setVisibility(View.VISIBLE);
                                noRecords.setVisibility(View.GONE);

                                ResultAdapter adapter = new ResultAdapter(ResultActivity.this, results);
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setLayoutManager(new LinearLayoutManager(ResultActivity.this));
                                recyclerView.setAdapter(adapter);
                            }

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

                    // Expects {"error": {"message": ...}}, logs out when the message equals
                    // tokenExpire ignoring case, then shows it; a missing network response is
                    // swallowed by the generic catch.
                    try {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject data = new JSONObject(responseBody);
                        JSONObject errorObject = data.getJSONObject("error");
                        String errorMsg = errorObject.getString("message");

                        if (errorMsg.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                            logout();
                        }

                        Toast.makeText(ResultActivity.this, "Error:  " + errorMsg, Toast.LENGTH_LONG).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    pDialog.dismiss();
                }
            }) {
                // request headers with the stored auth token
                @Override
                public Map<String, String> getHeaders() {
                    // The token is read from "TOKEN" on each request; a missing one is appended as
                    // the text "null".
                    Map<String, String> headers = new HashMap<>();
                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String token = prefs.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + token);
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(request, "get_gameResult");
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    protected void onRestart() {
        // Returning to this screen recreates it from the same intent, which reloads the results
        // for the day current at that moment.
        super.onRestart();
        finish();
        startActivity(this.getIntent());
    }
}
