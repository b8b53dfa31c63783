/*
 * Wraps one private SharedPreferences file that holds login and user data. The static strings are
 * its key names, and it also has small helpers for toasts, logging and the app locale.
 */
package panorama.alqassim.intshardeliveryagent.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class ActivityHelper {
    public static String USER_PREFS = "User";
    public static String Logged = "LOGGED";
    public static String NotLogged = "NOTLOGGED";
    public static String UserPhone = "phone";
    public static String UserId = "id";
    public static String ApiToken = "apitoken";
    public static String Lat = "LAT";
    public static String Lang = "LANG";
    public static String USERLat = "ULAT";
    public static String USERLang = "ULANG";
    public static String OrderId = "OrderId";
    public static String OrderStatus = "OrderStatus";


    public static String  OneSignalToken = "signal_id" , Login = "LOGIN";
    public static String Language = "language";

    private SharedPreferences userPrefs;
    /**
     * A single editor is made in the constructor and reused by every write.
     */
    private SharedPreferences.Editor editor;
    Context context;

    public ActivityHelper(Context context   ) {
        this.context = context;
        // Every key below lives in this one "User" file.
        userPrefs = context.getSharedPreferences(USER_PREFS,Context.MODE_PRIVATE);
        editor = userPrefs.edit();
    }

    /**
     * Removes every key in the file, including login data and tokens.
     */
    public void clear(){
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getInfo right after sees the new value.
        editor.clear().apply();
    }
    public void addInfo(String key, String Value){
        editor.putString(key,Value).apply();
    }

    /**
     * Returns valueDef when the key was never stored or has been cleared.
     */
    public String getInfo(String key, String valueDef){

        return userPrefs.getString(key,valueDef);
    }


    public static void  ShowToast( Context ctx,String txt){
        Toast.makeText(ctx, txt, Toast.LENGTH_LONG).show();
    }
    public static void  ShowLog(String head, String message){
        Log.i(head,message);
    }

    /**
     * Sets the process-wide default locale and updates this context's resources. The new
     * Configuration carries only the locale.
     */
    public static void ChangeLang (Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
