/*
 * Verifies the one-time code sent to a mobile number and lets the user ask for the code to be sent
 * again. onCreate builds the screen through setUpScreen, which reads the "mobileNumber" intent
 * extra, fills the number field and wires three clicks: back finishes, resend calls resendOtp, and
 * submit checks the code locally before calling verifyOtp. Both network methods post a JSON body
 * to a path under baseUrl through the shared AppController queue and report outcomes with toasts;
 * an error message matching tokenExpire triggers logout. resendCount and the resend view's enabled
 * state are shared between resendOtp and the delayed re-enable task.
 */
package com.mellator.mygame;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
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

public class OTPActivity extends BaseMenuActivity {

    EditText mobileOtpText, otpEditText;
    Button backButton, submitButton;
    TextView resendOtpView;
    /**
     * Counts resend taps that got past the network check; resendOtp uses it to decide whether the
     * resend link is locked for a cool-down.
     */
    int resendCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        setUpScreen();
    }

    private void setUpScreen() {
        TextView txtheaderTitle = (TextView) findViewById(R.id.headerTitle);
        txtheaderTitle.setText(getString(R.string.otpVerification));


        ImageView img = (ImageView) findViewById(R.id.logoImage);
        resendCount = 0;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // The logo becomes a square about half the screen width; integer division truncates first,
        // so 1080 px gives (1080/4)*2 = 540 and 1081 px also gives 540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(((width / 4) * 2), ((width / 4) * 2));


        // Apply layout parameters
        img.setLayoutParams(params);

        mobileOtpText = (EditText) findViewById(R.id.mobileOTP);
        // The launching intent must carry a "mobileNumber" extra, as RegisterActivity supplies;
        // without any extras getExtras() returns null and this line throws.
        mobileOtpText.setText(getIntent().getExtras().getString("mobileNumber"));
        otpEditText = (EditText) findViewById(R.id.otpScreen);
        backButton = (Button) findViewById(R.id.backButton);
        submitButton = (Button) findViewById(R.id.submitButton);
        resendOtpView = (TextView) findViewById(R.id.resendOTP);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend reads the number from the intent again rather than from mobileOtpText, so
                // edits to the field do not change where the new code is sent.
                resendOtp(getIntent().getExtras().getString("mobileNumber"));
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field that is not a number of at most nine digits, once trimmed, is rejected
                // here without sending a request.
                if (!otpEditText.getEditableText().toString().trim().matches("[0-9]{1,9}")) {
                    otpEditText.setError(getString(R.string.otpInvalid));
                } else {
                    // Verification uses the number as currently shown in the field, trimmed,
                    // together with the code that passed the check above.
                    verifyOtp(mobileOtpText.getEditableText().toString().trim(), otpEditText.getEditableText().toString().trim());
                }
            }
        });
    }

    /**
     * Re-enables and recolours the resend link 30000 ms (30 s) after the call; the no-argument
     * Handler binds to the calling thread's looper, which is the UI thread when called from a
     * click.
     */
    private void enableResendAfterDelay() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resendOtpView.setEnabled(true);
                resendOtpView.setTextColor(getResources().getColor(R.color.myorange));
            }
        }, 30000);
    }

    private void resendOtp(String mobileNumber) {
        if (isNetworkAvailable()) {
            // Only the first two sends lock the link: taps one and two grey it out for 30 s each.
            // From the third tap on, the count is already 2 or more, so the link stays enabled and
            // every tap sends another request.
            if (resendCount < 2) {
                resendOtpView.setEnabled(false);
                resendOtpView.setTextColor(getResources().getColor(R.color.mygrey));
                enableResendAfterDelay();
            }
            // Incremented on every send attempt made with a network, whether or not the link was
            // locked.
            resendCount++;

            String resendOtpUrl = baseUrl + "/reSendOTP";

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("mobile", mobileNumber);
                Log.v(logTag, "JSON:  " + jsonBody.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is {"mobile": number}; on success only a toast is shown and the response
            // content is not inspected.
            JsonObjectRequest resendOtpRequest = new JsonObjectRequest(Request.Method.POST, resendOtpUrl, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(logTag, response.toString());
                            Toast.makeText(OTPActivity.this, getString(R.string.otpSent), Toast.LENGTH_LONG).show();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // If networkResponse or the expected "error"/"message" fields are absent,
                        // the exception is caught below and only printed, so no toast appears.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        Log.d(logTag, jsonObject.toString());
                        JSONObject errorJson = jsonObject.getJSONObject("error");
                        String errorText = errorJson.getString("message");
                        // logout() runs before the toast, so the error text is still shown after
                        // it.
                        if (errorText.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                            logout();
                        }
                        Toast.makeText(OTPActivity.this, "Error:  " + errorText, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AppController.getInstance().addToRequestQueue(resendOtpRequest, "reSendOTP");
        } else {
            showNoInternetDialog();
        }
    }

    private void verifyOtp(String mobileNo, String otp) {
        if (isNetworkAvailable()) {
            String verifyOtpUrl = baseUrl + "/verifyOTP";

            // The user cannot dismiss the dialog; it closes only in the success or error listener
            // below.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("mobile", mobileNo);
                // Logged before the OTP is added so the code never reaches the log
                Log.v(logTag, "JSON:  " + jsonBody.toString());
                // The submit check limits the code to nine digits, so at most 999,999,999 is
                // parsed, well inside int range; leading zeros are lost, so "0042" goes out as 42.
                jsonBody.put("otp", Integer.parseInt(otp));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest verifyOtpRequest = new JsonObjectRequest(Request.Method.POST, verifyOtpUrl, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(logTag, response.toString());
                            try {
                                if (response != null) {
                                    String status = response.getString("status");
                                    // Any status other than "success", or a missing status field,
                                    // leaves the screen open with no message; only the dialog is
                                    // closed.
                                    if (status.equalsIgnoreCase("success")) {
                                        Toast.makeText(OTPActivity.this, "Success!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Placed after the try so the dialog closes even when reading the
                            // response throws.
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
                        if (errorText.equalsIgnoreCase(getString(R.string.tokenExpire))) {
                            logout();
                        }
                        Toast.makeText(OTPActivity.this, "Error:  " + errorText, Toast.LENGTH_LONG).show();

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
                    HashMap<String, String> headers = new HashMap<String, String>();
                    SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
                    String token = prefs.getString("TOKEN", null);
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", authPrefix + token);
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(verifyOtpRequest, "otp");
        } else {
            showNoInternetDialog();
        }
    }
}
