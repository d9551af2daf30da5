/*
 * Collects bids on one screen, each an openNumber and closeNumber pair with an amount, shows them
 * as rows split between two tables, and posts them all in one request. setUpScreen binds the views
 * and listeners. onClick checks the input, appends each bid to a JSON array, adds its amount to a
 * running total and draws a row with addRow. A SharedPreferences boolean under HALF_SANGAM picks
 * the table for the next row and flips after every bid; resetForm and onDestroy set it back to
 * false. submitBids needs a positive game id from the intent extra ID, read in onResume, and on
 * success clears the form and calls refreshBalance to store and show the new wallet balance.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * Screen controller and the click listener for all its buttons and amount chips, so every tap goes
 * through the single switch in onClick. The base URL, auth prefix, prefs name, log tag, network
 * check and logout come from the base activity.
 */
public class HalfSangamActivity extends BaseMenuActivity implements View.OnClickListener {

    /**
     * Bid rows go to one of these two tables in turn; each keeps its first child when resetForm
     * clears it.
     */
    TableLayout leftTable, rightTable;
    Button addButton, addAnotherButton, clearButton, submitButton;
    TextView totalText, walletText;
    LinearLayout fiveLayout, tenLayout, twentyLayout, fiftyLayout, hundredLayout, fiveHundredLayout;
    /**
     * The first number/patti pair feeds the Add button and the second pair feeds the other add
     * button; both share the one amount field.
     */
    EditText pattiEditText,numberEditText, amountEditText, anotherPattiEditText,anotherNumberEditText;

