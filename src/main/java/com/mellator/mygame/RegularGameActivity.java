/*
 * Lets the user build a list of bids, each a number with an amount, and send them in one request
 * for the game whose ID arrives in the launching intent. Each added bid is appended to the JSON
 * array bids and added to the running total. It is then drawn as a row in either the left or the
 * right table. The side is a boolean kept in shared preferences under "REGULAR" and flipped after
 * every row. With the family box checked, a number is first looked up in a JSON asset file and a
 * dialog offers to add every member of its group at the same amount; submitting posts gameId,
 * bidType and bids, then on success clears the screen and refetches the wallet balance.
 */
package com.mellator.mygame;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mellator.mygame.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegularGameActivity extends BaseMenuActivity implements View.OnClickListener {

    TextView walletText, totalText;
    Button addButton, clearButton, submitButton;
    CheckBox closeCheckBox,familyCheckBox;
    LinearLayout fiveLayout, tenLayout, twentyLayout, fiftyLayout, hundredLayout, fiveHundredLayout, contentLayout;
    EditText amountInput, numberInput;
    /**
     * Set from the BETWEEN extra in onResume; when true the close type is forced and the close
     * checkbox is locked.
     */
    boolean between = false;
    /**
     * gameId comes from the ID extra, and 0 (also the default when the extra is missing) makes
     * submit close the screen; total is the sum of all added amounts and must stay in step with
     * bids, which clearAll resets together with it.
     */
    int gameId = 0, total = 0;
    /**
     * Either "open" or "close", following the close checkbox; it is sent once for the whole batch,
     * so every bid in a submission carries the value held at submit time.
     */
    String bidType = "open";
    /**
     * Holds one {number, amount} object per added bid, in the order added; setUpScreen and
     * clearAll replace it with a new empty array.
     */
    JSONArray bids;
    /**
     * Added bids alternate between these two tables; clearAll keeps the first row of each.
     */
    TableLayout leftTable, rightTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regular_game);

        // Views must be bound here, before onResume runs, because onResume touches closeCheckBox.
        setUpScreen();
    }

    private void setUpScreen() {
        walletText = (TextView) findViewById(R.id.wallet);
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(getString(R.string.place_bet));
        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
        LinearLayout walletLayout = (LinearLayout) findViewById(R.id.walletLayout);
        walletLayout.setVisibility(View.VISIBLE);


        // The wallet shows the balance last cached in preferences; refreshBalance updates both
        // after a successful submission.
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        walletText.setText(prefs.getString("BALANCE", "0"));

        totalText = (TextView) findViewById(R.id.myTotal);
        totalText.setText("" + total);

        amountInput = (EditText) findViewById(R.id.amount_et);
        numberInput = (EditText) findViewById(R.id.number_et);

        bids = new JSONArray();
        tenLayout = (LinearLayout) findViewById(R.id.ten_layout);
        twentyLayout = (LinearLayout) findViewById(R.id.twenty_layout);
        fiftyLayout = (LinearLayout) findViewById(R.id.fifty_layout);
        hundredLayout = (LinearLayout) findViewById(R.id.hundred_layout);
        fiveHundredLayout = (LinearLayout) findViewById(R.id.fiveHundred_layout);
        closeCheckBox = (CheckBox) findViewById(R.id.closeCheckBox);
        familyCheckBox = (CheckBox) findViewById(R.id.familyCheckBox);
        fiveLayout = (LinearLayout) findViewById(R.id.five_layout);

        leftTable = (TableLayout) findViewById(R.id.leftTableLayout);
        rightTable = (TableLayout) findViewById(R.id.rightTableLayout);

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The content area is given a height of five sevenths of the screen width, e.g. a 1080 px
        // wide screen gives 1080 * 5 / 7 = 771 px after integer division.
        int height = (displaymetrics.widthPixels * 5) / 7;
        Log.v(logTag, "height: " + height);

        // The cast holds only if contentLayout's parent is a LinearLayout; the margin values are
        // raw pixels, not dp.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        linearParams.setMargins(0, 30, 0, 0);
        linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        linearParams.height = height;
        linearParams.weight = 1;


        contentLayout.setLayoutParams(linearParams);

        addButton = (Button) findViewById(R.id.addButton);
        clearButton = (Button) findViewById(R.id.clearButton);
        submitButton = (Button) findViewById(R.id.submitButton);

        // A single listener, onClick below, handles the three buttons and the six preset-amount
        // tiles by switching on the view ID.
        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        fiveLayout.setOnClickListener(this);
        tenLayout.setOnClickListener(this);
        twentyLayout.setOnClickListener(this);
        fiftyLayout.setOnClickListener(this);
        hundredLayout.setOnClickListener(this);
        fiveHundredLayout.setOnClickListener(this);

        // Only the close box has a listener; the family box is read directly each time a bid is
        // added.
        closeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bidType = "close";
                } else {
                    bidType = "open";
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // getExtras() must return non-null, so the launching intent has to carry extras; absent
        // keys fall back to false and 0.
        between = getIntent().getExtras().getBoolean("BETWEEN");
        gameId = getIntent().getExtras().getInt("ID");

        // setChecked(true) fires the listener only when the box was unchecked, so bidType is also
        // set directly; when not between, the box is re-enabled but its checked state and bidType
        // are left as they were.
        if (between) {
            closeCheckBox.setChecked(true);
            closeCheckBox.setEnabled(false);
            bidType = "close";
        } else {
            closeCheckBox.setEnabled(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Holds the last field that failed a check; each later failing check overwrites it, so
        // focus goes to the last failure while every failing field keeps its own error message.
        EditText focusedView = null;
        switch (v.getId()) {
            case R.id.addButton:
                String amount = amountInput.getEditableText().toString().trim();
                String number = numberInput.getEditableText().toString().trim();

                // An empty number has length 0, so it can only fail here and never trips the
                // family or close length checks below.
                if (TextUtils.isEmpty(number) || !isValidNumber(number)) {
                    focusedView = numberInput;
                    numberInput.setError(getString(R.string.number_invalid));
                }

                // Only an empty amount or the exact text "0" is rejected here; addBid later parses
                // the amount with Integer.parseInt.
                if (TextUtils.isEmpty(amount) || amount.equalsIgnoreCase("0")) {
                    focusedView = amountInput;
                    amountInput.setError(getString(R.string.amount_invalid));
                }

                // Family bids need two or three digits and close bids cannot use two, so a close
                // bid is one or three digits; e.g. close checked with "12" sets the cannot-play
                // error and nothing is added.
                if (familyCheckBox.isChecked() && number.length() == 1) {
                    focusedView = numberInput;
                    numberInput.setError(getString(R.string.no_family_found));
                }
                if (closeCheckBox.isChecked() && number.length() == 2) {
                    focusedView = numberInput;
                    numberInput.setError(getString(R.string.cannot_play));
                }

                // Nothing is added unless every check above passed.
                if (focusedView != null) {
                    focusedView.requestFocus();
                } else {

                    // A family-checked number of any length other than 2 or 3 adds nothing, since
                    // length 1 was already rejected and longer numbers match neither branch.
                    if (familyCheckBox.isChecked()) {

                        if (number.length() == 2) {
                            addFamilyBids(number, amount, "twoarray.json");
                        } else if (number.length() == 3) {
                            addFamilyBids(number, amount, "threearray.json");
                        }
                    } else {
                        addBid(number, amount);
                    }

                }

                break;

            case R.id.clearButton:
                clearAll();
                break;
            case R.id.submitButton:
                // A missing or zero game ID cannot be submitted, so the screen closes; an empty
                // bid list only shows a message and keeps the screen open.
                if (gameId <= 0) {
                    Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    finish();
                } else if (bids.length() <= 0) {
                    Toast.makeText(this, getString(R.string.game_play_error), Toast.LENGTH_SHORT).show();
                } else {
                    submitBids();
                }

                break;

            // Each preset tile writes its amount, moves the cursor after it and clears any amount
            // error left by a failed add.
            case R.id.five_layout:
                amountInput.setText("5");
                Selection.setSelection(amountInput.getEditableText(), amountInput.getEditableText().toString().length());
                amountInput.setError(null);
                break;
            case R.id.ten_layout:
                amountInput.setText("10");
                Selection.setSelection(amountInput.getEditableText(), amountInput.getEditableText().toString().length());
                amountInput.setError(null);
                break;
            case R.id.twenty_layout:
                amountInput.setText("20");
                Selection.setSelection(amountInput.getEditableText(), amountInput.getEditableText().toString().length());
                amountInput.setError(null);
                break;
            case R.id.fifty_layout:
                amountInput.setText("50");
                Selection.setSelection(amountInput.getEditableText(), amountInput.getEditableText().toString().length());
                amountInput.setError(null);
                break;
            case R.id.hundred_layout:
                amountInput.setText("100");
                Selection.setSelection(amountInput.getEditableText(), amountInput.getEditableText().toString().length());
                amountInput.setError(null);
                break;
            case R.id.fiveHundred_layout:
                amountInput.setText("500");
                Selection.setSelection(amountInput.getEditableText(), amountInput.getEditableText().toString().length());
                amountInput.setError(null);
                break;
        }
    }

    // three-digit numbers need non-decreasing digits; zeros are only allowed at the end
    private boolean isValidNumber(String number) {
        // Examples: "122", "120" and "100" pass; "132", "102" and "012" fail. Numbers of any other
        // length always pass.
        if (number.length() == 3) {
            // Each character must be a digit, since Integer.parseInt throws NumberFormatException
            // on anything else and nothing here catches it.
            int num1 = Integer.parseInt("" + number.charAt(0));
            int num2 = Integer.parseInt("" + number.charAt(1));
            int num3 = Integer.parseInt("" + number.charAt(2));

            // Each test excuses a digit that is followed only by zeros, which is why "000" and
            // "110" also return true.
            if ((num3 < num2 && num3 != 0)) {
                return false;
            } else if (num2 < num1 && (num2 != 0 || num3 != 0)) {
                return false;
            } else if (num1 == 0 && (num2 != 0 || num3 != 0)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Parses the asset text from readAssetFile as a JSON array of arrays, each inner array being
     * one family of numbers. Every family whose JSON text contains number opens its own dialog
     * listing its members with the amount. If no family matches, number is added as an ordinary
     * bid. A malformed file is only logged, and then nothing is added.
     */
    private void addFamilyBids(String number, final String amount, String fileName) {
        try {
            JSONArray familyArray = new JSONArray(readAssetFile(fileName));
            if (familyArray != null) {

                boolean exist = false;
                for (int i = 0; i < familyArray.length(); i++) {

                    final JSONArray numbers = familyArray.getJSONArray(i);
                    // The test is a substring search on the family's serialized text, for example
                    // ["12","21"], not an element-by-element comparison.
                    if (numbers.toString().contains(number)) {
                        exist = true;

                        final Dialog dialog = new Dialog(this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom);

                        TextView headerTitle = (TextView) dialog.findViewById(R.id.headerTitle);
                        headerTitle.setText(getString(R.string.family));
                        TableLayout tableLayout = (TableLayout) dialog.findViewById(R.id.tableLayout);
                        Button okButton = (Button) dialog.findViewById(R.id.okButton);
                        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
                        TextView totalAmount = (TextView) dialog.findViewById(R.id.totalAmount);
                        // The shown total is member count times the amount, e.g. four numbers at
                        // 10 give 40; no bid is added until OK is pressed.
                        totalAmount.setText("Total amount " + (numbers.length() * Integer.parseInt(amount)));

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each member goes through addBid, so every one updates total and
                                // bids and takes the next table side in turn; the number field is
                                // cleared on OK but kept on cancel.
                                for (int j = 0; j < numbers.length(); j++) {
                                    try {
                                        addBid(numbers.get(j).toString(), amount);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                numberInput.setText("");
                                dialog.dismiss();
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });


                        // One row per family member, with the number in the first cell and the
                        // same amount in the second.
                        for (int j = 0; j < numbers.length(); j++) {
                            TableRow tr = new TableRow(this);
                            TextView t1 = new TextView(this);
                            t1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                            t1.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
                            t1.setTextColor(Color.parseColor("#2d2f30"));
                            t1.setGravity(Gravity.CENTER);
                            t1.setText(numbers.get(j).toString());
                            tr.addView(t1);

                            TextView t2 = new TextView(this);
                            t2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                            t2.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
                            t2.setTextColor(Color.parseColor("#2d2f30"));
                            t2.setGravity(Gravity.CENTER);
                            t2.setText(amount);
                            tr.addView(t2);

                            tableLayout.addView(tr);
                        }

                        dialog.show();

                        // After show(), the dialog window is set to six sevenths of the screen
                        // width, e.g. 1080 px gives 6 * 1080 / 7 = 925 px.
                        int width = getResources().getDisplayMetrics().widthPixels;
                        dialog.getWindow().setLayout(6 * width / 7, ViewGroup.LayoutParams.WRAP_CONTENT);


                    }
                }

                if (!exist)
                    addBid(number, amount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one bid: updates total and its label, appends {number, amount} to bids, draws the row
     * on the side stored under "REGULAR", then flips that flag. The amount is stored as an int
     * while the row shows the text as typed. Callers must pass a numeric amount, because a
     * NumberFormatException from parseInt is not a JSONException and is not caught here.
     */
    private void addBid(String number, String amount) {

        try {
            total = total + Integer.parseInt(amount);
            totalText.setText("" + total);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("number", number);
            jsonObject.put("amount", Integer.parseInt(amount));
            bids.put(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences sp = getSharedPreferences(prefsName, MODE_PRIVATE);
        // The flag defaults to false, so the first bid after a reset goes left, the next right,
        // then left again.
        boolean isRight = sp.getBoolean("REGULAR", false);

        addRow(isRight, number, amount);
        numberInput.setText("");
        SharedPreferences.Editor editor = sp.edit();

        // rows alternate between the left and the right table
        if (!isRight) {
            editor.putBoolean("REGULAR", true);
        } else {
            editor.putBoolean("REGULAR", false);
        }

        // The side is kept in preferences rather than in a field, and both clearAll and onDestroy
        // reset it to false.
        editor.commit();
    }

    /**
     * Builds a two-cell row of number and amount and appends it to leftTable when isRight is
     * false, otherwise to rightTable; left cells use MATCH_PARENT width with weight 0.5, right
     * cells WRAP_CONTENT with weight 1.
     */
    private void addRow(boolean isRight, String number, String amount) {

        if (!isRight) {

            TableRow tr = new TableRow(this);
            TextView t1 = new TextView(this);
            t1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
            t1.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
            t1.setTextColor(Color.parseColor("#2d2f30"));
            t1.setGravity(Gravity.CENTER);
            // The label follows the close box at the moment the row is drawn: close gives "*123"
            // or "*5"; open leaves a two-digit number as it is, e.g. "12", and marks any other
            // length, e.g. "5*" or "123*".
            if (closeCheckBox.isChecked()) {
                t1.setText("*" + number);
            } else {
                if(number.length()==2) {
                    t1.setText(number);
                } else {
                    t1.setText(number+"*");
                }
            }
            tr.addView(t1);

            TextView t2 = new TextView(this);
            t2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
            t2.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
            t2.setTextColor(Color.parseColor("#2d2f30"));
            t2.setGravity(Gravity.CENTER);
            t2.setText(amount);
            tr.addView(t2);

            leftTable.addView(tr);
        } else {
            TableRow tr = new TableRow(this);
            TextView t1 = new TextView(this);
            t1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
            t1.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
            t1.setTextColor(Color.parseColor("#2d2f30"));
            t1.setGravity(Gravity.CENTER);
            if (closeCheckBox.isChecked()) {
                t1.setText("*" + number);
            } else {
                if(number.length()==2) {
                    t1.setText(number);
                } else {
                    t1.setText(number+"*");
                }
            }
            tr.addView(t1);

            TextView t2 = new TextView(this);
            t2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
            t2.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
            t2.setTextColor(Color.parseColor("#2d2f30"));
            t2.setGravity(Gravity.CENTER);
            t2.setText(amount);
            tr.addView(t2);

            rightTable.addView(tr);
        }

    }

    /**
     * Resets everything addBid builds: the side flag, the table rows, bids, total and both inputs;
     * bidType and the checkboxes are left unchanged.
     */
    private void clearAll() {
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("REGULAR", false);
        editor.commit();

        // keep the header row of each table
        while (leftTable.getChildCount() > 1) {
            leftTable.removeView(leftTable.getChildAt(leftTable.getChildCount() - 1));
        }
        while (rightTable.getChildCount() > 1) {
            rightTable.removeView(rightTable.getChildAt(rightTable.getChildCount() - 1));
        }

        bids = new JSONArray();
        total = 0;
        totalText.setText("" + total);
        amountInput.setText("");
        numberInput.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The side flag is reset so that a later instance starts its first bid in the left table.
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("REGULAR", false);
        editor.commit();
    }

    /**
     * Posts {gameId, bidType, bids} to baseUrl + "/placeBid" with the stored token. The submit
     * button stays disabled until the response listener, the error listener or the offline branch
     * re-enables it, so a second tap cannot send the same batch while the request is pending.
     */
    private void submitBids() {
        submitButton.setEnabled(false);
        if (isNetworkAvailable()) {
            String url = baseUrl + "/placeBid";
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            JSONObject jsonObject = new JSONObject();

            // A JSONException here is only logged, and the request still goes out with whatever
            // fields were already put.
            try {
                jsonObject.put("gameId", gameId);
                jsonObject.put("bidType", bidType);
                jsonObject.put("bids", bids);

                Log.v(logTag, "JSON:  " + jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(logTag, response.toString());
                    // The reply must carry "status"; its text is shown, then the screen is cleared
                    // and the balance refetched. Without "status" the JSONException skips
                    // clearAll, so the bids stay on screen.
                    if (response != null) {
                        try {
                            String msg = response.getString("status");
                            Toast.makeText(RegularGameActivity.this, msg, Toast.LENGTH_SHORT).show();
                            clearAll();
                            refreshBalance();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The progress dialog is dismissed and the button re-enabled on every path
                    // through this listener.
                    pDialog.dismiss();
                    submitButton.setEnabled(true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    // Expects a body of the form {"error": {"message": ...}}; with no network
                    // response, reading error.networkResponse.data throws and the generic catch
                    // swallows it, leaving only the dismissal below.
                    try {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject data = new JSONObject(responseBody);
                        JSONObject errorObject = data.getJSONObject("error");
                        String errorMsg = errorObject.getString("message");

                        // A message equal to the tokenExpire string, ignoring case, triggers
                        // logout, and the error toast is still shown afterwards.
                        if (errorMsg.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                            logout();
                        }

                        Toast.makeText(RegularGameActivity.this, "Error:  " + errorMsg, Toast.LENGTH_LONG).show();

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    pDialog.dismiss();
                    submitButton.setEnabled(true);
                }
            }) {
                // request headers with the stored auth token
                @Override
                public Map<String, String> getHeaders() {
                    // The token is read from "TOKEN" on each request; when it is absent, string
                    // concatenation appends the text "null" after authPrefix.
                    Map<String, String> headers = new HashMap<>();

                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String token = prefs.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + token);
                    return headers;
                }
            };
            // The request is queued under the tag "placeBid" on the AppController queue; Volley
            // delivers both listeners on the main thread, so they may update views directly.
            AppController.getInstance().addToRequestQueue(request, "placeBid");
        } else {
            // Offline, nothing is sent and the button is re-enabled at once.
            showNoInternetDialog();
            submitButton.setEnabled(true);
        }
    }


    @Override
    public void onRestart() {
        // Returning to this screen rebuilds it from the same intent, keeping the BETWEEN and ID
        // extras but discarding unsent bids and the table rows.
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    /**
     * Fetches baseUrl + "/userDetail", caches "name" and "balance" under NAME and BALANCE, and
     * shows the balance in the wallet label. Both fields are read with getString, so if either is
     * missing nothing is stored. Unlike submitBids it touches no button. Failures follow the same
     * error-body handling, including logout on an expired token.
     */
    private void refreshBalance() {

        if (isNetworkAvailable()) {
            String url = baseUrl + "/userDetail";
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(logTag, response.toString());
                    if (response != null) {
                        try {
                            String name = response.getString("name");
                            String balance = response.getString("balance");
                            SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NAME", name);
                            editor.putString("BALANCE", balance);
                            editor.commit();
                            // The label is set from the preference just committed, which holds the
                            // new balance.
                            walletText.setText(prefs.getString("BALANCE", "0"));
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
                        JSONObject data = new JSONObject(responseBody);
                        JSONObject errorObject = data.getJSONObject("error");
                        String errorMsg = errorObject.getString("message");

                        if (errorMsg.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                            logout();
                        }

                        Toast.makeText(RegularGameActivity.this, "Error:  " + errorMsg, Toast.LENGTH_LONG).show();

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
                    Map<String, String> headers = new HashMap<>();
                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String token = prefs.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + token);
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(request, "userDetail");
        } else {
            showNoInternetDialog();
        }


    }
}
