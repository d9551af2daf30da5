/*
 * Shows the contact and payment details that the server publishes, and lets the user copy them to
 * the clipboard. onCreate binds the layout and calls setUpScreen. setUpScreen shows the cached
 * wallet balance, binds the text and icon views, and then calls loadGameSettings. loadGameSettings
 * sends an authenticated GET to baseUrl + "/gameSettings" and fills the bound text views from the
 * first GameSetting in the reply. The copy icons all call the shared onClick. onRestart rebuilds
 * the screen, so the details are fetched again each time the user comes back to it.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.mellator.mygame.app.AppController;
import com.mellator.mygame.model.GameSetting;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends BaseMenuActivity implements View.OnClickListener {

    /**
     * The loadGameSettings response handler overwrites these views. Until a reply arrives, they
     * keep whatever text the layout gives them.
     */
    TextView paytmNumber, phonePayNumber, googlePayNumber, accountNumber, upiNumber,accountName,accountIFSC;
    TextView whatsappNumber;
    /**
     * The five icons share one listener, this activity. onClick tells them apart by view id.
     */
    ImageView paytmCopy, phonePayCopy, googlePayCopy, upiCopy,whatsappCopy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // This has to follow setContentView, because setUpScreen looks up views in that layout.
        setUpScreen();
    }

    private void setUpScreen() {
        TextView walletText = (TextView) findViewById(R.id.wallet);
        TextView headerTitleTv = (TextView) findViewById(R.id.headerTitle);
        headerTitleTv.setText(getString(R.string.contactus));
        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
        LinearLayout walletLayout = (LinearLayout) findViewById(R.id.walletLayout);
        walletLayout.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        // The balance comes from preferences and defaults to "0" if it was never stored. This
        // screen does not ask the server for it.
        walletText.setText(prefs.getString("BALANCE", "0"));

         whatsappNumber = (TextView) findViewById(R.id.whatsappNumber);
         paytmNumber = (TextView) findViewById(R.id.paytmNumber);
         phonePayNumber = (TextView) findViewById(R.id.phonePayNumber);
         googlePayNumber = (TextView) findViewById(R.id.googlePayNumber);
         upiNumber = (TextView) findViewById(R.id.upiNumber);
         accountName = (TextView) findViewById(R.id.accountName);
         accountNumber = (TextView) findViewById(R.id.accountNumber);
         accountIFSC = (TextView) findViewById(R.id.accountIFSC);
        whatsappCopy = (ImageView) findViewById(R.id.whatsappCopy);
         googlePayCopy = (ImageView) findViewById(R.id.googlePayCopy);
         phonePayCopy = (ImageView) findViewById(R.id.phonePayCopy);
         paytmCopy = (ImageView) findViewById(R.id.paytmCopy);
         upiCopy = (ImageView) findViewById(R.id.upiCopy);

        whatsappCopy.setOnClickListener(this);
        googlePayCopy.setOnClickListener(this);
        phonePayCopy.setOnClickListener(this);
        paytmCopy.setOnClickListener(this);
        upiCopy.setOnClickListener(this);

        // This runs after every field is bound, so the asynchronous response handler finds the
        // text views already assigned when it writes to them.
        loadGameSettings();
    }

    private void loadGameSettings() {
        // When there is no network, no request is made and no progress dialog appears. The user
        // only gets the no-internet dialog.
        if (isNetworkAvailable()) {
            String url = baseUrl + "/gameSettings";

            // The dialog cannot be cancelled, so the screen stays blocked until Volley calls
            // either the success listener or the error listener. Each listener dismisses it.
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);

            pDialog.show();

            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.d(logTag, response.toString());
                            if (response != null) {
                                try {
                                    Gson gson = new Gson();
                                    // Gson maps the JSON array onto GameSetting[]. If parsing
                                    // fails, the catch below only prints the stack trace and the
                                    // views keep their previous text.
                                    GameSetting[] gameSettings = gson.fromJson(response.toString(), GameSetting[].class);
                                    // An empty array leaves the views unchanged. Only element 0 is
                                    // shown, and any further elements are ignored.
                                    if(gameSettings.length > 0){
                                        GameSetting gameSetting = gameSettings[0];
                                        whatsappNumber.setText(gameSetting.getWhatsapp());
                                        paytmNumber.setText(gameSetting.getPaytm());
                                        phonePayNumber.setText(gameSetting.getPhonePay());
                                        googlePayNumber.setText(gameSetting.getGooglePay());
                                        upiNumber.setText(gameSetting.getUpi());
                                        // Joining with "" turns the getter's value into a String
                                        // through String.valueOf, so setText gets text whatever
                                        // the value's type. A null shows as "null".
                                        accountName.setText(gameSetting.getAccountName()+"");
                                        accountNumber.setText(gameSetting.getAccountNo()+"");
                                        accountIFSC.setText(gameSetting.getAccountIFSC()+"");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The dismiss sits outside the try, so it runs after a successful fill
                            // and after a parse failure alike.
                            pDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    try {
                        // networkResponse is null when Volley received no HTTP reply, for example
                        // on a timeout. In that case no toast appears and the dialog is just
                        // dismissed.
                        if (error.networkResponse != null) {
                            // The error body is read as {"error":{"message":...}}. Any other shape
                            // throws JSONException, which is only printed, so the user sees no
                            // message.
                            String body = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonObject = new JSONObject(body);
                            JSONObject jsonError = jsonObject.getJSONObject("error");
                            String errorMsg = jsonError.getString("message");

                            // A message that matches R.string.tokenExpire, ignoring case, logs the
                            // user out. The toast is still shown afterwards.
                            if (errorMsg.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                                logout();
                            }
                            Toast.makeText(ContactUsActivity.this, "Error:  " + errorMsg, Toast.LENGTH_LONG).show();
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
                    // Volley calls this when it sends the request, so the token is read at send
                    // time. If no TOKEN is stored, the header becomes authPrefix followed by
                    // "null".
                    HashMap<String, String> headers = new HashMap<String, String>();
                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String tokenStr = prefs.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + tokenStr);
                    return headers;
                }
            };

            // The request is queued under the tag "gameSettings". Volley delivers the listener
            // callbacks on the main thread once setUpScreen has returned.
            AppController.getInstance().addToRequestQueue(req, "gameSettings");
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // This toast sits before the switch, so any click routed here shows it, whichever case
        // matches.
        Toast.makeText(ContactUsActivity.this, "Copied!", Toast.LENGTH_SHORT).show();

        switch (view.getId()) {
            case R.id.whatsappCopy:
                // The first argument is only the clip's label. The text that gets pasted is the
                // second argument, the current text of the matching view.
                ClipData clipData = ClipData.newPlainText("Copied", whatsappNumber.getText());
                clipboard.setPrimaryClip(clipData);
                Toast.makeText(ContactUsActivity.this, "Copied!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.googlePayCopy:
                clipData = ClipData.newPlainText("", googlePayNumber.getText());
                clipboard.setPrimaryClip(clipData);
                break;
            case R.id.phonePayCopy:
                clipData = ClipData.newPlainText("", phonePayNumber.getText());
                clipboard.setPrimaryClip(clipData);
                break;
            case R.id.paytmCopy:
                clipData = ClipData.newPlainText("", paytmNumber.getText());
                clipboard.setPrimaryClip(clipData);
                break;
            case R.id.upiCopy:
                clipData = ClipData.newPlainText("", upiNumber.getText());
                clipboard.setPrimaryClip(clipData);
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Finishing and restarting with the same intent replaces this instance with a new one,
        // which runs onCreate again and so reloads both the balance and the settings.
        finish();
        startActivity(getIntent());
    }
}
