/*
 * Signs a user in with a mobile number and password and, on success, opens the games screen.
 * attemptLogin checks the form and then sends a POST to the login endpoint with a Basic
 * Authorization header. The token in the reply is saved under TOKEN in the shared preferences and
 * then sent, behind authPrefix, to fetch the user's details. Those details are saved too before
 * MyGamesActivity starts and this screen finishes. A server error message picks the field to flag,
 * or, for an unverified account, triggers resendOtp and the OTP screen.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

/**
 * A login screen that offers login via mobile number/password.
 */
public class LoginActivity extends BaseMenuActivity {

    // UI references.
    private AutoCompleteTextView mobileField;
    private EditText passwordField;
    private Button registerButton;
    ImageView logoImage;
    /**
     * Number from the latest attempt, kept as a field because the login error callback runs later
     * and passes it to resendOtp; each new attempt overwrites it.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        logoImage = (ImageView) findViewById(R.id.logoImage);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Makes the logo a square half the screen width. The division by 4 is integer division and
        // runs before the doubling, so a width of 1082 gives 1082/4 = 270 and then 540, the same
        // as a width of 1080.
        logoImage.setLayoutParams(new LinearLayout.LayoutParams(width/4*2, width/4*2));

        // The mobile number is typed into the view with the email id.
        mobileField = (AutoCompleteTextView) findViewById(R.id.email);
        registerButton = (Button) findViewById(R.id.registerTextView);
        // Opens registration on top of this screen without finishing it, so Back returns to the
        // login form.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                LoginActivity.this.startActivity(myIntent);

            }


        });

        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_ACTION_DONE comes from the keyboard's done key and IME_NULL from an Enter
                // key, and both submit the form. Returning true marks the event as handled, so the
                // keyboard takes no default action for it.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                // Any other editor action, such as next, is left to the default handling.
                return false;
            }
        });

        Button signInButton = (Button) findViewById(R.id.email_sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

    }

    /**
     * Checks the form and, only when every check passes, starts the login call.
     */
    private void attemptLogin() {
        // Reset errors.
        mobileField.setError(null);
        passwordField.setError(null);
        // Both values are read fresh on each attempt; mobile goes into the field, while the
        // password stays local to this call.
        mobile = mobileField.getText().toString();
        String password = passwordField.getText().toString();

        // cancel gathers failures instead of returning early, so every check runs and every bad
        // field shows its error before anything is sent.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !isLongerThanThree(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid mobile number.
        if (TextUtils.isEmpty(mobile)) {
            mobileField.setError(getString(R.string.error_field_required));
            focusView = mobileField;
            cancel = true;
        } else if (isShorterThanTen(mobile)) {
            mobileField.setError(getString(R.string.error_invalid_email));
            focusView = mobileField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't log in and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The Authorization value takes the HTTP Basic form: "Basic " followed by the encoded
            // "mobile:password" pair. A colon inside the mobile would make the pair ambiguous.
            String auth = mobile + ":" + password;
            String token = "Basic " + encodeBase64(auth);
            loginUser(token);
        }
    }