    /**
     * Bids not yet submitted, in the order they were added; this array becomes the "bids" value of
     * the submit request.
     */
    JSONArray bids;
    /**
     * Stays 0 until onResume reads the intent extra; the submit check treats any value of 0 or
     * less as having no game.
     */
    int gameId =0;
    /**
     * Running sum of the amounts in bids, shown in totalText and set back to 0 only by resetForm.
     */
    int totalAmount =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_half_sangam);
        // Must run after setContentView, because every findViewById inside it looks up views from
        // that layout.
        setUpScreen();
    }

    /**
     * Makes no network call. It binds the views, sizes the table area, shows the cached balance
     * and wires the listeners. It always starts from an empty bid list.
     */
    private void setUpScreen() {
        bids = new JSONArray();

        amountEditText = (EditText) findViewById(R.id.amount_et);
        numberEditText = (EditText) findViewById(R.id.number_et);
        pattiEditText = (EditText) findViewById(R.id.patti_et);
        anotherNumberEditText = (EditText) findViewById(R.id.anotherNumber_et);
        anotherPattiEditText = (EditText) findViewById(R.id.anotherPatti_et);
        totalText = (TextView) findViewById(R.id.myTotal);
        // totalAmount is always 0 here, so the total label starts at "0".
        totalText.setText(""+totalAmount);

        LinearLayout tableContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Table area height is five sevenths of the screen width in pixels, using integer
        // division; for example, a width of 1080 gives 5400 / 7 = 771.
        int dHeight = (5 * displayMetrics.widthPixels) / 7;

        Log.v(logTag, "height: " + dHeight);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tableContentLayout.getLayoutParams();
        // setMargins takes raw pixels, so the 30 px top gap looks smaller on denser screens.
        params.setMargins(0, 30, 0, 0);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = dHeight;
        params.weight = 1;
        tableContentLayout.setLayoutParams(params);


        walletText = (TextView) findViewById(R.id.wallet);
        TextView headerTextView = (TextView) findViewById(R.id.headerTitle);
        headerTextView.setText(getString(R.string.place_bet));
        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
        LinearLayout wallet = (LinearLayout) findViewById(R.id.walletLayout);
        wallet.setVisibility(View.VISIBLE);
        SharedPreferences pref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Shows the last balance saved in preferences, or "0" if none is saved; refreshBalance
        // replaces it after a successful submit.
        walletText.setText(pref.getString("BALANCE", "0"));

        numberEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Moves to the patti field after the first digit. Clearing the field with
                // setText("") fires this with length 0, so a reset does not move focus.
                if (s.length() == 1)
                    pattiEditText.requestFocus();
            }
        });

        anotherPattiEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The second pair is typed patti first: three characters move focus to its number
                // field.
                if (s.length() == 3)
                    anotherNumberEditText.requestFocus();
            }
        });


        leftTable = (TableLayout) findViewById(R.id.leftTableLayout);
        rightTable = (TableLayout) findViewById(R.id.rightTableLayout);

        addButton = (Button) findViewById(R.id.addButton);
        addAnotherButton = (Button) findViewById(R.id.addAnotherButton);
        clearButton = (Button) findViewById(R.id.clearButton);
        submitButton = (Button) findViewById(R.id.submitButton);
        fiveLayout = (LinearLayout) findViewById(R.id.five_layout);
        tenLayout = (LinearLayout) findViewById(R.id.ten_layout);
        twentyLayout = (LinearLayout) findViewById(R.id.twenty_layout);
        fiftyLayout = (LinearLayout) findViewById(R.id.fifty_layout);
        hundredLayout = (LinearLayout) findViewById(R.id.hundred_layout);
        fiveHundredLayout = (LinearLayout) findViewById(R.id.fiveHundred_layout);

        addButton.setOnClickListener(this);
        addAnotherButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Each of these layouts acts as a quick-amount button handled in onClick.
        fiveLayout.setOnClickListener(this);
        tenLayout.setOnClickListener(this);
        twentyLayout.setOnClickListener(this);
        fiftyLayout.setOnClickListener(this);
        hundredLayout.setOnClickListener(this);
        fiveHundredLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume. getInt returns 0 when the extra ID is missing, and submit then
        // refuses to send.
        gameId = this.getIntent().getExtras().getInt("ID");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Holds the last field that failed, so the focus goes to the one checked last.
        View errorField = null;

        switch (id) {

            case R.id.addButton:
                String numberStr = numberEditText.getEditableText().toString().trim();
                String pattiStr = pattiEditText.getEditableText().toString().trim();
                String amountStr = amountEditText.getEditableText().toString().trim();

                // Rejects a patti that is empty, shorter than three characters, or fails the
                // digit-order rule in isValidPatti. Each failing field gets its own error, even
                // when other fields also fail.
                if (TextUtils.isEmpty(pattiStr) || pattiStr.length() < 3 || !(isValidPatti(pattiStr))) {
                    errorField = pattiEditText;
                    pattiEditText.setError(getString(R.string.three_digit_input));

                }

                if (TextUtils.isEmpty(numberStr)) {
                    errorField = numberEditText;
                    numberEditText.setError(getString(R.string.number_invalid));
                }

                if (TextUtils.isEmpty(amountStr)) {
                    errorField = amountEditText;
                    amountEditText.setError(getString(R.string.amount_invalid));
                }

                // The checks run patti, then number, then amount. If all three are empty, all show
                // errors but focus lands on amount.
                if (errorField != null) {
                    errorField.requestFocus();
                } else {
                    // Example: number "5", patti "128" and amount "10" give the row text "5*128"
                    // and the bid {openNumber:"5", closeNumber:"128", amount:10}, and the total
                    // rises by 10.
                    String bidDetail = numberStr +"*"+ pattiStr;
                    try {
                        totalAmount+= Integer.parseInt(amountStr);
                        totalText.setText(""+totalAmount);
                        JSONObject bidObject = new JSONObject();
                        bidObject.put("openNumber", numberStr);
                        bidObject.put("closeNumber", pattiStr);
                        bidObject.put("amount", Integer.parseInt(amountStr));
                        bids.put(bidObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Bids alternate between the left and right tables
                    SharedPreferences pref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    // The flag defaults to false, so the first bid after a reset goes to the left
                    // table.
                    boolean isRight = pref.getBoolean("HALF_SANGAM", false);
                    addRow(isRight, bidDetail, amountStr);
                    // The amount is left in place so the next bid can reuse it; only the number
                    // and patti are cleared.
                    numberEditText.setText("");
                    pattiEditText.setText("");
                    numberEditText.requestFocus();
                    SharedPreferences.Editor editor = pref.edit();
                    // Flips the flag so the next bid, from either add button, goes to the other
                    // table.
                    if(!isRight){
                        editor.putBoolean("HALF_SANGAM", true);
                    }else{
                        editor.putBoolean("HALF_SANGAM", false);
                    }
                    // commit writes the flag before returning, so the next click reads the flipped
                    // value.
                    editor.commit();
                }

                break;

            case R.id.addAnotherButton:
                // In this branch the patti becomes openNumber and the number becomes closeNumber,
                // the reverse of the first add button.
                String anotherNumberStr = anotherNumberEditText.getEditableText().toString().trim();
                String anotherPattiStr = anotherPattiEditText.getEditableText().toString().trim();
                String anotherAmountStr = amountEditText.getEditableText().toString().trim();
                // The checks here run number, patti, amount, so focus priority is amount, then
                // patti, then number.
                if (TextUtils.isEmpty(anotherNumberStr)) {
                    errorField = anotherNumberEditText;
                    anotherNumberEditText.setError(getString(R.string.number_invalid));
                }

                if (TextUtils.isEmpty(anotherPattiStr) || anotherPattiStr.length() < 3 || !(isValidPatti(anotherPattiStr))) {
                    errorField = anotherPattiEditText;
                    anotherPattiEditText.setError(getString(R.string.three_digit_input));

                }

                if (TextUtils.isEmpty(anotherAmountStr)) {
                    errorField = amountEditText;
                    amountEditText.setError(getString(R.string.amount_invalid));
                }

                if (errorField != null) {
                    errorField.requestFocus();
                } else {
                    // Example: patti "128", number "5" and amount "20" give the row "128*5" and
                    // {openNumber:"128", closeNumber:"5", amount:20}.
                    String bidDetail = anotherPattiStr +"*"+ anotherNumberStr;
                    try {
                        totalAmount+= Integer.parseInt(anotherAmountStr);
                        totalText.setText(""+totalAmount);
                        JSONObject bidObject = new JSONObject();
                        bidObject.put("openNumber", anotherPattiStr);
                        bidObject.put("closeNumber", anotherNumberStr);
                        bidObject.put("amount", Integer.parseInt(anotherAmountStr));
                        bids.put(bidObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SharedPreferences pref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    boolean isRight = pref.getBoolean("HALF_SANGAM", false);
                    addRow(isRight, bidDetail, anotherAmountStr);
                    anotherNumberEditText.setText("");
                    anotherPattiEditText.setText("");
                    // Focus goes back to the patti field because this pair is typed patti first.
                    anotherPattiEditText.requestFocus();
                    SharedPreferences.Editor editor = pref.edit();
                    if(!isRight){
                        editor.putBoolean("HALF_SANGAM", true);
                    }else{
                        editor.putBoolean("HALF_SANGAM", false);
                    }
                    editor.commit();
                }

                break;

            case R.id.clearButton:
                // Drops every bid not yet submitted along with its rows and the total; nothing is
                // sent.
                resetForm();
                break;

            case R.id.five_layout:
                // Each quick-amount chip replaces the amount with a fixed value rather than adding
                // to it.
                amountEditText.setText("5");
                // Puts the cursor after the new text so further typing appends to it.
                Selection.setSelection(amountEditText.getEditableText(), amountEditText.getEditableText().toString().length());
                // Clears any "amount invalid" error left by an earlier failed add.
                amountEditText.setError(null);
                break;

            case R.id.ten_layout:
                amountEditText.setText("10");
                Selection.setSelection(amountEditText.getEditableText(), amountEditText.getEditableText().toString().length());
                amountEditText.setError(null);
                break;

            case R.id.twenty_layout:
                amountEditText.setText("20");
                Selection.setSelection(amountEditText.getEditableText(), amountEditText.getEditableText().toString().length());
                amountEditText.setError(null);
                break;

            case R.id.fifty_layout:
                amountEditText.setText("50");
                Selection.setSelection(amountEditText.getEditableText(), amountEditText.getEditableText().toString().length());
                amountEditText.setError(null);
                break;

            case R.id.hundred_layout:
                amountEditText.setText("100");
                Selection.setSelection(amountEditText.getEditableText(), amountEditText.getEditableText().toString().length());
                amountEditText.setError(null);
                break;

            case R.id.fiveHundred_layout:
                amountEditText.setText("500");
                Selection.setSelection(amountEditText.getEditableText(), amountEditText.getEditableText().toString().length());
                amountEditText.setError(null);
                break;

            case R.id.submitButton:
                // The game id is checked before the bid count. Without a game the screen closes,
                // even when bids are waiting.
                if(gameId<=0){
                    Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    finish();
                }else if(bids.length()<=0){
                    Toast.makeText(this, getString(R.string.game_play_error), Toast.LENGTH_SHORT).show();
                }else{
                // Only reached with a positive gameId and at least one bid.
                submitBids();
                }
                break;
        }
    }

    // Digits must not descend; zeros at the end count as the highest digit
    private boolean isValidPatti(String pattiStr) {
        // Strings that are not exactly three characters skip the digit check and return true.
        // Callers reject shorter ones before calling.
        boolean isValidPatti =true;
        if(pattiStr.length()==3){
            int firstDigit = Integer.parseInt(pattiStr.charAt(0)+"");
            int secondDigit = Integer.parseInt(pattiStr.charAt(1)+"");
            int thirdDigit = Integer.parseInt(pattiStr.charAt(2)+"");

            // Examples: "123" and "120" pass because a trailing zero is exempt. "100" passes
            // because two trailing zeros are exempt. "321" fails because 1 < 2. "105" fails
            // because the middle 0 is below 1 and is not followed by another 0. "012" fails because
            // a leading 0 is the highest digit.
            if(((thirdDigit<secondDigit && thirdDigit!=0)) ||
                    (secondDigit<firstDigit && !(secondDigit==0 && thirdDigit==0)) ||
                    (firstDigit==0 && (secondDigit!=0 || thirdDigit!=0))){
                isValidPatti = false;
            }
        }
        return isValidPatti;
    }

    private void submitBids() {
        // Disabled until a reply, an error or the no-network path re-enables it, so a double tap
        // cannot send the same bids twice.
        submitButton.setEnabled(false);
        if (isNetworkAvailable()) {
            String tag_json_obj = "halfSangamBid";
            String urlJsonObj = baseUrl + "/halfSangamBid";
            // The dialog cannot be cancelled by the back button or an outside touch; only the two
            // callbacks below dismiss it.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.loading));
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
            // Request body shape: {"gameId": n, "bids": [{openNumber, closeNumber, amount}, ...]}.
            JSONObject params = new JSONObject();
            try {
                params.put("gameId", gameId);
                params.put("bids", bids);
                Log.v(logTag, "JSON:  " + params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    urlJsonObj, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d(logTag, response.toString());
                    if (response != null) {
                        try {
                            // The server's status text is shown as is. If the key is missing, the
                            // JSONException skips the reset and the refresh, but the dialog still
                            // closes below.
                            String status = response.getString("status");
                            Toast.makeText(HalfSangamActivity.this, status, Toast.LENGTH_SHORT).show();
                            // Clears the bids, tables and total before fetching the balance, so a
                            // later submit cannot resend these bids.
                            resetForm();
                            refreshBalance();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs on every success path, whether or not the status parsed.
                    progress.dismiss();
                    submitButton.setEnabled(true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    // Volley leaves networkResponse null when no HTTP reply came, such as a
                    // timeout or no connection; then the error is only logged.
                    if (error.networkResponse != null) {
                        try {
                            // Expects an error body shaped like {"error":{"message":...}}. Other
                            // bodies fall into the catch blocks and show nothing.
                            String jsonError = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonResponseError = new JSONObject(jsonError);
                            String messageError = jsonResponseError.getJSONObject("error").getString("message");
                            // A message matching the token-expiry string, ignoring case, logs the
                            // user out; the toast below still shows.
                            if(messageError.equalsIgnoreCase(getString(R.string.tokenExpire))){
                                logout();
                            }
                            Toast.makeText(HalfSangamActivity.this, "Error:  " + messageError, Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    progress.dismiss();
                    // The bids stay in place after an error, so the user can retry without
                    // retyping.
                    submitButton.setEnabled(true);
                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    SharedPreferences pref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    // The token is read from preferences each time the headers are built, so a
                    // token saved after the screen opened is used.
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
            // Re-enables the button straight away, since no request was queued.
            submitButton.setEnabled(true);
        }
    }

    private void resetForm() {
        // Replaces the array rather than emptying it, so the request already built in submitBids
        // keeps its own reference.
        bids = new JSONArray();
        amountEditText.setText("");
        numberEditText.setText("");
        pattiEditText.setText("");
        anotherNumberEditText.setText("");
        anotherPattiEditText.setText("");
        totalAmount=0;
        totalText.setText(""+totalAmount);
        SharedPreferences pref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Sets the flag back so the next bid starts in the left table.
        editor.putBoolean("HALF_SANGAM", false);
        editor.commit();
        // Removes the last child until one is left, keeping each table's first row.
        while (leftTable.getChildCount() > 1) {
            leftTable.removeView(leftTable.getChildAt(leftTable.getChildCount() - 1));
        }
        while (rightTable.getChildCount() > 1) {
            rightTable.removeView(rightTable.getChildAt(rightTable.getChildCount() - 1));
        }
    }


    /**
     * The number argument is the row label built in onClick, such as "5*128". The isRight flag
     * picks the table: false adds to the left table, true to the right.
     */
    private void addRow(boolean isRight, String number, String amount) {

        if (!isRight) {
            TableRow tr = new TableRow(this);

            TextView numberText = new TextView(this);
            // Two cells with weight 0.5 each split the left row's width evenly.
            numberText.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
            numberText.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
            numberText.setTextColor(Color.parseColor("#2d2f30"));
            numberText.setGravity(Gravity.CENTER);
            numberText.setText(number);
            tr.addView(numberText);

            TextView amountText = new TextView(this);
            amountText.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
            amountText.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
            amountText.setTextColor(Color.parseColor("#2d2f30"));
            amountText.setGravity(Gravity.CENTER);
            amountText.setText(amount);
            tr.addView(amountText);

            leftTable.addView(tr);
        } else {
            TableRow tr = new TableRow(this);

            TextView numberText = new TextView(this);
            // Right-table cells use equal weight 1, which also splits the row evenly, but they
            // start from wrap-content width.
            numberText.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            numberText.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
            numberText.setTextColor(Color.parseColor("#2d2f30"));
            numberText.setGravity(Gravity.CENTER);
            numberText.setText(number);
            tr.addView(numberText);

            TextView amountText = new TextView(this);
            amountText.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            amountText.setBackground(ContextCompat.getDrawable(this, R.drawable.white_border_table));
            amountText.setTextColor(Color.parseColor("#2d2f30"));
            amountText.setGravity(Gravity.CENTER);
            amountText.setText(amount);
            tr.addView(amountText);

            rightTable.addView(tr);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared flag so the next time this screen opens its first row goes to the left
        // table.
        SharedPreferences pref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("HALF_SANGAM", false);
        editor.commit();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Closes this screen and starts it again with the same intent. The fresh copy rebuilds the
        // views, re-reads the game id and starts with no bids.
        finish();
        startActivity(getIntent());
    }

    /**
     * Fetches the user's name and balance after a successful submit and caches both in
     * preferences. It runs its own dialog and does not touch the submit button.
     */
    private void refreshBalance() {
        if (isNetworkAvailable()) {
            String tag_json_obj = "userDetail";
            String urlJsonObj = baseUrl + "/userDetail";
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.loading));
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
            // A GET with no body. The header override below still adds the JSON content type and
            // the auth token.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    urlJsonObj, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d(logTag, response.toString());
                    if (response != null) {
                        try {
                            // Both fields are read as strings and saved under NAME and BALANCE,
                            // the same key setUpScreen shows on start.
                            String name = response.getString("name");
                            String balance = response.getString("balance");
                            SharedPreferences pref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("NAME", name);
                            editor.putString("BALANCE", balance);
                            editor.commit();
                            // The label is updated from the just-committed preference rather than
                            // from the local variable, so it matches what the next screen will
                            // read.
                            walletText.setText(pref.getString("BALANCE", "0"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Dismissed on every reply, whether or not parsing worked.
                    progress.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        try {
                            // The same error-body parsing and token-expiry logout as in
                            // submitBids.
                            String jsonError = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonResponseError = new JSONObject(jsonError);
                            String messageError = jsonResponseError.getJSONObject("error").getString("message");
                            if(messageError.equalsIgnoreCase(getString(R.string.tokenExpire))){
                                logout();
                            }
                            Toast.makeText(HalfSangamActivity.this, "Error:  " + messageError, Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    progress.dismiss();
                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    SharedPreferences pref = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    String token = pref.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + token);
                    return headers;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else {
            // Without a network only the dialog shows, and the wallet keeps its old value even
            // though the bids were already cleared.
            showNoInternetDialog();
        }
    }

}
