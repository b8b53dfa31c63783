/*
 * Runs a password reset in two server calls. The phone number is posted to Urls.ForgetPass; on
 * status 1 a dialog asks for the code and a new password, which are posted to Urls.ConfirmPass,
 * and a second status 1 closes the screen. Both replies are read as JSON with a "data" object
 * holding "status" and a message. The lang suffix chosen in onCreate picks which message key is
 * read. The dialog's views are bound only after that first success, so ConfirmCode is reached only
 * from the dialog's button.
 */
package panorama.alqassim.intshardeliveryagent;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;
import panorama.alqassim.intshardeliveryagent.utils.Urls;

public class ForgetPass extends AppCompatActivity {

    private EditText userPhone;
    private Button confirm;
    private ProgressBar progress;
    /**
     * Suffix joined to "msg" when reading server messages: "_en" reads key "msg_en", the empty
     * suffix reads "msg".
     */
    String lang;
    /**
     * These three views live in the confirmation dialog, not the activity layout, and stay null
     * until the first successful phone request binds them.
     */
    private EditText passInput;
    private EditText codeInput;
    private Button confirm_pass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        // With no stored language the default "en" applies, so a fresh install reads "msg_en".
        if(new ActivityHelper(this).getInfo(ActivityHelper.Language,"en").equals("en")){
            lang = "_en";
        }else {
            lang = "";
        }
        userPhone = findViewById(R.id.user_phone);
        progress = findViewById(R.id.progress);
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userPhone.getText().toString().length() > 0) {
                    // Hiding the button while the spinner shows blocks a second submit until the
                    // response or error listener restores it.
                    confirm.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    RequstConfirmation(userPhone.getText().toString());
                } else {
                    userPhone.setError(getString(R.string.required_phone));
                    userPhone.requestFocus();
                }
            }
        });

    }

    private void RequstConfirmation(final String phone) {
        StringRequest request = new StringRequest(Request.Method.POST, Urls.ForgetPass, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("response", response);
                // The button is restored before parsing, so it comes back even when the JSON below
                // throws.
                confirm.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                try {
                    // A missing "data", "status" or message key throws JSONException, which is
                    // only printed; the user then sees no message.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    if(data.getInt("status") == 1){
                        Toast.makeText(ForgetPass.this,data.getString("msg"+lang),Toast.LENGTH_SHORT).show();
                        // The dialog is shown before its views are looked up, because an
                        // AlertDialog's content view is installed on show and findViewById returns
                        // null before that.
                        AlertDialog dialog = new AlertDialog.Builder(ForgetPass.this).setView(R.layout.confirm_pass).setCancelable(true).create();
                        dialog.show();
                        codeInput = dialog.findViewById(R.id.code_input);
                        passInput = dialog.findViewById(R.id.pass_input);
                        confirm_pass = dialog.findViewById(R.id.confirm);
                        // Each successful phone request builds a fresh dialog and rebinds the
                        // three fields to it.
                        confirm_pass.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The code is checked before the password, so with both empty only
                                // the code field shows the error.
                                if(codeInput.getText().toString().length() > 0){
                                    if(passInput.getText().toString().length() > 0){
                                        ConfirmCode(codeInput.getText().toString(),passInput.getText().toString(),dialog);
                                    }else {
                                        passInput.setError(getString(R.string.required));
                                        passInput.requestFocus();
                                    }
                                }else {
                                    codeInput.setError(getString(R.string.notcorrect));
                                    codeInput.requestFocus();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(ForgetPass.this,data.getString("msg"+lang),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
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
                return map;
            }
        };

        App.queue(this).add(request);
    }

    /**
     * Sends the same password as both password and password_confirmation. No spinner is shown, and
     * a second tap sends another request.
     */
    private void ConfirmCode(final String inputCode, final String inputPass, final AlertDialog dialog) {
        StringRequest request = new StringRequest(Request.Method.POST, Urls.ConfirmPass, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ActivityHelper.ShowLog("Confirm Response", response);
                try {
                    Log.i("confirm error","try start");

                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    // The server message is shown for every status, so a rejected code is reported
                    // before the status check.
                    Toast.makeText(ForgetPass.this,data.getString("msg"+lang),Toast.LENGTH_SHORT).show();
                    if (data.getInt("status") == 1) {
                        Log.i("confirm error","status 1");

                        // Only status 1 closes the activity and dismisses the dialog; any other
                        // status leaves the dialog open to try again.
                        ForgetPass.this.finish();
                        dialog.dismiss();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("confirm error",e.getMessage());

                }

            }

        }, new Response.ErrorListener() {
            // Network errors are ignored here, leaving the dialog open with no message.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws
                    AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("code", inputCode);
                map.put("password", inputPass);
                map.put("password_confirmation", inputPass);
                // only the keys are logged, the values hold the password
                Log.i("map",map.keySet().toString());
                return map;
            }
        };

        App.queue(ForgetPass.this).add(request);
    }

    /**
     * Finishes the activity, returning to the screen that started it.
     */
    public void back(View view) {
        finish();
    }
}
