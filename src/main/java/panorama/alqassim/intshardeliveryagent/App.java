package panorama.alqassim.intshardeliveryagent;

import android.app.Application;

import com.onesignal.OneSignal;

import net.gotev.uploadservice.UploadService;

import panorama.alqassim.intshardeliveryagent.service.OnSignalNotificationHandler;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UploadService.NAMESPACE = getPackageName();
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OnSignalNotificationHandler(this))
                .init();
    }
}
