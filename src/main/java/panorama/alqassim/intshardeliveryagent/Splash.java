/*
 * Applies the saved language, English by default, then sends a logged-in agent to PickOrder and
 * anyone else to MainActivity, according to whether the stored login flag equals
 * ActivityHelper.Logged.
 */
package panorama.alqassim.intshardeliveryagent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper helper = new ActivityHelper(this);
        ActivityHelper.ChangeLang(this, helper.getInfo(ActivityHelper.Language, "en"));
        if (helper.getInfo(ActivityHelper.Login, ActivityHelper.NotLogged).equals(ActivityHelper.Logged)) {
            startActivity(new Intent(Splash.this, PickOrder.class));
        } else {
            startActivity(new Intent(Splash.this, MainActivity.class));
        }
        // finish keeps back on the next screen from returning here.
        finish();
    }
}
