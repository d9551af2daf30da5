/*
 * Collects a name, mobile number, password and optional numeric reference, validates them on the
 * register button click and posts them to the registerUser endpoint. onClick runs every check
 * before deciding, so each invalid field shows its error at once, and only a fully valid form
 * reaches registerUser. registerUser shows a blocking progress dialog, sends the JSON body through
 * the shared AppController queue and routes the reply: on success it either opens OTPActivity with
 * the number as the "mobileNumber" extra or finishes with a toast, depending on the server's
 * otpActive flag. Error replies become toasts, and a wrong reference is also marked on its field.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class RegisterActivity extends BaseMenuActivity implements View.OnClickListener {

    EditText nameEditText, mobileEditText, passwordEditText, referenceIdEditText;
    Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setUpScreen();
    }

    private void setUpScreen() {
        TextView txtheaderTitle = (TextView) findViewById(R.id.headerTitle);
        txtheaderTitle.setText(getString(R.string.register_normal));

        nameEditText = (EditText) findViewById(R.id.nameEditText);
        mobileEditText = (EditText) findViewById(R.id.mobileNumberText);
        passwordEditText = (EditText) findViewById(R.id.password);
        registerButton = (Button) findViewById(R.id.registerButton);
        referenceIdEditText = (EditText) findViewById(R.id.referenceId);
        registerButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The activity is the listener and only registerButton is given it, so this check keeps
        // any other view from starting registration.
        if (v == registerButton) {
            View focusView = null;
            String nameString = nameEditText.getEditableText().toString().trim();
            String passwordString = passwordEditText.getEditableText().toString().trim();
            String mobileString = mobileEditText.getEditableText().toString().trim();
            String referenceIdString = referenceIdEditText.getEditableText().toString().trim();

            // After trimming, names shorter than three characters, such as "Al", are rejected,
            // while "Ali" passes.
            if (TextUtils.isEmpty(nameString) || nameString.length() < 3) {
                nameEditText.setError(getString(R.string.error_invalid_name));
                focusView = nameEditText;
            }

            // The length rules for mobile and password come from isShorterThanTen and
            // isLongerThanThree, applied to the trimmed text.
            if (TextUtils.isEmpty(mobileString) || isShorterThanTen(mobileString)) {
                mobileEditText.setError(getString(R.string.error_invalid_email));
                focusView = mobileEditText;
            }

            if (TextUtils.isEmpty(passwordString) || !isLongerThanThree(passwordString)) {
                passwordEditText.setError(getString(R.string.error_invalid_password));
                focusView = passwordEditText;
            }

            if (focusView != null) {
                // There was an error; don't register and focus the last
                // form field that failed validation.
                focusView.requestFocus();
            } else {
                // Show a progress dialog and send the registration request.
                registerUser(nameString, mobileString, passwordString, referenceIdString);
            }
        }
    }

    private void registerUser(String nameString, String mobileNo, String password, String referenceId) {
        if (isNetworkAvailable()) {
            String registerUrl = baseUrl + "/registerUser";

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("mobile", mobileNo);
                jsonBody.put("name", nameString);
                jsonBody.put("password", password);
                // A blank field leaves the key out. Text that is not a whole number within long
                // range throws NumberFormatException, which is swallowed, so the key is silently
                // omitted and registration still goes ahead; "007" is sent as 7.
                if (referenceId != null && referenceId.length() > 0) {
                    try {
                        jsonBody.put("reference", Long.parseLong(referenceId));
                    } catch (NumberFormatException e) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest registerRequest = new JsonObjectRequest(Request.Method.POST, registerUrl, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(logTag, response.toString());
                            try {
                                if (response != null) {
                                    String status = response.getString("status");
                                    if (status.equalsIgnoreCase("success")) {
                                        // getBoolean throws JSONException when otpActive is
                                        // missing or not a boolean, which the catch below prints,
                                        // leaving the form open with the dialog closed.
                                        boolean otpActive = response.getBoolean("otpActive");
                                        if (otpActive) {
                                            Intent intent = new Intent(RegisterActivity.this, OTPActivity.class);
                                            // Passes the number exactly as sent to the server;
                                            // OTPActivity reads it back for display and for
                                            // resending.
                                            intent.putExtra("mobileNumber", mobileNo);
                                            startActivity(intent);
                                            // Finishing removes the registration form, so leaving
                                            // the OTP screen does not return to it.
                                            finish();
                                        } else {
                                            Toast.makeText(RegisterActivity.this, getString(R.string.user_register_success), Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    try {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        JSONObject errorJson = jsonObject.getJSONObject("error");
                        String errorText = errorJson.getString("message");

                        // A "WRONG_REFERENCE_ID" message, matched case-insensitively, also marks
                        // the reference field so the user can correct it alongside the toast.
                        if (errorText.equalsIgnoreCase("WRONG_REFERENCE_ID")) {
                            referenceIdEditText.setError(getString(R.string.WRONG_REFERENCE_ID));
                        }
                        if (errorText.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                            logout();
                        }
                        // The toast shows the server's message text as received, without
                        // translation.
                        Toast.makeText(RegisterActivity.this, errorText, Toast.LENGTH_LONG).show();
                        Log.v(logTag, "error: " + responseBody);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after every catch branch, so the blocking dialog never stays up after
                    // an error.
                    progressDialog.dismiss();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(registerRequest, "RegisterUser");
        } else {
            showNoInternetDialog();
        }
    }


}
