/*
 * Collects full-sangam bids, each made of an open patti, a close patti and an amount, and submits
 * them together. The text watchers turn each patti into a single digit shown in
 * combinationTextLeft or combinationTextRight. Add reads those two digits as the jodi, validates
 * the inputs, appends a bid to the bids array, updates totalAmount, and adds a row to one of two
 * tables. The preference FULL_SANGAM switches between the left and right table. Submit posts
 * gameId and bids to "/fullSangamBid". On success it clears everything and calls refreshBalance,
 * which reloads the wallet balance from "/userDetail". gameId is read from the intent extra "ID"
 * in onResume.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mellator.mygame.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullSangamActivity extends BaseMenuActivity implements View.OnClickListener {
    EditText amountInput, openPattiInput, closePattiInput;
    TextView combinationTextLeft, combinationTextRight;
    /**
     * gameId stays 0 until onResume reads the extra, and submit rejects any value at or below 0.
     * totalAmount is the sum of the amounts added since the last reset.
     */
    int gameId = 0, totalAmount = 0;
    TextView walletText;

    LinearLayout fiveLayout, tenLayout, twentyLayout, fiftyLayout, hundredLayout, fiveHundredLayout;
    TableLayout leftTable, rightTable;
    Button addButton, clearButton, submitButton;
    /**
     * Each element is {"openNumber","closeNumber","amount"}. The array is sent as is in the submit
     * body, and resetBids replaces it with a new, empty one.
     */
    JSONArray bids;
    TextView totalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_sangam);

        setUpScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when "ID" is missing, so in that case the submit button shows try_again
        // and closes the screen.
        gameId = bundle.getInt("ID");
    }

    private void setUpScreen() {
        amountInput = (EditText) findViewById(R.id.amount_et);
        openPattiInput = (EditText) findViewById(R.id.openPatti_et);
        closePattiInput = (EditText) findViewById(R.id.closePatti_et);
        combinationTextLeft = (TextView) findViewById(R.id.combinationTextLeft);
        combinationTextRight = (TextView) findViewById(R.id.combinationTextRight);
        bids = new JSONArray();
        totalText = (TextView) findViewById(R.id.myTotal);
        totalText.setText("" + totalAmount);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The content area's height is five sevenths of the screen width, using integer division.
        // For example, a width of 1080 gives 5400 / 7 = 771 pixels.
        int height = (metrics.widthPixels * 5) / 7;
        Log.v(logTag, "height: " + height);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        // These margin values are raw pixels, not dp, so the 30-pixel top gap looks different on
        // screens of different density.
        layoutParams.setMargins(0, 30, 0, 0);
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        layoutParams.weight = 1;

        contentLayout.setLayoutParams(layoutParams);

        walletText = (TextView) findViewById(R.id.wallet);
        TextView headerTitleTv = (TextView) findViewById(R.id.headerTitle);
        headerTitleTv.setText(getString(R.string.place_bet));

        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
        LinearLayout walletLayout = (LinearLayout) findViewById(R.id.walletLayout);
        walletLayout.setVisibility(View.VISIBLE);

        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        walletText.setText(prefs.getString("BALANCE", "0"));

        openPattiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every keystroke, including partial input of one or two digits. The digit
            // shown feeds into jodi when a bid is added.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    combinationTextLeft.setText("");
                } else {
                    // The shown digit is Utils.lastDigit applied to Utils.digitSum of the text
                    // typed so far.
                    int digitInp = Utils.digitSum(s.toString());
                    int ans = Utils.lastDigit(digitInp);
                    // After the third character, focus jumps to the close patti. This watcher does
                    // not itself stop a fourth character from being typed.
                    if (s.length() == 3) {
                        closePattiInput.requestFocus();
                    }
                    combinationTextLeft.setText("" + ans);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        closePattiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    combinationTextRight.setText("");
                } else {
                    int digitInp = Utils.digitSum(s.toString());
                    int ans = Utils.lastDigit(digitInp);
                    // This digit becomes the second character of the jodi that add builds. Unlike
                    // the open field, this field moves focus nowhere.
                    combinationTextRight.setText("" + ans);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fiveLayout = (LinearLayout) findViewById(R.id.five_layout);
        tenLayout = (LinearLayout) findViewById(R.id.ten_layout);
        twentyLayout = (LinearLayout) findViewById(R.id.twenty_layout);
        fiftyLayout = (LinearLayout) findViewById(R.id.fifty_layout);
        hundredLayout = (LinearLayout) findViewById(R.id.hundred_layout);
        fiveHundredLayout = (LinearLayout) findViewById(R.id.fiveHundred_layout);

        leftTable = (TableLayout) findViewById(R.id.leftTableLayout);
        rightTable = (TableLayout) findViewById(R.id.rightTableLayout);

        addButton = (Button) findViewById(R.id.addButton);
        clearButton = (Button) findViewById(R.id.clearButton);
        submitButton = (Button) findViewById(R.id.submitButton);

        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        fiveLayout.setOnClickListener(this);
        tenLayout.setOnClickListener(this);
        twentyLayout.setOnClickListener(this);
        fiftyLayout.setOnClickListener(this);
        hundredLayout.setOnClickListener(this);
        fiveHundredLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.five_layout:
                amountInput.setText("5");
                // The caret is moved to the end of the preset amount, so further typing appends to
                // it. Any earlier "amount invalid" error is cleared because the field now holds a
                // value.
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
            case R.id.submitButton:
                // Without a valid game id the screen cannot submit, so it shows try_again and
                // closes. The bids entered so far are lost.
                if (gameId <= 0) {
                    Toast.makeText(FullSangamActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    finish();
                } else if (bids.length() <= 0) {
                    Toast.makeText(FullSangamActivity.this, getString(R.string.game_play_error), Toast.LENGTH_SHORT).show();
                } else {
                    submitBids();
                }
                break;
            case R.id.clearButton:
                resetBids();
                break;

            case R.id.addButton:
                String openValue = openPattiInput.getEditableText().toString().trim();
                // The jodi is taken from the two labels, so it reflects the watchers' latest
                // output. For example, labels "5" and "2" give "52".
                String jodi = combinationTextLeft.getText() + "" + combinationTextRight.getText();
                String closeValue = closePattiInput.getEditableText().toString().trim();
                String amount = amountInput.getEditableText().toString().trim();

                View focusView = null;

                // All three checks run, and each failing field gets its own error. The later
                // checks overwrite focusView, so focus goes to the amount if it is empty,
                // otherwise to the open patti, and otherwise to the close patti.
                if (TextUtils.isEmpty(closeValue) || closeValue.length() < 3 || !isValidPatti(closeValue)) {
                    focusView = this.closePattiInput;
                    this.closePattiInput.setError(getString(R.string.three_digit_input));
                }

                // The explicit length check is needed because isValidPatti returns true for any
                // value that is not exactly three characters long.
                if (TextUtils.isEmpty(openValue) || openValue.length() < 3 || !isValidPatti(openValue)) {
                    focusView = this.openPattiInput;
                    this.openPattiInput.setError(getString(R.string.three_digit_input));
                }

                if (TextUtils.isEmpty(amount)) {
                    focusView = this.amountInput;
                    this.amountInput.setError(getString(R.string.amount_invalid));
                }

                if (focusView != null) {
                    focusView.requestFocus();
                } else {
                    // This string is only displayed in the table row, in the form open*jodi*close.
                    // The JSON bid does not include the jodi.
                    String patti = openValue + "*" + jodi + "*" + closeValue;

                    try {
                        // The total and its label change before the bid is put into the JSON. If
                        // put threw, the total would already include this amount even though no
                        // bid was stored.
                        totalAmount += Integer.parseInt(amount);
                        totalText.setText("" + totalAmount);
                        JSONObject bidItem = new JSONObject();
                        bidItem.put("openNumber", openValue);
                        bidItem.put("closeNumber", closeValue);
                        bidItem.put("amount", Integer.parseInt(amount));
                        bids.put(bidItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    // false, the default, places the row in the left table and true places it in
                    // the right table. onDestroy and resetBids both set the flag back to false.
                    boolean isRight = prefs.getBoolean("FULL_SANGAM", false);

                    addBidRow(isRight, patti, amount);

                    // Clearing the patti fields fires their watchers with empty text, which blanks
                    // both jodi labels. The amount stays filled so the user can add the next bid
                    // quickly.
                    openPattiInput.setText("");
                    closePattiInput.setText("");
                    openPattiInput.requestFocus();

                    // Rows alternate between the left and right tables.
                    SharedPreferences.Editor editor = prefs.edit();

                    if (!isRight) {
                        editor.putBoolean("FULL_SANGAM", true);
                    } else {
                        editor.putBoolean("FULL_SANGAM", false);
                    }
                    // commit writes the toggled flag synchronously, so the next add reads the new
                    // side.
                    editor.commit();

                }
                break;
        }
    }

    /**
     * A three-character value must be three digits, or parseInt throws. The digits must not
     * decrease, except that 0 counts as the highest digit. The last digit may be 0 after any
     * digit. The middle digit may be 0 only when the last is also 0, and the first only when all
     * are. For example, "123", "120", "100", "550" and "000" pass, while "132", "102", "210" and
     * "012" fail. Values of any other length return
     * true, so callers check the length themselves.
     */
    private boolean isValidPatti(String value) {
        boolean status = true;
        if (value.length() == 3) {
            int a, b, c;
            a = Integer.parseInt("" + value.charAt(0));
            b = Integer.parseInt("" + value.charAt(1));
            c = Integer.parseInt("" + value.charAt(2));

            // Each clause rejects one pattern. Tracing "102": a=1, b=0, c=2. The first clause is
            // false because 2 < 0 fails. The second is true because 0 < 1 and not both b and c are
            // 0. So the value is rejected. Tracing "550": c is 0, b equals a, and a is not 0, so
            // no clause matches and the value passes.
            if ((c < b && c != 0) || (b < a && !(b == 0 && c == 0)) || (a == 0 && (b != 0 || c != 0))) {
                status = false;
            }
        }
        return status;
    }

    /**
     * Each row holds two cells, the patti text and the amount. Left-table cells use MATCH_PARENT
     * width with weight 0.5, and right-table cells use WRAP_CONTENT with weight 1. Within each row
     * the two weights are equal, so the cells split the row width evenly.
     */
    private void addBidRow(boolean isRight, String patti, String amount) {

        if (!isRight) {
            TableRow tr1 = new TableRow(this);

            TextView pattiText = new TextView(this);
            pattiText.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
            pattiText.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
            pattiText.setTextColor(Color.parseColor("#2d2f30"));
            pattiText.setGravity(Gravity.CENTER);

            pattiText.setText(patti);
            tr1.addView(pattiText);

            TextView amountText = new TextView(this);
            amountText.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
            amountText.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));

            amountText.setTextColor(Color.parseColor("#2d2f30"));
            amountText.setGravity(Gravity.CENTER);
            amountText.setText(amount);
            tr1.addView(amountText);

            leftTable.addView(tr1);

        } else {

            TableRow tr1 = new TableRow(this);

            TextView pattiText = new TextView(this);
            pattiText.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            pattiText.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
            pattiText.setTextColor(Color.parseColor("#2d2f30"));
            pattiText.setGravity(Gravity.CENTER);

            pattiText.setText(patti);
            tr1.addView(pattiText);

            TextView amountText = new TextView(this);
            amountText.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            amountText.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));

            amountText.setTextColor(Color.parseColor("#2d2f30"));
            amountText.setGravity(Gravity.CENTER);
            amountText.setText(amount);
            tr1.addView(amountText);

            rightTable.addView(tr1);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Resetting the flag means the next instance of this screen starts adding rows on the left
        // table.
        editor.putBoolean("FULL_SANGAM", false);
        editor.commit();
    }

    private void resetBids() {

        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FULL_SANGAM", false);
        editor.commit();

        // Rows are removed from the end until one child is left, so the table's first child from
        // the layout is kept.
        while (leftTable.getChildCount() > 1) {
            leftTable.removeView(leftTable.getChildAt(leftTable.getChildCount() - 1));
        }

        while (rightTable.getChildCount() > 1) {
            rightTable.removeView(rightTable.getChildAt(rightTable.getChildCount() - 1));
        }

        // A new array is created here rather than the old one being cleared, and totalAmount and
        // its label go back to 0.
        bids = new JSONArray();
        totalAmount = 0;
        totalText.setText("" + totalAmount);
        amountInput.setText("");
        openPattiInput.setText("");
        closePattiInput.setText("");
    }

    private void submitBids() {
        // Disabling the button prevents duplicate submissions while the request is in flight. Each
        // listener re-enables it, and the offline branch re-enables it at once.
        submitButton.setEnabled(false);
        if (isNetworkAvailable()) {
            String url = baseUrl + "/fullSangamBid";

            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);

            pDialog.show();

            // The body is {"gameId": id, "bids": [...]}. A JSONException here is only printed, and
            // the request is still sent with whatever fields were added.
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("gameId", gameId);
                jsonBody.put("bids", bids);
                Log.v(logTag, "JSON:  " + jsonBody.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(logTag, response.toString());
                            if (response != null) {
                                try {
                                    // A successful reply must contain "status". Its text is shown,
                                    // the bids are cleared, and the balance is refetched. If
                                    // "status" is missing, reset and refresh are skipped, but the
                                    // dialog is still dismissed and the button re-enabled.
                                    String info = response.getString("status");
                                    Toast.makeText(FullSangamActivity.this, info, Toast.LENGTH_SHORT).show();
                                    resetBids();
                                    // refreshBalance opens its own progress dialog and sends a
                                    // separate request, so it can still be running after this
                                    // dialog is dismissed.
                                    refreshBalance();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            pDialog.dismiss();
                            submitButton.setEnabled(true);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    try {
                        // This is the same error handling as the other requests: it shows the
                        // server's message, logs out on tokenExpire, and keeps the current bids so
                        // the user can try again.
                        if (error.networkResponse != null) {
                            String body = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonObject = new JSONObject(body);
                            JSONObject jsonError = jsonObject.getJSONObject("error");
                            String errorMsg = jsonError.getString("message");

                            if (errorMsg.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                                logout();
                            }
                            Toast.makeText(FullSangamActivity.this, "Error:  " + errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pDialog.dismiss();
                    submitButton.setEnabled(true);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String tokenStr = prefs.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + tokenStr);
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(req, "fullSangamBid");
        } else {
            showNoInternetDialog();
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Restarting discards the bids that were added but not submitted, because the new instance
        // starts with an empty array and a total of 0.
        finish();
        startActivity(getIntent());
    }

    /**
     * Stores the server's NAME and BALANCE in preferences and shows the new balance. This is
     * separate from setUpScreen, which binds the views.
     */
    private void refreshBalance() {
        if (isNetworkAvailable()) {
            String url = baseUrl + "/userDetail";

            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);

            pDialog.show();

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(logTag, response.toString());
                            if (response != null) {
                                try {
                                    String name = response.getString("name");
                                    // getString also accepts a numeric JSON value and returns it
                                    // as text, so the balance is stored as a string either way.
                                    String balance = response.getString("balance");
                                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("NAME", name);
                                    editor.putString("BALANCE", balance);
                                    editor.commit();

                                    // The balance shown here is read back from preferences right
                                    // after the commit. Other screens read the same "BALANCE" key
                                    // when they set up their wallet text.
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
                        if (error.networkResponse != null) {
                            String body = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonObject = new JSONObject(body);
                            JSONObject jsonError = jsonObject.getJSONObject("error");
                            String errorMsg = jsonError.getString("message");

                            if (errorMsg.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                                logout();
                            }
                            Toast.makeText(FullSangamActivity.this, "Error:  " + errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String tokenStr = prefs.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + tokenStr);
                    return headers;
                }
            };

            // If the request fails with no HTTP reply, the preferences and the wallet label keep
            // their old values.
            AppController.getInstance().addToRequestQueue(req, "userDetail");
        } else {
            showNoInternetDialog();
        }
    }
}
