/*
 * Signs the agent in with phone and password. After both fields pass the empty check, they are
 * posted to Urls.Login. On status 1 the phone, API token, user id and a logged-in flag are saved
 * through ActivityHelper, PickOrder is opened and this screen finishes. The links open Register
 * and ForgetPass. ConfirmCode sends a code to Urls.Confirm only when it equals the given id, and
 * saves the returned user in the same way.
 */
package panorama.alqassim.intshardeliveryagent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;
import panorama.alqassim.intshardeliveryagent.utils.Urls;

public class MainActivity extends AppCompatActivity {

    private EditText userPhone;
    private EditText codeInput;
    private Button confirm;
    private TextView register;
    private TextView forget;
    private EditText userPass;
    private ProgressBar progress;
    private Button confirmCode;
    /**
     * Suffix joined to "msg" to pick the language of server messages: "_en" gives key "msg_en",
     * the empty suffix gives "msg".
     */
    String lang;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale change it makes is in place when the layout's
        // strings are resolved.
        ActivityHelper.ChangeLang(this, new ActivityHelper(this).getInfo(ActivityHelper.Language, "en"));
        setContentView(R.layout.activity_main);
        // Here the fallback is the device language, not "en". With no stored setting, a device in
        // English gives "_en" and any other language gives "".
        if (new ActivityHelper(this).getInfo(ActivityHelper.Language, Locale.getDefault().getLanguage()).equals("en")) {
            lang = "_en";
        } else {
            lang = "";
        }

        progress = findViewById(R.id.progress);
        userPhone = findViewById(R.id.user_phone);
        confirm = findViewById(R.id.confirm);
        userPass = findViewById(R.id.user_pass);
        register = findViewById(R.id.register);
        forget = findViewById(R.id.forget);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is checked first. The request goes out only when both fields are
                // non-empty.
                if (userPhone.getText().toString().length() > 0) {
                    if (userPass.getText().toString().length() > 0) {
                        // The button is hidden while the spinner shows, so the form cannot be sent
                        // twice.
                        confirm.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                        RequstConfirmation(userPhone.getText().toString(), userPass.getText().toString());
                    } else {
                        userPass.setError(getString(R.string.pass_validation));
                        userPass.requestFocus();
                    }
                } else {
                    userPhone.setError(getString(R.string.required_phone));
                    userPhone.requestFocus();
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Register.class));

            }
        });
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ForgetPass.class));
            }
        });
    }

    private void RequstConfirmation(final String phone, final String pass) {
        StringRequest request = new StringRequest(Request.Method.POST, Urls.Login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The button is restored before parsing, so it returns even if the JSON below
                // throws.
                confirm.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                // the body carries the api token, so only its length is logged
                Log.i("confirm response", String.valueOf(response.length()));
                try {
                    // The reply is read as {"data": {"status", "msg"/"msg_en", "user"}}. A missing
                    // key throws JSONException, which is only printed.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    if (data.getInt("status") == 1) {
                        // getString turns a numeric id into text, so UserId is always saved as a
                        // string.
                        JSONObject user = data.getJSONObject("user");
                        new ActivityHelper(MainActivity.this).addInfo(ActivityHelper.UserPhone, user.getString("mobile"));
                        new ActivityHelper(MainActivity.this).addInfo(ActivityHelper.ApiToken, user.getString("api_token"));
                        new ActivityHelper(MainActivity.this).addInfo(ActivityHelper.UserId, user.getString("id"));

                        // The logged-in flag is written after the phone, token and id it depends
                        // on.
                        new ActivityHelper(MainActivity.this).addInfo(ActivityHelper.Login, ActivityHelper.Logged);
                        // PickOrder is started before finish, so this screen leaves the back stack
                        // and Back from PickOrder does not return to login.
                        startActivity(new Intent(MainActivity.this, PickOrder.class));
                        Toast.makeText(MainActivity.this, data.getString("msg" + lang), Toast.LENGTH_SHORT).show();

                        MainActivity.this.finish();
                    } else {
                        Toast.makeText(MainActivity.this, data.getString("msg" + lang), Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the button comes back, so the user can try again.
                Log.e("confirm error", volleyError.toString());
                confirm.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws
                    AuthFailureError {
                // Volley sends these pairs form-encoded as the POST body.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mobile", phone);
                map.put("password", pass);
                return map;
            }
        };

        App.queue(this).add(request);
    }

    /**
     * The code is compared as a number. With id 1234, input "1234" sends the request and "1235"
     * marks the field as incorrect. Input such as "" or "12a4" makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    private void ConfirmCode(final int id, final String inputCode, final AlertDialog dialog) {
        if (id == Integer.parseInt(inputCode)) {


            StringRequest request = new StringRequest(Request.Method.POST, Urls.Confirm, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ActivityHelper.ShowLog("Confirm Response", response);
                    try {
                        Log.i("confirm error", "try start");

                        JSONObject data = new JSONObject(response).getJSONObject("data");
                        Toast.makeText(MainActivity.this, data.getString("msg" + lang), Toast.LENGTH_SHORT).show();

                        if (data.getInt("status") == 1) {
                            Log.i("confirm error", "status 1");

                            // The user record sits in a "data" object nested inside the outer
                            // "data", unlike the login reply's "user" key.
                            JSONObject user = data.getJSONObject("data");
                            Toast.makeText(MainActivity.this, data.getString("msg" + lang), Toast.LENGTH_SHORT).show();

                            new ActivityHelper(MainActivity.this).addInfo(ActivityHelper.UserPhone, user.getString("mobile"));
                            new ActivityHelper(MainActivity.this).addInfo(ActivityHelper.ApiToken, user.getString("api_token"));

                            new ActivityHelper(MainActivity.this).addInfo(ActivityHelper.Login, ActivityHelper.Logged);
                            startActivity(new Intent(MainActivity.this, PickOrder.class));
                            // Only status 1 closes the activity and the dialog; other statuses
                            // show the message and leave both open.
                            MainActivity.this.finish();
                            dialog.dismiss();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("confirm error", e.getMessage());

                    }

                }

            }, new Response.ErrorListener() {
                // Network errors are ignored, with no message and the dialog left open.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws
                        AuthFailureError {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("code", inputCode);
                    Log.i("map", map.toString());
                    return map;
                }
            };

            App.queue(MainActivity.this).add(request);
        } else {
            codeInput.setError(getString(R.string.notcorrect));
            codeInput.requestFocus();
        }
    }

    /**
     * Finishes the activity, returning to the screen that started it.
     */
    public void back(View view) {
        finish();
    }
}
