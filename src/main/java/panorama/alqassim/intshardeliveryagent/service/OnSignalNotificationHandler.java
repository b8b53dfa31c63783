/*
 * Handles a tap on a OneSignal push notification. It reads the payload's additional data and opens
 * RecivedOrder with the "order" object passed as a JSON string under the extra "data". The
 * receiving screen gets text, not a JSONObject, and must parse it again.
 */
package panorama.alqassim.intshardeliveryagent.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

import panorama.alqassim.intshardeliveryagent.RecivedOrder;

public class OnSignalNotificationHandler implements OneSignal.NotificationOpenedHandler {

    private Context context;

    /**
     * The context is kept for the object's lifetime and used to start the activity.
     */
    public OnSignalNotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        // Without additional data, or without an "order" object in it, no screen opens.
        if (data == null) return;
        try {
            Log.i("Data" , data.toString());
            // FLAG_ACTIVITY_NEW_TASK is needed because this context may not be an Activity, and
            // Android refuses such a start without it.
            context.startActivity(new Intent(context, RecivedOrder.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("data" ,data.getJSONObject("order").toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
