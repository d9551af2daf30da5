/*
 * Lets the signed-in user change their name and password. setUpScreen sizes the logo from the
 * screen width and fills the wallet text and name field from the preferences file named by
 * prefsName. onClick validates both fields and hands a JSON body to updateUser. updateUser POSTs
 * the body to baseUrl plus /updateUserDetail through the AppController queue, with an
 * Authorization header built from authPrefix and the saved TOKEN. A success status writes the new
 * name back to the preferences and closes the screen, and an error whose message matches
 * tokenExpire calls logout.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseMenuActivity implements View.OnClickListener{

    Button updateButton;
    AutoCompleteTextView nameInput;
    EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setUpScreen();
    }

    private void setUpScreen(){
        ImageView logoImage = (ImageView) findViewById(R.id.logoImage);
        /* CALCULATE DEVICE WIDTH */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The logo becomes a square of about half the screen width. The width is divided by 4
        // before doubling, so 1080 px gives 270 * 2 = 540 px, and 1083 px also gives 540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/4 * 2, width/4 * 2);
        logoImage.setLayoutParams(params);

        nameInput = (AutoCompleteTextView) findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.password);
        updateButton = (Button) findViewById(R.id.updateButton);
        updateButton.setOnClickListener(this);

        TextView walletText = (TextView) findViewById(R.id.wallet);
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(getString(R.string.settings));
        final ImageView menuView = (ImageView) findViewById(R.id.menu);
        menuView.setVisibility(View.VISIBLE);
        LinearLayout walletLayout = (LinearLayout) findViewById(R.id.walletLayout);
        walletLayout.setVisibility(View.VISIBLE);
        /*RETRIEVE USER DETAIL FROM PREFERENCE*/
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);
        // When the preferences hold no value, the balance defaults to "0" and the name to "". Both
        // are shown as saved, without a server call.
        String wallet = sharedPreferences.getString("BALANCE", "0");
        String userName = sharedPreferences.getString("NAME", "");
        walletText.setText(wallet);
        nameInput.setText(userName);
        // Moves the cursor to the end of the prefilled name, so typing appends to it.
        Selection.setSelection(nameInput.getEditableText(), nameInput.getEditableText().toString().length());

    }

    @Override
    public void onClick(View view) {
        if(view == updateButton){
            String name = nameInput.getEditableText().toString().trim();
            String password = passwordInput.getEditableText().toString().trim();

            View focusView = null;
            boolean cancel = false;

            // The password is checked first and the name second. When both fail, both fields show
            // an error, but focus goes to the name field because it is assigned last.
            if (TextUtils.isEmpty(password) || !isLongerThanThree(password)) {
                passwordInput.setError(getString(R.string.error_invalid_password));
                focusView = passwordInput;
                cancel = true;
            }
            if (TextUtils.isEmpty(name)) {
                nameInput.setError(getString(R.string.error_invalid_name));
                focusView = nameInput;
                cancel = true;
            } else if (!isLongerThanThree(name)) {
                nameInput.setError(getString(R.string.error_short_username));
                focusView = nameInput;
                cancel = true;
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                JSONObject updateUser = new JSONObject();
                // The body carries the trimmed name and password. If building it throws
                // JSONException, the error is only printed and no request is sent.
                try {
                    updateUser.put("name",name);
                    updateUser.put("password",password);
                    updateUser(updateUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void updateUser(JSONObject updateUser){
        if(isNetworkAvailable()){
            String url = baseUrl + "/updateUserDetail";
            // Back and outside touches cannot dismiss the dialog, so the screen stays blocked
            // until one of the two callbacks below dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,url, updateUser, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(logTag, response.toString());
                    if(response != null){
                        try {
                            // Only a status of "success", in any letter case, saves and closes.
                            // Any other status leaves the screen open with no message. A missing
                            // status field throws JSONException, which is printed before the
                            // dialog is dismissed.
                            if (response.getString("status").equalsIgnoreCase("success")) {
                                SharedPreferences sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The stored name is read from the field when the response
                                // arrives, trimmed the same way as the value that was sent.
                                editor.putString("NAME",nameInput.getEditableText().toString().trim());
                                // commit writes synchronously, so the new name is saved before the
                                // activity finishes.
                                editor.commit();
                                Toast.makeText(SettingsActivity.this,getString(R.string.user_update_success),Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                        // When Volley received no HTTP response, networkResponse is null. The
                        // resulting exception falls into the last catch, so no toast appears and
                        // only the dialog is dismissed.
                        body = new String(error.networkResponse.data,"utf-8");
                        final JSONObject jsonObject = new JSONObject(body);
                        // Error bodies are expected as {"error":{"message":...}}. Any other shape
                        // throws JSONException and shows no toast.
                        final JSONObject errorObj = jsonObject.getJSONObject("error");
                        final String message = errorObj.getString("message");
                        // A message equal to the tokenExpire string, ignoring case, calls logout,
                        // and the toast with the message is still shown afterwards.
                        if(message.equalsIgnoreCase(getString(R.string.tokenExpire))){
                            logout();
                        }
                        Toast.makeText(SettingsActivity.this,"Error:  " + message,Toast.LENGTH_LONG).show();
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }){
                // Headers are built when Volley sends the request, reading TOKEN from the
                // preferences at that moment. An absent token is concatenated as the text null
                // after authPrefix.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    //retrieve token from preference
                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String token = prefs.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix+token);
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(req, "updateUser");
        }else{
            // Without a connection, nothing is sent and no dialog is created.
            showNoInternetDialog();
        }
    }



    /* RELOAD THE PAGE WHEN THE USER COMES BACK TO IT */
    @Override
    public void onRestart() {
        super.onRestart();
        // Finishing and then starting the same intent builds a new instance, whose setUpScreen
        // reads the balance and name from the preferences again.
        finish();
        Intent intent = getIntent();
        startActivity(intent);
    }

}