    /**
     * Sends the Basic token built by attemptLogin as the Authorization header of a POST to
     * /v1/login, with a body that carries only the app version. With no network it shows the
     * no-internet dialog and sends nothing.
     */
    private void loginUser(final String token) {
        if (isNetworkAvailable()) {
            String tag_json_obj = "loginUser";
            String url = baseUrl + "/v1/login";
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            // Back and outside touches can't cancel this dialog, so the form stays blocked until
            // one of the two listeners below dismisses it.
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            JSONObject params = new JSONObject();
            try {
                // If the package lookup or the put throws, the stack trace is printed and the body
                // goes out as an empty JSON object.
                String versionName = LoginActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                params.put("version", versionName);
            } catch (PackageManager.NameNotFoundException | JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                    params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // The response carries the session token, so it is not logged.
                    Log.d(logTag, "Login response received");
                    if (response != null) {
                        try {
                            // This local token comes from the server reply and hides the Basic
                            // token parameter, so only the server token is saved and used from
                            // here on.
                            String token = response.getString("token");
                            if (token != null) {
                                SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                // Saved under TOKEN, the key MyGamesActivity reads for its own
                                // Authorization headers. commit writes synchronously, so the value
                                // is stored before fetchUserDetail is called.
                                editor.putString("TOKEN", token);
                                editor.commit();

                                // Chains the second request; its own dialog appears before this
                                // one is dismissed below.
                                fetchUserDetail(token);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached on every success path, including a reply without a usable token, so
                    // the dialog doesn't stay up after a reply.
                    pDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                    try {
                        // The error body is decoded as UTF-8 and read as JSON holding
                        // error.message. An error with no network response, or a body of another
                        // shape, ends in one of the catches with only a stack trace, and the
                        // dialog is still dismissed.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject responseObject = new JSONObject(responseBody);
                        String message = responseObject.getJSONObject("error").getString("message");

                        // Matching ignores case, so NOT_REGISTERED and not_registered both flag
                        // the mobile field.
                        if (message.equalsIgnoreCase("NOT_REGISTERED")) {
                            mobileField.setError(getString(R.string.NOT_REGISTERED));
                            mobileField.requestFocus();
                        } else if (message.equalsIgnoreCase("WRONG_PASSWORD")) {
                            passwordField.setError(getString(R.string.WRONG_PASSWORD));
                            passwordField.requestFocus();
                        } else if (message.equalsIgnoreCase("OTP_NOT_VERIFIED")){
                            // An unverified account gets a fresh OTP, sent to the value entered in
                            // the mobile field.
                            resendOtp(mobile);
                        } else {
                            // Any message not matched above is shown as is in a long toast.
                            Toast.makeText(LoginActivity.this, "Error:  " + message, Toast.LENGTH_LONG).show();
                        }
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
                    headers.put("Content-Type", "application/json");
                    // The Basic token is sent exactly as built, with no authPrefix, unlike the
                    // later calls that send the server token.
                    headers.put("Authorization", token);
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
     * Asks the server to send a new OTP for the given number, with no network check and no
     * progress dialog. On success it opens OTPActivity with the number in the mobileNumber extra
     * and leaves this screen beneath it. On failure it toasts the server message when the body can
     * be parsed.
     */
    private void resendOtp(final String mobile) {
        String url = baseUrl + "/reSendOTP";
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            Log.v(logTag, "JSON:  " + params.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(logTag, response.toString());
                        Intent myIntent = new Intent(LoginActivity.this, OTPActivity.class);
                        myIntent.putExtra("mobileNumber", mobile);
                        LoginActivity.this.startActivity(myIntent);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONObject responseObject = new JSONObject(responseBody);
                    Log.d(logTag, responseObject.toString());
                    String message = responseObject.getJSONObject("error").getString("message");
                    Toast.makeText(LoginActivity.this, "Error:  " + message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, "otp_login_verify");
    }

    /**
     * Loads the signed-in user's profile, sending the server token behind authPrefix. It saves the
     * profile to the shared preferences and then replaces this screen with MyGamesActivity.
     */
    private void fetchUserDetail(final String token) {
        if (isNetworkAvailable()) {
            String tag_json_obj = "userDetail";
            String url = baseUrl + "/userDetail";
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
                            // Every field is read before commit. A missing name, balance or
                            // mobile, or an id that isn't a number, throws before anything is
                            // saved, and the screen stays on login; the dialog is still dismissed.
                            String name = response.getString("name");
                            String balance = response.getString("balance");

                            SharedPreferences pref = getSharedPreferences(prefsName, MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("NAME", name);
                            editor.putString("BALANCE", balance);
                            editor.putString("mobile", response.getString("mobile"));
                            // userId is stored as an int, while the other profile values are
                            // strings.
                            editor.putInt("userId", response.getInt("id"));

                            editor.commit();

                            Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_LONG).show();

                            Intent myIntent = new Intent(LoginActivity.this, MyGamesActivity.class);
                            LoginActivity.this.startActivity(myIntent);
                            // Finishing takes the login screen out of the back stack, so Back from
                            // the games screen doesn't come here.
                            LoginActivity.this.finish();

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
                        Toast.makeText(LoginActivity.this, "Error:  " + message, Toast.LENGTH_LONG).show();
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
}
