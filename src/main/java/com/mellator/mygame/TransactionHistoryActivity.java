/*
 * Lists the user's transactions, first unfiltered and then for a single day picked in a date
 * dialog. onCreate shows today's date, calls loadTransactions with null, and prepares a
 * DatePickerDialog whose callback shows the chosen date and reloads with it. loadTransactions GETs
 * baseUrl plus /transactions for the userId saved in the preferences. It parses the JSON array
 * with Gson into Transactions objects and either hands them to a TransactionAdapter in the
 * RecyclerView or shows the no-records text. Errors are read from the response body: a tokenExpire
 * message calls logout, and any message is toasted.
 */
package com.mellator.mygame;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mellator.mygame.adapter.TransactionAdapter;
import com.mellator.mygame.app.AppController;
import com.mellator.mygame.app.HorizontalDividerDecoration;
import com.mellator.mygame.model.Transactions;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryActivity extends BaseMenuActivity{

    /**
     * loadTransactions shows either the RecyclerView or the no-records text, hiding the other.
     */
    TextView dateView;
    TextView noRecordsView;
    RecyclerView transactionList;
    LinearLayout dateButton;
    /**
     * The dialog is created once in onCreate and reused for every tap on dateButton.
     */
    DatePickerDialog datePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        dateView = (TextView) findViewById(R.id.dateText);
        dateButton = (LinearLayout) findViewById(R.id.dateButton);
        noRecordsView = (TextView) findViewById(R.id.noRecords);
        transactionList = (RecyclerView) findViewById(R.id.recyclerView);


        Calendar calendar = Calendar.getInstance();

        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March is 2 and is displayed as 3. Day and month are not
        // zero-padded, so the fifth of March shows as 5-3- followed by the year.
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        dateView.setText(""+currentDay+"-"+(currentMonth + 1)+"-"+currentYear);

        // A null date adds no date filter to the first request.
        loadTransactions(null);
        /* INIT DATE PICKER DIALOG*/
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0,
                                  int year, int month, int date) {
                dateView.setText(""+date+"-"+(month + 1)+"-"+year);
                // The query date is year-month-day without padding, so the fifth of March gives
                // the year followed by -3-5. The displayed text keeps the day-first order.
                loadTransactions(""+year+"-"+(month+1)+"-"+date);
            }

        }, currentYear, currentMonth, currentDay);

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker.show();
            }
        });

        TextView walletText = (TextView) findViewById(R.id.wallet);
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(getString(R.string.transaction_history));
        final ImageView menuView = (ImageView) findViewById(R.id.menu);
        menuView.setVisibility(View.VISIBLE);
        LinearLayout walletLayout = (LinearLayout) findViewById(R.id.walletLayout);
        walletLayout.setVisibility(View.VISIBLE);
        /*RETRIEVE USER DETAIL FROM PREFERENCE*/
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        // The wallet balance is "0" when none is saved.
        String balance = sharedPreferences.getString("BALANCE", "0");
        walletText.setText(balance);
    }


    private void loadTransactions(String date){
        if (isNetworkAvailable()) {
            SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
            // userId defaults to 0 when none is saved and is sent as it is.
            int userId = prefs.getInt("userId", 0);
            // skip is always 0, so each load asks for the list from its start.
            String url = baseUrl + "/transactions?skip=0&userId=" + userId;
            if (date != null) {
                // Passing the same day as both fromDate and toDate limits the list to that day.
                url = url + "&toDate=" + date + "&fromDate=" + date;
            }
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.loading));
                // Back and outside touches cannot cancel the dialog, so it stays until one of the
                // callbacks dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d(logTag, response.toString());
                                Gson gson = new Gson();
                                if (response != null) {
                                    try {
                                        // An empty JSON array parses to a zero-length array, which
                                        // takes the no-records branch below.
                                        Transactions[] transactions = gson.fromJson(response.toString(), Transactions[].class);
                                        // An empty array swaps the list for the no-records text;
                                        // otherwise every load installs a new adapter and layout
                                        // manager, and the divider is added only once.
                                        if(transactions.length == 0){
                                            transactionList.setVisibility(View.GONE);
                                            noRecordsView.setVisibility(View.VISIBLE);
                                            transactionList.removeAllViews();
                                        }else{
                                            transactionList.setVisibility(View.VISIBLE);
                                            noRecordsView.setVisibility(View.GONE);
                                            TransactionAdapter transactionAdapter = new TransactionAdapter(TransactionHistoryActivity.this, transactions);
                                            transactionList.setHasFixedSize(true);
                                            transactionList.setLayoutManager(new LinearLayoutManager(TransactionHistoryActivity.this));
                                            transactionList.setAdapter(transactionAdapter);
                                            if (transactionList.getItemDecorationCount() == 0) {
                                                transactionList.addItemDecoration(new HorizontalDividerDecoration(TransactionHistoryActivity.this));
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Any exception in parsing or binding is printed, and the
                                        // dialog is still dismissed. The list keeps whatever it
                                        // showed before.
                                        ex.printStackTrace();
                                    }
                                }
                                progressDialog.dismiss();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(logTag, "Error: " + error.getMessage());
                        String body;
                        try {
                            // With no HTTP response, networkResponse is null. The exception falls
                            // into the last catch, so no toast appears and only the dialog is
                            // dismissed.
                            body = new String(error.networkResponse.data,"utf-8");
                            final JSONObject jsonObject = new JSONObject(body);
                            final JSONObject errorObj = jsonObject.getJSONObject("error");
                            final String message = errorObj.getString("message");
                            // The message is compared ignoring case, and logout is called. The
                            // error toast still follows.
                            if(message.equalsIgnoreCase(getString(R.string.tokenExpire))){
                                logout();
                            }
                            Toast.makeText(TransactionHistoryActivity.this,"Error:  " + message,Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }) {
                    // Headers are built at send time from the TOKEN preference. An absent token
                    // appears as the text null after authPrefix.
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        //retrieve token from preference
                        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                        String token = prefs.getString("TOKEN", null);
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", authPrefix + token);
                        return headers;
                    }
                };
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonArrayRequest, "get_transaction");
        }else{
            // Without a connection, no request or dialog is made, and the list and date text stay
            // as they were.
            showNoInternetDialog();
        }
    }


}
