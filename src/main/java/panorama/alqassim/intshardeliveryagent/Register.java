/*
 * Collects the agent's details, checks the required fields and posts them through MakeRequst; a
 * reply with status 1 opens a dialog for the SMS code. The dialog posts that code, and a confirmed
 * reply stores phone, API token, id and the logged-in flag through ActivityHelper before it clears
 * the task and opens PickOrder. Server messages are read from the key "msg" plus the lang suffix,
 * so they appear in the saved language.
 */
package panorama.alqassim.intshardeliveryagent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import panorama.alqassim.intshardeliveryagent.service.MakeRequst;
import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;
import panorama.alqassim.intshardeliveryagent.utils.Urls;

/**
 * Posts a new agent to register; the server sends a code by SMS, which the dialog posts to confirm,
 * and the confirmed agent is logged in as MainActivity logs in.
 */
public class Register extends AppCompatActivity {

    private EditText userName, userNumber, userMail, carType, identityNumber, userPass;
    private Button confirm;
    private ProgressBar progress;
    /**
     * Suffix for the server's message key: "_en" when the saved language is English, so toasts
     * read msg_en, and empty otherwise, so they read msg.
     */
    String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that the inflated layout uses the saved
        // language, which is English by default.
        ActivityHelper.ChangeLang(this, new ActivityHelper(this).getInfo(ActivityHelper.Language, "en"));
        setContentView(R.layout.activity_register);
        if (new ActivityHelper(this).getInfo(ActivityHelper.Language, "en").equals("en")) {
            lang = "_en";
        } else {
            lang = "";
        }
        userName = findViewById(R.id.user_name);
        userNumber = findViewById(R.id.user_number);
        userMail = findViewById(R.id.user_mail);
        carType = findViewById(R.id.car_type);
        identityNumber = findViewById(R.id.identity_number);
        userPass = findViewById(R.id.user_pass);
        confirm = findViewById(R.id.confirm);
        progress = findViewById(R.id.progress);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the e-mail may stay empty, as the profile allows
                if (isEmpty(userName, R.string.required) || isEmpty(userNumber, R.string.required_phone)
                        || isEmpty(carType, R.string.required) || isEmpty(identityNumber, R.string.required)
                        || isEmpty(userPass, R.string.pass_validation)) {
                    // The checks short-circuit, so only the first empty field in this order gets
                    // an error and focus. With name and password both empty, only the name is
                    // marked.
                    return;
                }
                // The button stays hidden while the request runs, so a second tap cannot post the
                // same registration again; the register reply shows it again.
                confirm.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                RequstRegister();
            }
        });
    }

    /**
     * Returns true and marks the field with the given error string when its text has length 0; a
     * field holding only spaces counts as filled.
     */
    private boolean isEmpty(EditText field, int error) {
        if (field.getText().toString().length() > 0) {
            return false;
        }
        field.setError(getString(error));
        field.requestFocus();
        return true;
    }

    private void RequstRegister() {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", userName.getText().toString());
        map.put("mobile", userNumber.getText().toString());
        map.put("email", userMail.getText().toString());
        map.put("car_type", carType.getText().toString());
        map.put("identity_number", identityNumber.getText().toString());
        map.put("password", userPass.getText().toString());
        new MakeRequst(this).makeStringResponse(Urls.Register, map, new MakeRequst.VolleyCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                confirm.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                // The reply must hold a "data" object with status and the message keys; a missing
                // key throws JSONException, which MakeRequst only logs.
                JSONObject data = new JSONObject(response).getJSONObject("data");
                Toast.makeText(Register.this, data.getString("msg" + lang), Toast.LENGTH_SHORT).show();
                if (data.getInt("status") == 1) {
                    ShowCodeDialog();
                }
            }
        });
    }

    private void ShowCodeDialog() {
        // The dialog is shown before findViewById because AlertDialog builds its content views
        // during show.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.confirm_code).create();
        dialog.show();
        final EditText codeInput = dialog.findViewById(R.id.code_input);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeInput.getText().toString().length() > 0) {
                    ConfirmCode(codeInput.getText().toString(), dialog);
                } else {
                    codeInput.setError(getString(R.string.notcorrect));
                    codeInput.requestFocus();
                }
            }
        });
    }

    private void ConfirmCode(String code, final AlertDialog dialog) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        new MakeRequst(this).makeStringResponse(Urls.Confirm, map, new MakeRequst.VolleyCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                Toast.makeText(Register.this, data.getString("msg" + lang), Toast.LENGTH_SHORT).show();
                // Any status other than 1 leaves the dialog open after the toast, so a wrong code
                // can be retyped.
                if (data.getInt("status") == 1) {
                    // The confirmed agent arrives as data inside data. Storing the same four
                    // values a login stores lets Splash open PickOrder on the next start.
                    JSONObject user = data.getJSONObject("data");
                    ActivityHelper helper = new ActivityHelper(Register.this);
                    helper.addInfo(ActivityHelper.UserPhone, user.getString("mobile"));
                    helper.addInfo(ActivityHelper.ApiToken, user.getString("api_token"));
                    helper.addInfo(ActivityHelper.UserId, user.getString("id"));
                    helper.addInfo(ActivityHelper.Login, ActivityHelper.Logged);
                    dialog.dismiss();
                    // NEW_TASK with CLEAR_TASK removes MainActivity and this screen from the back
                    // stack, so back from PickOrder leaves the app instead of returning to
                    // sign-up.
                    startActivity(new Intent(Register.this, PickOrder.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }
            }
        });
    }
}
