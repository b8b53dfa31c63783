/*
 * Feeds OneSignal callbacks into the app: opened notifications go to the open handler and device
 * ids to the ids handler, both taken from OneSignal's static fields by reflection. One test checks
 * that an order payload opens RecivedOrder with its fields and that other payloads open nothing.
 * The other checks that the first device id is stored and sent to Backend, and that a later id is
 * ignored.
 */
package panorama.alqassim.intshardeliveryagent;

import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Plays the OneSignal SDK's part: calls the handlers the app registered with it. */
public class PushTest extends AppScreens {

    /**
     * Builds the result of a plain tap (action Opened) with the given additional data, which may
     * be null; mInitBuilder holds the builder from the app's init, so the app must have
     * initialized OneSignal before this runs.
     */
    private static void openNotification(JSONObject additionalData) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        Object builder = ReflectionHelpers.getStaticField(OneSignal.class, "mInitBuilder");
        OneSignal.NotificationOpenedHandler handler = ReflectionHelpers.getField(builder, "mNotificationOpenedHandler");
        handler.notificationOpened(result);
    }

    @Test
    public void an_opened_notification_with_an_order_shows_it() throws Exception {
        // Total and delivery cost are sent as strings, and the screen shows them after its labels.
        openNotification(new JSONObject().put("order", new JSONObject().put("id", 104).put("address", "Al Fayziyah, Buraydah")
                .put("total", "60").put("delivery_cost", "12")));
        Intent intent = started();
        RecivedOrder order = open(RecivedOrder.class, intent);
        assertEquals("Order #104", text(order, R.id.title));
        assertEquals("Address: Al Fayziyah, Buraydah", text(order, R.id.address));
        assertEquals("Total: 60", text(order, R.id.price));
        assertEquals("Delivery cost: 12", text(order, R.id.delivary));
        order.findViewById(R.id.confirm).performClick();
        assertEquals(PickOrder.class.getName(), started().getComponent().getClassName());

        // A payload without an order key, and no payload at all, must both be ignored without
        // starting a screen.
        openNotification(new JSONObject().put("message", "no order here"));
        openNotification(null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void the_device_id_is_registered_once() throws Exception {
        logIn("0500000001");
        open(PickOrder.class);
        // Read only after PickOrder is open, because the test relies on that screen to register
        // this handler.
        OneSignal.IdsAvailableHandler handler = ReflectionHelpers.getStaticField(OneSignal.class, "idsAvailableHandler");
        handler.idsAvailable("device-1", null);
        waitFor(() -> "device-1".equals(new ActivityHelper(app).getInfo(ActivityHelper.OneSignalToken, "")));
        // Backend's register-token route stores the id on the agent row found by the request's
        // api_token.
        assertEquals("device-1", Backend.find(backend.agents, "id", 1).getString("device_token"));

        open(PickOrder.class);
        // Read again because the second open may have registered a new handler object.
        handler = ReflectionHelpers.getStaticField(OneSignal.class, "idsAvailableHandler");
        handler.idsAvailable("device-2", null);
        // Nothing is expected to change, so there is no condition to wait for; the pause gives any
        // stray request time to reach Backend before the checks.
        Thread.sleep(500);
        idle();
        assertEquals("device-1", Backend.find(backend.agents, "id", 1).getString("device_token"));
        assertEquals("device-1", new ActivityHelper(app).getInfo(ActivityHelper.OneSignalToken, ""));
    }
}
