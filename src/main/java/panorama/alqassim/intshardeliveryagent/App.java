/*
 * Creates the app-wide Volley queue, sets the upload service's namespace to the package name and
 * starts OneSignal so that tapping a push notification goes to OnSignalNotificationHandler.
 */
package panorama.alqassim.intshardeliveryagent;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;

import net.gotev.uploadservice.UploadService;

import panorama.alqassim.intshardeliveryagent.service.OnSignalNotificationHandler;

public class App extends Application {
    private RequestQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        queue = Volley.newRequestQueue(this);
        UploadService.NAMESPACE = getPackageName();
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OnSignalNotificationHandler(this))
                .init();
    }

    /** The app's one Volley queue, so a request starts no worker threads of its own. */
    public static RequestQueue queue(Context context) {
        // Works only when the manifest names App as the application class; otherwise this cast
        // throws ClassCastException.
        return ((App) context.getApplicationContext()).queue;
    }
}
