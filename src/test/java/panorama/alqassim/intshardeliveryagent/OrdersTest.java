/*
 * Checks the order screens through Robolectric against the Backend seeded with two orders for the
 * logged-in agent. It covers the PickOrder list, taking and finishing an order from a row or from
 * OrderDetaile, the map and its two markers, and the nested cart lists. Each step reads its result
 * both on screen and in Backend.orders. There status reads 0 before taking, 1 after taking, 2
 * after finishing and 3 after cancelling.
 */
package panorama.alqassim.intshardeliveryagent;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import panorama.alqassim.intshardeliveryagent.adapters.OrdersAdapter;
import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrdersTest extends AppScreens {

    /**
     * Waits until the adapter holds exactly that many rows, which also catches a reload that
     * appends duplicates.
     */
    private RecyclerView orders(PickOrder pickOrder, int rows) throws Exception {
        RecyclerView list = pickOrder.findViewById(R.id.orders);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void list_shows_the_orders_reloads_without_repeats_and_logs_out() throws Exception {
        // logIn stores the seeded agent's session so that PickOrder starts as a logged-in screen.
        logIn("0500000001");
        ActivityController<PickOrder> controller = Robolectric.buildActivity(PickOrder.class).setup();
        PickOrder pickOrder = controller.get();
        View first = row(orders(pickOrder, 2), 0);
        assertEquals("Order #101", text(first, R.id.title));
        assertEquals("Name: Huda Salem", text(first, R.id.order_id));
        assertEquals("Order price: 105.0 SAR", text(first, R.id.total));
        RecyclerView list = pickOrder.findViewById(R.id.orders);
        // Binds the holder of row 1, a taken order, to position 0. Both buttons must change, which
        // shows that onBindViewHolder sets them from the data, so a recycled view does not keep
        // another order's state.
        OrdersAdapter.MyViewHolder recycled = (OrdersAdapter.MyViewHolder) list.getChildViewHolder(row(list, 1));
        ((OrdersAdapter) list.getAdapter()).onBindViewHolder(recycled, 0);
        assertTrue(recycled.itemView.findViewById(R.id.have).isEnabled());
        assertFalse(recycled.itemView.findViewById(R.id.finish).isEnabled());

        // Reaches the SwipeRefreshLayout listener through its private field mListener and calls
        // it, which reloads the list without a gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(pickOrder.findViewById(R.id.swipe), "mListener");
        refresh.onRefresh();
        orders(pickOrder, 2);
        // Pausing and resuming reloads once more. The sleep lets any late reply land before the
        // third count, so a list that had grown to 4 rows would fail here.
        controller.pause().resume();
        orders(pickOrder, 2);
        Thread.sleep(300);
        orders(pickOrder, 2);

        pickOrder.findViewById(R.id.profile).performClick();
        assertEquals(Profile.class.getName(), started().getComponent().getClassName());
        // Logout must start MainActivity, clear the stored token and finish the list screen.
        pickOrder.findViewById(R.id.logout).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("", new ActivityHelper(app).getInfo(ActivityHelper.ApiToken, ""));
        assertTrue(pickOrder.isFinishing());
    }

    @Test
    public void have_then_finish_updates_the_order_and_no_changes_nothing() throws Exception {
        logIn("0500000001");
        RecyclerView list = orders(open(PickOrder.class), 2);
        View row = row(list, 0);
        row.findViewById(R.id.have).performClick();
        // Answering no, or pressing back, must leave the row visible and the order at status 0 on
        // the backend.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, row.findViewById(R.id.container).getVisibility());
        assertEquals(0, Backend.find(backend.orders, "id", 101).getInt("status"));
        row.findViewById(R.id.have).performClick();
        pressBack();
        assertEquals(View.VISIBLE, row.findViewById(R.id.container).getVisibility());

        row.findViewById(R.id.have).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // After yes, the have button turns off and finish turns on, once the backend has moved the
        // order to status 1.
        waitFor(() -> !row.findViewById(R.id.have).isEnabled());
        assertTrue(row.findViewById(R.id.finish).isEnabled());
        assertEquals(1, Backend.find(backend.orders, "id", 101).getInt("status"));
        row.findViewById(R.id.finish).performClick();
        pressBack();
        assertEquals(View.VISIBLE, row.findViewById(R.id.container).getVisibility());

        row.findViewById(R.id.finish).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Finishing removes the row, so the second order moves to position 0, and the backend
        // stores delivered_at as a latitude,longitude string.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(2, Backend.find(backend.orders, "id", 101).getInt("status"));
        assertEquals("26.3260,43.9750", Backend.find(backend.orders, "id", 101).getString("delivered_at"));
        assertEquals("Order #102", text(row(list, 0), R.id.title));
    }

    @Test
    public void a_refused_take_or_finish_leaves_the_order_as_it_was() throws Exception {
        logIn("0500000001");
        RecyclerView list = orders(open(PickOrder.class), 2);
        // Handing both orders to worker 2 on the backend makes it refuse this agent's take and
        // finish, so both rows must come back unchanged.
        Backend.find(backend.orders, "id", 101).put("worker", 2);
        Backend.find(backend.orders, "id", 102).put("worker", 2);
        View fresh = row(list, 0);
        fresh.findViewById(R.id.have).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> fresh.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertTrue(fresh.findViewById(R.id.have).isEnabled());
        fresh.findViewById(R.id.dtl).performClick();
        // The details intent still carries status 0, so the refused take left the row's data as it
        // was.
        assertEquals(0, started().getIntExtra(ActivityHelper.OrderStatus, -1));

        View taken = row(list, 1);
        taken.findViewById(R.id.finish).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> taken.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        // A refused finish keeps both rows in the list.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void a_tapped_row_shows_both_points_on_the_map_and_opens_the_details() throws Exception {
        logIn("0500000001");
        row(orders(open(PickOrder.class), 2), 0).performClick();
        Intent intent = started();
        MapsActivity maps = open(MapsActivity.class, intent);
        // Here getMapAsync hands back the map before it returns, so map[0] is the map that
        // MapsActivity has already marked.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        assertEquals(2, map[0].markers.size());
        // Marker 0 is the order's point from the Lat extra, and marker 1 is the user's point from
        // the USERLang extra, in the order onMapReady adds them.
        assertEquals(26.3592, map[0].markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(43.9750, map[0].markers.get(1).getPosition().longitude, 1e-9);

        maps.findViewById(R.id.dtl).performClick();
        Intent details = started();
        assertEquals(OrderDetaile.class.getName(), details.getComponent().getClassName());
        // The details intent keeps the extras as strings, because MapsActivity forwards them
        // unchanged.
        assertEquals("101", details.getStringExtra(ActivityHelper.OrderId));
        assertEquals("26.3592", details.getStringExtra(ActivityHelper.Lat));
    }

    /**
     * Opens OrderDetaile directly with the extras the list would pass; status decides which action
     * buttons start enabled.
     */
    private OrderDetaile details(String orderId, int status) {
        return open(OrderDetaile.class, new Intent(app, OrderDetaile.class).putExtra(ActivityHelper.OrderId, orderId)
                .putExtra(ActivityHelper.Lat, "26.4").putExtra(ActivityHelper.Lang, "43.9").putExtra(ActivityHelper.OrderStatus, status));
    }

    @Test
    public void details_show_each_cart_with_its_own_items_then_received_and_finished() throws Exception {
        logIn("0500000001");
        OrderDetaile detaile = details("101", 0);
        RecyclerView carts = detaile.findViewById(R.id.orderDtl);
        // Waits until OrderDetaile has set an adapter on the carts list.
        waitFor(() -> carts.getAdapter() != null);
        assertEquals("Order #101", text(detaile, R.id.title));
        assertEquals("Name: Huda Salem", text(detaile, R.id.order_id));
        assertEquals("Order price: 105.0 SAR", text(detaile, R.id.total));
        assertEquals("Delivery way: Several orders", text(detaile, R.id.delivaryWay));
        assertEquals(2, carts.getAdapter().getItemCount());
        View grill = row(carts, 0);
        assertEquals("Restaurant: Qassim Grill", text(grill, R.id.restaurant));
        assertEquals("Amount due: 54.0", text(grill, R.id.total));
        RecyclerView items = grill.findViewById(R.id.innercartitems);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("Beef burger", text(row(items, 0), R.id.item_name));
        // The additions line is expected as the name, three spaces, the price, two spaces, SAR and
        // a newline.
        assertEquals("Extra cheese   3  SAR\n", text(row(items, 0), R.id.additional));
        RecyclerView sweets = row(carts, 1).findViewById(R.id.innercartitems);
        assertEquals(1, sweets.getAdapter().getItemCount());
        assertEquals("Kunafa", text(row(sweets, 0), R.id.item_name));
        // Rebinding every cart must keep each inner list at its own count, 2 and 1, rather than
        // showing one cart's items in another.
        carts.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals(2, ((RecyclerView) row(carts, 0).findViewById(R.id.innercartitems)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) row(carts, 1).findViewById(R.id.innercartitems)).getAdapter().getItemCount());

        detaile.findViewById(R.id.received).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Received moves the order to status 1 and leaves only finished enabled.
        waitFor(() -> detaile.findViewById(R.id.finished).isEnabled());
        assertFalse(detaile.findViewById(R.id.received).isEnabled());
        assertFalse(detaile.findViewById(R.id.canceled).isEnabled());
        assertEquals(1, Backend.find(backend.orders, "id", 101).getInt("status"));

        detaile.findViewById(R.id.finished).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(detaile::isFinishing);
        assertEquals(2, Backend.find(backend.orders, "id", 101).getInt("status"));
        // Finishing closes the screen, and the backend records delivered_at as the Lat and Lang
        // extras joined by a comma: "26.4,43.9".
        assertEquals("26.4,43.9", Backend.find(backend.orders, "id", 101).getString("delivered_at"));
    }

    @Test
    public void status_1_opens_with_only_finished_and_cancel_closes() throws Exception {
        logIn("0500000001");
        OrderDetaile taken = details("102", 1);
        // Status 1 opens with only finished enabled, and back on its dialog changes nothing.
        assertTrue(taken.findViewById(R.id.finished).isEnabled());
        assertFalse(taken.findViewById(R.id.received).isEnabled());
        assertFalse(taken.findViewById(R.id.canceled).isEnabled());
        taken.findViewById(R.id.finished).performClick();
        pressBack();
        assertEquals(View.VISIBLE, taken.findViewById(R.id.container).getVisibility());

        // Cancel is enabled at status 0; confirming it sets status 3 and closes the screen.
        OrderDetaile fresh = details("101", 0);
        assertFalse(fresh.findViewById(R.id.finished).isEnabled());
        fresh.findViewById(R.id.canceled).performClick();
        pressBack();
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.container).getVisibility());
        fresh.findViewById(R.id.canceled).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(fresh::isFinishing);
        assertEquals(3, Backend.find(backend.orders, "id", 101).getInt("status"));
    }
}
