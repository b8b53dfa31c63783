/*
 * Drives the login, sign-up and password-reset screens through Robolectric against the Backend
 * held by AppScreens. Each test checks what the screen stores through ActivityHelper, which
 * activity it starts and which toast it shows. Every test starts from the backend's seed, so the
 * seeded agents and their passwords are known in advance, and codes sent by SMS are read from
 * backend.lastCode.
 */
package panorama.alqassim.intshardeliveryagent;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppScreens {

    /**
     * Opens a fresh MainActivity, fills in phone and password and taps confirm. The reply arrives
     * later, so callers wait through started or waitForToast.
     */
    private MainActivity logInWith(String phone, String password) {
        MainActivity main = open(MainActivity.class);
        type(main, R.id.user_phone, phone);
        type(main, R.id.user_pass, password);
        main.findViewById(R.id.confirm).performClick();
        return main;
    }

    /**
     * Returns the field's error as a String, or null when none is set, so it can be compared with
     * getString.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void login_stores_the_session_and_opens_the_orders() throws Exception {
        MainActivity main = logInWith("0500000001", "pass1234");
        // started waits for the next launched activity, so the stored values are read only after
        // the login reply.
        assertEquals(PickOrder.class.getName(), started().getComponent().getClassName());
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
        ActivityHelper helper = new ActivityHelper(app);
        assertEquals("0500000001", helper.getInfo(ActivityHelper.UserPhone, ""));
        assertEquals("token-fahad", helper.getInfo(ActivityHelper.ApiToken, ""));
        assertEquals(ActivityHelper.Logged, helper.getInfo(ActivityHelper.Login, ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void a_refused_login_shows_the_server_message_and_stays() throws Exception {
        MainActivity main = logInWith("0500000001", "wrong");
        // A refused login must start no activity, show the button again and leave the login flag
        // unset, which reads as the empty default.
        waitForToast("Wrong phone number or password");
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.confirm).getVisibility());
        assertEquals("", new ActivityHelper(app).getInfo(ActivityHelper.Login, ""));
    }

    @Test
    public void empty_phone_or_password_shows_its_error_and_sends_nothing() {
        // Each empty field is tried on a fresh screen. The progress bar staying gone shows that no
        // request was sent.
        MainActivity main = logInWith("", "pass1234");
        assertEquals(main.getString(R.string.required_phone), error(main, R.id.user_phone));
        main = logInWith("0500000001", "");
        assertEquals(main.getString(R.string.pass_validation), error(main, R.id.user_pass));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void register_confirms_the_sms_code_logs_in_and_can_log_in_again() throws Exception {
        // The recorded intent is reopened as a real Register activity, since Robolectric only
        // records the intents an activity starts.
        open(MainActivity.class).findViewById(R.id.register).performClick();
        Register register = open(Register.class, started());
        // The first tap, with every field empty, marks only the name. The second tap, with only
        // the password missing, marks the password.
        register.findViewById(R.id.confirm).performClick();
        assertEquals(register.getString(R.string.required), error(register, R.id.user_name));
        type(register, R.id.user_name, "Majed Alqahtani");
        type(register, R.id.user_number, "0500000009");
        type(register, R.id.car_type, "Kia Rio");
        type(register, R.id.identity_number, "1122334455");
        register.findViewById(R.id.confirm).performClick();
        assertEquals(register.getString(R.string.pass_validation), error(register, R.id.user_pass));
        type(register, R.id.user_pass, "majed123");
        register.findViewById(R.id.confirm).performClick();
        // Waits for both the SMS code recorded by the backend and the toast from the register
        // reply before the code dialog is used.
        waitFor(() -> backend.lastCode != null && ShadowToast.getTextOfLatestToast() != null);

        // A wrong code must keep the dialog open with the server's message, and the right code
        // must then log in.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.code_input)).setText("0000");
        dialog.findViewById(R.id.confirm).performClick();
        waitForToast("Wrong code");
        ((EditText) dialog.findViewById(R.id.code_input)).setText(backend.lastCode);
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(PickOrder.class.getName(), started().getComponent().getClassName());
        // The stored token must equal the one the backend issued to the new agent, looked up by
        // phone.
        String token = Backend.find(backend.agents, "mobile", "0500000009").getString("api_token");
        assertEquals(token, new ActivityHelper(app).getInfo(ActivityHelper.ApiToken, ""));
        assertTrue(register.isFinishing());

        // Logging in again shows that the password sent at sign-up was kept.
        logInWith("0500000009", "majed123");
        assertEquals(PickOrder.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void forgot_password_takes_the_code_and_the_new_password_then_logs_in() throws Exception {
        open(MainActivity.class).findViewById(R.id.forget).performClick();
        ForgetPass forget = open(ForgetPass.class, started());
        type(forget, R.id.user_phone, "0500000077");
        forget.findViewById(R.id.confirm).performClick();
        // An unknown phone must show the button again and hide the progress bar.
        waitForToast("This phone number is not registered");
        assertEquals(View.VISIBLE, forget.findViewById(R.id.confirm).getVisibility());
        assertEquals(View.GONE, forget.findViewById(R.id.progress).getVisibility());
        // Clears the old toast so that the waitFor below needs a toast from this second request.
        ShadowToast.reset();
        type(forget, R.id.user_phone, "0500000002");
        forget.findViewById(R.id.confirm).performClick();
        waitFor(() -> backend.lastCode != null && ShadowToast.getTextOfLatestToast() != null);

        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.code_input)).setText("0000");
        ((EditText) dialog.findViewById(R.id.pass_input)).setText("fresh999");
        dialog.findViewById(R.id.confirm).performClick();
        waitForToast("Wrong code");
        assertFalse(forget.isFinishing());
        ((EditText) dialog.findViewById(R.id.code_input)).setText(backend.lastCode);
        dialog.findViewById(R.id.confirm).performClick();
        // A matching code with a new password closes the screen, and the later login with that
        // password must succeed.
        waitFor(forget::isFinishing);

        logInWith("0500000002", "fresh999");
        assertEquals(PickOrder.class.getName(), started().getComponent().getClassName());
    }
}
