/*
 * Shows one bid and its numbers, fetched by the bidId int passed in the launching intent's extras.
 * setUpScreen sizes the table area from the screen height and calls loadBidDetails. loadBidDetails
 * GETs baseUrl plus /bids?bidId= and parses the JSON array with Gson into TransactionDetail
 * objects, of which only the first is shown. Each of its bid details that has a game type becomes
 * one row, built by formatNumbers and addTableRow and placed alternately in the left and right
 * tables. The alternation flag lives in the shared preference TRANSACTION_DETAIL: each row reads
 * and flips it, and onDestroy resets it to false.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mellator.mygame.app.AppController;
import com.mellator.mygame.model.Bid;
import com.mellator.mygame.model.TransactionDetail;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetailsActivity extends BaseMenuActivity{

    /**
     * These header views are all set from the first element of the response.
     */
    TextView gameView;
    TextView dateView;
    TextView timeView;
    TextView resultView;
    TextView totalView;
    /**
     * Rows alternate between these two tables. tableContainer holds them and gets its height in
     * setUpScreen.
     */
    TableLayout leftTable;
    TableLayout rightTable;
    LinearLayout tableContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        setUpScreen();
    }

    private void setUpScreen(){
        gameView = (TextView) findViewById(R.id.gameText);
        dateView = (TextView) findViewById(R.id.dateText);
        timeView = (TextView) findViewById(R.id.timeText);
        resultView = (TextView) findViewById(R.id.resultText);
        totalView = (TextView) findViewById(R.id.totalText);
        leftTable = (TableLayout) findViewById(R.id.leftTableLayout);
        rightTable = (TableLayout) findViewById(R.id.rightTableLayout);
        tableContainer = (LinearLayout) findViewById(R.id.tableLayout);
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(getString(R.string.transaction_history_details));
        final ImageView menuView = (ImageView) findViewById(R.id.menu);
        menuView.setVisibility(View.VISIBLE);

        Bundle bundle  = getIntent().getExtras();
        // getExtras must return a bundle, or this line throws. A missing bidId key yields 0, which
        // is still sent to the server.
        int bidId = bundle.getInt("bidId");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        ViewGroup.LayoutParams params = tableContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The table area is half the screen height minus 50 px, so 1920 px gives 910 px, and its
        // width fills the parent.
        params.height = height / 2 - 50;
        tableContainer.setLayoutParams(params);

        loadBidDetails(bidId);
    }

    private void loadBidDetails(int bidId){
        if(isNetworkAvailable()){
            String url = baseUrl + "/bids?bidId=" + bidId;
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back and outside touches cannot cancel the dialog, so it stays until one of the
            // callbacks dismisses it.
            progressDialog.show();
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.d(logTag, response.toString());
                            Gson gson = new Gson();
                            if(response != null){
                                try {
                                    TransactionDetail[] transactionDetail = gson.fromJson(response.toString(),TransactionDetail[].class);
                                    // Only index 0 is used. An empty array leaves every view as
                                    // laid out and just dismisses the dialog.
                                    if(transactionDetail != null && transactionDetail.length > 0){
                                        gameView.setText(""+transactionDetail[0].getGame());
                                        dateView.setText(""+Utils.isoToDateString(transactionDetail[0].getCreatedAt()));
                                        // The time reuses the createdAt string. Utils gets an
                                        // input pattern for UTC timestamps with milliseconds and a
                                        // trailing Z, and the hh:mm a output pattern for a 12-hour
                                        // clock with AM or PM.
                                        timeView.setText(""+Utils.convertUtcDate(transactionDetail[0].getCreatedAt(),"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","hh:mm a"));
                                        // A null result is shown as three asterisks.
                                        if(transactionDetail[0].getResult() != null){
                                            resultView.setText(""+transactionDetail[0].getResult());
                                        }else{
                                            resultView.setText("***");
                                        }
                                        totalView.setText(""+transactionDetail[0].getTotalAmount());
                                        if(transactionDetail[0].getBidDetails() != null && transactionDetail[0].getBidDetails().size() > 0){
                                            /* ADD TABLE LAYOUT*/
                                            for(int i=0;i<transactionDetail[0].getBidDetails().size();i++){
                                                Bid bid =   transactionDetail[0].getBidDetails().get(i);
                                                // Details without a game type are skipped and do not
                                                // flip the alternation flag. The next shown row
                                                // therefore goes to the table the skipped one would
                                                // have used.
                                                if(bid.getGameType() != null) {
                                                    int amount = bid.getAmount();
                                                    String numbers = formatNumbers(bid.getNumberSingleOpen(),bid.getNumberOpen(),bid.getNumberSingleClose(),bid.getNumberClose());
                                                    /* ALTERNATE ROWS IN TWO TABLE LAYOUTS */
                                                    SharedPreferences sharedPreferences = getSharedPreferences(prefsName,MODE_PRIVATE);
                                                    // The flag is read fresh for each row. With it false
                                                    // at the start, rows 1, 3 and 5 go to the left table
                                                    // and rows 2 and 4 to the right.
                                                    boolean isRight = sharedPreferences.getBoolean("TRANSACTION_DETAIL",false);
                                                    addTableRow(isRight,numbers,""+amount);
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                                    if(!isRight){
                                                        editor.putBoolean("TRANSACTION_DETAIL",true);
                                                    }else{
                                                        editor.putBoolean("TRANSACTION_DETAIL",false);
                                                    }
                                                    // commit writes synchronously, so the next iteration
                                                    // reads the flipped value.
                                                    editor.commit();
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception ex){
                                    // Any exception, from Gson, a null field or a non-digit passed
                                    // to addDigitSums, stops the remaining rows. Rows already
                                    // added stay, and the dialog below is still dismissed.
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
                        // With no HTTP response, networkResponse is null. The exception falls into
                        // the last catch, so no toast appears and only the dialog is dismissed.
                        body = new String(error.networkResponse.data,"utf-8");
                        final JSONObject jsonObject = new JSONObject(body);
                        final JSONObject errorObj = jsonObject.getJSONObject("error");
                        final String message = errorObj.getString("message");
                        // A tokenExpire message, compared ignoring case, calls logout, and the
                        // error toast is still shown.
                        if(message.equalsIgnoreCase(getString(R.string.tokenExpire))){
                            logout();
                        }
                        Toast.makeText(TransactionDetailsActivity.this,"Error:  " + message,Toast.LENGTH_LONG).show();
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }){
                // Headers are built at send time from the TOKEN preference. An absent token is
                // appended after authPrefix as the text null.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    //retrieve token from preference
                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String token = prefs.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix+token);
                    return headers;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonArrayRequest, "getBids");
        }else{
            showNoInternetDialog();
        }
    }

    /**
     * Adds one row of two cells, number then amount, with the same border, colour and centring in
     * either table. Left rows fill the width and give each cell weight 0.5, while right rows wrap
     * content and give each cell weight 1.0. In both cases the two cells carry equal weights.
     */
    private void addTableRow(boolean isRight,String number,String amount){
        if(!isRight) {
            TableRow tableRow = new TableRow(this);
            TextView amountView = new TextView(this);
            amountView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
            amountView.setBackground(ContextCompat.getDrawable(this,R.drawable.white_border_table));
            amountView.setTextColor(Color.parseColor("#2d2f30"));
            amountView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            amountView.setText(number);
            tableRow.addView(amountView);
            amountView = new TextView(this);
            amountView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
            amountView.setBackground(ContextCompat.getDrawable(this,R.drawable.white_border_table));
            amountView.setTextColor(Color.parseColor("#2d2f30"));
            amountView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            amountView.setText(amount);
            tableRow.addView(amountView);
            leftTable.addView(tableRow);
        }else{
            TableRow tableRow = new TableRow(this);
            TextView amountView = new TextView(this);
            amountView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
            amountView.setBackground(ContextCompat.getDrawable(this,R.drawable.white_border_table));
            amountView.setTextColor(Color.parseColor("#2d2f30"));
            amountView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            amountView.setText(number);
            tableRow.addView(amountView);
            amountView = new TextView(this);
            amountView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
            amountView.setBackground(ContextCompat.getDrawable(this,R.drawable.white_border_table));
            amountView.setTextColor(Color.parseColor("#2d2f30"));
            amountView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            amountView.setText(amount);
            tableRow.addView(amountView);
            rightTable.addView(tableRow);
        }

    }

    /* RELOAD THE PAGE WHEN THE USER COMES BACK TO IT */
    @Override
    public void onRestart() {
        super.onRestart();
        // Finishing before relaunching with the same intent gives the new instance the same bidId,
        // so it fetches the bid again.
        finish();
        Intent intent = getIntent();
        startActivity(intent);
    }

    /*SET ALTERNATE FLAG WHEN WE GET OUT OF PAGE */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the flag to false makes the next opening of this screen start in the left
        // table, whatever row the last one ended on.
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName,MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("TRANSACTION_DETAIL",false);
        editor.commit();
    }

    /**
     * Builds the text of one bid's numbers, with "-1" marking an unset field. All four arguments
     * must be non-null because each is compared with equals. A null throws and is caught by the
     * response handler, which stops building rows.
     */
    private String formatNumbers(String singleOpen,String numberOpen,String singleClose,String numberClose) {
        String formatNumber = "";
        List<String> numbers = new ArrayList<>();
        // Open side unset: "*" then the close value, preferring numberClose, e.g. singleClose "5"
        // and numberClose "-1" give "*5".
        if(singleOpen.equals("-1") && numberOpen.equals("-1")){
            formatNumber +='*';
            if (numberClose.equals("-1")) {
                formatNumber += singleClose;
            } else {
                formatNumber += numberClose;
            }
        }else if(singleClose.equals("-1") && numberClose.equals("-1")){
            // Close side unset: the open value, preferring numberOpen, then "*", e.g. numberOpen
            // "123" gives "123*".
            if(!numberOpen.equals("-1")){
                formatNumber += numberOpen;
            }else{
                formatNumber += singleOpen;
            }
            formatNumber += "*";
        }else if(!(singleOpen.equals("-1") || singleClose.equals("-1"))){
            formatNumber = singleOpen + singleClose;
        } else {
            // e.g. numberOpen "123" and numberClose "456" give "123*65*456", the middle part being
            // 1+2+3=6 and 4+5+6=15, kept as 5.
            if(!numberClose.equals("-1") && !numberOpen.equals("-1")) {/*add digit sums if open and close are both set */
                // The order is the open number, then the two-digit sum string, then the close
                // number, all joined with "*" below.
                addIfValid(numbers, numberOpen);
                String[] sumStrArr = {numberOpen, numberClose};
                addDigitSums(numbers, sumStrArr);
                addIfValid(numbers, numberClose);
            }else{
                // Otherwise every set field is kept in the order singleOpen, numberOpen, singleClose,
                // numberClose and joined with "*".
                addIfValid(numbers, singleOpen);
                addIfValid(numbers, numberOpen);
                addIfValid(numbers, singleClose);
                addIfValid(numbers, numberClose);
            }
            // For example, numberOpen "123" and singleClose "5", with the other two fields "-1",
            // reach the inner else and give "123*5".
            formatNumber = TextUtils.join("*",numbers);
        }
        return formatNumber;
    }

        /*Add valid numbers */
        private void addIfValid(List<String> numbers, String str) {
            // Skips the "-1" marker, so unset fields add nothing to the joined text.
            if (!str.equals("-1"))
                numbers.add(str);
        }

        /*Add the last digits of the digit sums of the numbers */
        private void addDigitSums(List<String> numbers, String[] sumStrArr) {
            // Sums the digits of each string, keeps the last digit of each sum, and adds those
            // digits concatenated as one list entry. Every character must be a digit, or parseInt
            // throws NumberFormatException. An empty string contributes 0.
            String sum = "";
            for (int index = 0; index < sumStrArr.length; index++) {
                int digitSum = 0;
                String sumStr = sumStrArr[index];
                for (int i = 0; i < sumStr.length(); i++) {
                    char eachChar = sumStr.charAt(i);
                    digitSum += Integer.parseInt(eachChar + "");
                }
                // Modulo 10 keeps one digit per number, so 4+5+6 = 15 becomes 5. With the two
                // strings passed here, the entry always has two digits.
                int lastDigit = digitSum % 10;
                sum += lastDigit;
            }
            numbers.add(sum);
        }

}
