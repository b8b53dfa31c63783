/*
 * Lists the orders assigned to the signed-in worker and opens the map screen for the order tapped.
 * Orders load from worker_orders into the models list behind OrdersAdapter on every onResume and
 * on pull-to-refresh. Each load first empties the list and cancels any pending load tagged with
 * this activity. onCreate also sends the push-notification device id to the server until one is
 * recorded in ActivityHelper storage, and it wires the profile and logout buttons.
 */
package panorama.alqassim.intshardeliveryagent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panorama.alqassim.intshardeliveryagent.adapters.OrdersAdapter;
import panorama.alqassim.intshardeliveryagent.models.OrderModel;
import panorama.alqassim.intshardeliveryagent.service.MakeRequst;
import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;

public class PickOrder extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView profile, logout;
    private RecyclerView orders;
    private SwipeRefreshLayout swipe;
    List<OrderModel> models;
    OrdersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ChangeLang runs before setContentView, so whatever it sets is already in place when the
        // layout inflates.
        ActivityHelper.ChangeLang(this, new ActivityHelper(this).getInfo(ActivityHelper.Language, "en"));
        setContentView(R.layout.activity_pick_order);
        models = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        orders = findViewById(R.id.orders);
        swipe = findViewById(R.id.swipe);
        profile = findViewById(R.id.profile);
        logout = findViewById(R.id.logout);

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.i("id", userId);
                // Registration runs only while no OneSignalToken is stored. RegisterOneSignal
                // saves the id only on success, so a failed call is tried again on a later
                // callback.
                if(new ActivityHelper(PickOrder.this).getInfo(ActivityHelper.OneSignalToken,"").equals(""))
                    RegisterOneSignal(userId);
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PickOrder.this, Profile.class));
            }
        });
        // The adapter shares the models list. Each load changes that list in place and then
        // notifies the adapter.
        adapter = new OrdersAdapter(PickOrder.this, models, new OrdersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OrderModel orderModel) {
                // For any status except 4, the Lat/Lang extras get ulat/ulon and USERLat/USERLang
                // get lat/lon. Status 4 swaps the two pairs.
                if (orderModel.buttonStatus != 4) {
                    startActivity(new Intent(PickOrder.this, MapsActivity.class)
                            .putExtra(ActivityHelper.Lat, orderModel.ulat)
                            .putExtra(ActivityHelper.Lang, orderModel.ulon)
                            .putExtra(ActivityHelper.USERLat, orderModel.lat)
                            .putExtra(ActivityHelper.USERLang, orderModel.lon)
                            .putExtra(ActivityHelper.OrderId, orderModel.orderId)
                            .putExtra(ActivityHelper.OrderStatus, orderModel.buttonStatus));
                } else {
                    startActivity(new Intent(PickOrder.this, MapsActivity.class)
                            .putExtra(ActivityHelper.Lat, orderModel.lat)
                            .putExtra(ActivityHelper.Lang, orderModel.lon)
                            .putExtra(ActivityHelper.USERLat, orderModel.ulat)
                            .putExtra(ActivityHelper.USERLang, orderModel.ulon)
                            .putExtra(ActivityHelper.OrderId, orderModel.orderId)
                            .putExtra(ActivityHelper.OrderStatus, orderModel.buttonStatus));
                }
            }
        });
        orders.setAdapter(adapter);
        orders.setItemAnimator(new DefaultItemAnimator());
        orders.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pool, the list and the adapter are cleared before the request, so old rows
                // disappear while the new load is pending.
                orders.getRecycledViewPool().clear();
                models.clear();
                adapter.notifyDataSetChanged();
                GetLastOrders();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the stored info and starts MainActivity with NEW_TASK and
                // CLEAR_TOP. It then finishes this screen.
                new ActivityHelper(PickOrder.this).clear();
                startActivity(new Intent(PickOrder.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so it makes the first load. Coming back from
        // the map or profile screens loads the list again.
        orders.getRecycledViewPool().clear();
        models.clear();
        adapter.notifyDataSetChanged();
        GetLastOrders();
    }

    private void GetLastOrders() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://delivery-api.example/api/v1/worker_orders", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Last Orders", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Orders are read from data.data.worker_orders. The status arrives as a string
                    // and is parsed to an int, so "4" becomes 4.
                    JSONArray carts = jsonObject.getJSONObject("data").getJSONObject("data").getJSONArray("worker_orders");
                    for (int i = 0; i < carts.length(); i++) {
                        JSONObject cart = carts.getJSONObject(i);
                        models.add(new OrderModel(cart.getJSONObject("user").getString("name")
                                , cart.getString("address"), cart.getJSONObject("user").getString("mobile")
                                , cart.getJSONObject("pivot").getString("order_id"),
                                cart.getString("restaurant_Latitude")
                                , cart.getString("restaurant_Longitude"),
                                cart.getString("latitude")
                                , cart.getString("longitude")
                                , cart.getString("total"),cart.getString("delivery_cost"),
                                Integer.parseInt(cart.getString("status"))));
                    }
                    // The adapter is notified once, after the loop. A JSONException stops the
                    // loop, and orders parsed before it stay in models and are shown.
                    adapter.notifyDataSetChanged();
                    if (swipe.isRefreshing())
                        swipe.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the adapter is still notified and the refresh indicator
                    // is stopped, so any rows parsed before the failure are shown.
                    adapter.notifyDataSetChanged();
                    swipe.setRefreshing(false);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list was emptied before this request, so after an error it stays empty until
                // the next load.
                Log.e("Orders Error", error.toString());
                if (swipe.isRefreshing())
                    swipe.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The stored api token is the only parameter, and it defaults to "" when none is
                // saved.
                params.put("api_token", new ActivityHelper(PickOrder.this).getInfo(ActivityHelper.ApiToken, ""));
                return params;
            }
        };

        // A load still pending is dropped, so its orders are not added to this one's.
        stringRequest.setTag(this);
        App.queue(this).cancelAll(this);
        App.queue(this).add(stringRequest);
    }

    public void back(View view) {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity.
        finishAffinity();
    }

    /**
     * Posts the stored api token and the device id to register-token. The id is saved as
     * OneSignalToken only once the server has answered successfully.
     */
    private void RegisterOneSignal(final String id) {

        MakeRequst requst = new MakeRequst(PickOrder.this);
        final Map<String, String> map = new HashMap<>();
        map.put("api_token", new ActivityHelper(PickOrder.this).getInfo(ActivityHelper.ApiToken, ""));
        map.put("device_token", id);
        requst.makeStringResponse("https://delivery-api.example/api/v1/register-token", map,
                new MakeRequst.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        // only the keys are logged so the token stays out of the log
                        Log.i("Map", map.keySet().toString());
                        new ActivityHelper(PickOrder.this).addInfo(ActivityHelper.OneSignalToken, id);
                    }
                });
    }
}
