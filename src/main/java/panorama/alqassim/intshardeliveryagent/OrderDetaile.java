/*
 * Shows one delivery order to the worker and lets them move it through its status steps. onCreate
 * loads the order whose id came in the launching intent. It fills the header text views and builds
 * one DetailedCartModel per cart, each with CartModel rows for that cart's items, for the
 * RecyclerView. The received, finished and canceled buttons each open a yes/no dialog, and yes
 * posts the same order id and the stored api token to the server. The container and loading views
 * are swapped so the spinner takes the place of the details while a dialog or request is open.
 * Intent status 1, or a successful received call, leaves only finished enabled.
 */
package panorama.alqassim.intshardeliveryagent;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panorama.alqassim.intshardeliveryagent.adapters.DetailedCartAdapter;
import panorama.alqassim.intshardeliveryagent.models.CartModel;
import panorama.alqassim.intshardeliveryagent.models.DetailedCartModel;
import panorama.alqassim.intshardeliveryagent.service.MakeRequst;
import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;

public class OrderDetaile extends AppCompatActivity {
    private Button received, finished, canceled;
    /**
     * detailedCartModels gets one entry per cart, in response order. cartModels is created once in
     * onCreate and never cleared, so it gathers item rows from every cart parsed.
     */
    ArrayList<DetailedCartModel> detailedCartModels;
    ArrayList<CartModel> cartModels;
    private LinearLayout container;
    private ProgressBar loading;
    private TextView orderId, address, title, delivaryWay, price, delivary, total;
    private RecyclerView orderDtl;
    /**
     * Suffix added to JSON keys that have a language variant: "_en" for English and "" otherwise,
     * so "name" + lang reads "name_en" or "name".
     */
    String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detaile);
        // When no language has been saved, the lookup falls back to "en", so the English keys are
        // read.
        if (new ActivityHelper(this).getInfo(ActivityHelper.Language, "en").equals("en"))
            lang = "_en";
        else lang = "";
        detailedCartModels = new ArrayList<>();
        cartModels = new ArrayList<>();
        orderDtl = findViewById(R.id.orderDtl);
        title = findViewById(R.id.title);
        price = findViewById(R.id.price);
        address = findViewById(R.id.address);
        orderId = findViewById(R.id.order_id);
        total = findViewById(R.id.total);
        delivary = findViewById(R.id.delivary);
        delivaryWay = findViewById(R.id.delivaryWay);

        // The request URL ends with the OrderId extra. The buttons later post that same extra as
        // order_id.
        new MakeRequst(this).makeJsonObjResponse("https://delivery-api.example/api/v1/order/" + getIntent().getStringExtra(ActivityHelper.OrderId),
                new MakeRequst.JsonVolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) throws JSONException {
                        // The response is nested twice under "data". The inner object holds the
                        // order fields (user, address, id, total, delivery_cost, deliveryway,
                        // restaurant_address) and the carts array.
                        JSONObject data = jsonObject.getJSONObject("data").getJSONObject("data");
                        JSONArray carts = data.getJSONArray("carts");

                        for (int i = 0; i < carts.length(); i++) {
                            JSONObject cart = carts.getJSONObject(i);

                            JSONArray cartItems = cart.getJSONArray("cartitems");
                            for (int j = 0; j < cartItems.length(); j++) {
                                JSONObject cartItem = cartItems.getJSONObject(j);

                                JSONArray cartOptions = cartItem.getJSONArray("cart_options");
                                ArrayList<String> options = new ArrayList<>();
                                // Each option becomes one display line: its name, three spaces,
                                // its price, a space and the currency string. For example, name
                                // "Cheese" and price "3" give "Cheese   3 " followed by the
                                // currency.
                                for (int k = 0; k < cartOptions.length(); k++) {
                                    JSONObject option = cartOptions.getJSONObject(k);
                                    option = option.getJSONObject("option");
                                    options.add(option.getString("name" + lang) + "   " + option.getString("price") + " " + getString(R.string.currency));
                                }

                                // The restaurant id is read from the cart's restaurant object. The
                                // other values come from the cart item, and the item name comes
                                // from its items object with the language suffix.
                                cartModels.add(new CartModel(cart.getJSONObject("restaurant").getInt("id"),
                                        cartItem.getInt("item_id")
                                        , cartItem.getInt("cart_id")
                                        , cartItem.getInt("id")
                                        , cartItem.getJSONObject("items").getString("name" + lang)
                                        , options
                                        , cartItem.getInt("quantity")
                                        , cartItem.getInt("price")));
                            }

                            // These header lines read only the order object, not the current cart,
                            // so each pass of the outer loop writes the same values. With zero
                            // carts the views keep their layout text. Html.fromHtml lets the
                            // string resources carry markup ahead of each value.
                            orderId.setText(Html.fromHtml(getString(R.string.name) + data.getJSONObject("user").getString("name")));
                            address.setText(Html.fromHtml(getString(R.string.address) + data.getString("address")));
                            title.setText(Html.fromHtml(getString(R.string.order) + data.getString("id")));
                            price.setText(Html.fromHtml(getString(R.string.total) + data.getString("total")));
                            delivary.setText(Html.fromHtml(getString(R.string.cost) + data.getString("delivery_cost")));
                            // The shown total is delivery_cost plus total, added as doubles: "5"
                            // and "20.5" give 25.5, and "5" and "20" give 25.0. The currency is
                            // appended to the Spanned that Html.fromHtml returns, so the view is
                            // given a plain String.
                            total.setText(Html.fromHtml(getString(R.string.order_price) +
                                    (Double.parseDouble(data.getString("delivery_cost")) + Double.parseDouble(data.getString("total"))))
                                    + getString(R.string.currency));
                            // A deliveryway of "0" shows the one_order text. Any other value, for
                            // example "1", shows multi_orders.
                            delivaryWay.setText(Html.fromHtml(getString(R.string.bdelivaryway) +
                                    (data.getString("deliveryway").equals("0") ? getString(R.string.one_order) : getString(R.string.multi_orders))));

                            // The restaurant id comes from parsing the cart's restaurant_id
                            // string. The address is the order-level restaurant_address, so every
                            // cart entry gets the same address, and total_items is passed as text.
                            detailedCartModels.add(new DetailedCartModel(Integer.parseInt(cart.getString("restaurant_id")),
                                    cart.getInt("id"), data.getString("restaurant_address"), cartModels,
                                    cart.getJSONObject("restaurant").getString("name" + lang), cart.getString("total_items")));

                        }

                        // The adapter is built once, after all carts are parsed. Its click
                        // listener does nothing, so tapping a cart has no effect on this screen.
                        DetailedCartAdapter adapter = new DetailedCartAdapter(OrderDetaile.this,
                                detailedCartModels, new DetailedCartAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(DetailedCartModel detailedCartModel) {

                            }
                        });
                        orderDtl.setAdapter(adapter);
                        orderDtl.setItemAnimator(new DefaultItemAnimator());
                        orderDtl.setLayoutManager(new LinearLayoutManager(OrderDetaile.this, LinearLayoutManager.VERTICAL, false));
                        orderDtl.setNestedScrollingEnabled(false);
                        orderDtl.setHasFixedSize(true);
                        adapter.notifyItemChanged(detailedCartModels.size());
                    }
                });

        received = findViewById(R.id.received);
        finished = findViewById(R.id.finished);
        canceled = findViewById(R.id.canceled);
        container = findViewById(R.id.container);
        loading = findViewById(R.id.loading);

        // An OrderStatus extra of 1 (0 when absent) puts the buttons in the received state:
        // received and cancel are disabled at half alpha and finished is fully active. Any other
        // value leaves the buttons as the layout defines them.
        if (getIntent().getIntExtra(ActivityHelper.OrderStatus, 0) == 1) {
            received.setEnabled(false);
            received.setAlpha(.5f);
            canceled.setEnabled(false);
            canceled.setAlpha(.5f);
            finished.setEnabled(true);
            finished.setAlpha(1f);
        }

        // Closing a cancel or finish dialog with back or outside it shows the details again.
        final DialogInterface.OnCancelListener showDetails = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                container.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        };

        canceled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details are hidden behind the spinner before the dialog opens. The no button,
                // closing the dialog with back or outside it, and both request outcomes show them
                // again.
                container.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);

                new AlertDialog.Builder(OrderDetaile.this)
                        .setMessage(R.string.sure_msg)
                        .setOnCancelListener(showDetails)
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                container.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel_order gets only the order id and the token.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://delivery-api.example/api/v1/cancel_order",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                ActivityHelper.ShowLog("Finish Status", response);
                                                // The details come back before the response is
                                                // parsed, so a JSONException still leaves them
                                                // visible.
                                                container.setVisibility(View.VISIBLE);
                                                loading.setVisibility(View.GONE);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    jsonObject = jsonObject.getJSONObject("data");
                                                    // Success is data.status == 1. It shows the message
                                                    // in the screen's language ("msg_en" or "msg") and
                                                    // closes the screen. Any other status keeps the
                                                    // screen open with the details showing.
                                                    if (jsonObject.getInt("status") == 1) {
                                                        ActivityHelper.ShowToast(OrderDetaile.this, jsonObject.getString("msg" + lang));
                                                        finished.setAlpha(.5f);
                                                        finished.setEnabled(false);
                                                        finish();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network or server error is only logged and the details
                                        // are shown again. The user sees no message.
                                        ActivityHelper.ShowLog("Finish Error", error.toString());
                                        container.setVisibility(View.VISIBLE);
                                        loading.setVisibility(View.GONE);
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("order_id", getIntent().getStringExtra(ActivityHelper.OrderId));
                                        map.put("api_token", new ActivityHelper(OrderDetaile.this).getInfo(ActivityHelper.ApiToken, ""));
                                        // only the keys are logged so the token stays out of the log
                                        Log.e("map", map.keySet().toString());
                                        return map;
                                    }
                                };
                                // Every confirmation goes to the app's one request queue.
                                App.queue(OrderDetaile.this).add(stringRequest);
                            }
                        })
                        .create().show();
            }
        });

        finished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // As with cancel, the details go behind the spinner before the confirmation dialog
                // opens.
                container.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);

                new AlertDialog.Builder(OrderDetaile.this)
                        .setMessage(R.string.sure_msg)
                        .setOnCancelListener(showDetails)
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                container.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing posts to order_status with status "2".
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://delivery-api.example/api/v1/order_status",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                ActivityHelper.ShowLog("Finish Status", response);
                                                container.setVisibility(View.VISIBLE);
                                                loading.setVisibility(View.GONE);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    jsonObject = jsonObject.getJSONObject("data");
                                                    if (jsonObject.getInt("status") == 1) {
                                                        ActivityHelper.ShowToast(OrderDetaile.this, jsonObject.getString("msg" + lang));
                                                        finished.setAlpha(.5f);
                                                        finished.setEnabled(false);
                                                        finish();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        ActivityHelper.ShowLog("Finish Error", error.toString());
                                        container.setVisibility(View.VISIBLE);
                                        loading.setVisibility(View.GONE);
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("order_id", getIntent().getStringExtra(ActivityHelper.OrderId));
                                        map.put("api_token", new ActivityHelper(OrderDetaile.this).getInfo(ActivityHelper.ApiToken, ""));
                                        map.put("status", "2");
                                        // The worker's position is taken from the Lat and Lang
                                        // intent extras and sent as latitude and longitude.
                                        map.put("latitude", getIntent().getStringExtra(ActivityHelper.Lat));
                                        map.put("longitude", getIntent().getStringExtra(ActivityHelper.Lang));
                                        return map;
                                    }
                                };
                                App.queue(OrderDetaile.this).add(stringRequest);
                            }
                        })

                        .create().show();
            }
        });
        received.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike cancel and finish, this dialog leaves the details visible and sets no
                // cancel listener. Its no button resets the same two views anyway.
                new AlertDialog.Builder(OrderDetaile.this)
                        .setMessage(R.string.sure_msg)
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                container.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://delivery-api.example/api/v1/order_status",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                ActivityHelper.ShowLog("Finish Status", response);
                                                container.setVisibility(View.VISIBLE);
                                                loading.setVisibility(View.GONE);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    jsonObject = jsonObject.getJSONObject("data");
                                                    // On success the screen stays open and the buttons
                                                    // take the same states as an OrderStatus of 1 at
                                                    // startup, so the worker can go on to finish the
                                                    // order.
                                                    if (jsonObject.getInt("status") == 1) {
                                                        ActivityHelper.ShowToast(OrderDetaile.this, jsonObject.getString("msg" + lang));
                                                        received.setAlpha(.5f);
                                                        received.setEnabled(false);
                                                        canceled.setAlpha(.5f);
                                                        canceled.setEnabled(false);
                                                        finished.setAlpha(1f);
                                                        finished.setEnabled(true);

                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        ActivityHelper.ShowLog("Finish Error", error.toString());
                                        container.setVisibility(View.VISIBLE);
                                        loading.setVisibility(View.GONE);
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("order_id", getIntent().getStringExtra(ActivityHelper.OrderId));
                                        map.put("api_token", new ActivityHelper(OrderDetaile.this).getInfo(ActivityHelper.ApiToken, ""));
                                        // Receiving posts status "1" and, unlike finishing, sends
                                        // no location.
                                        map.put("status", "1");
                                        return map;
                                    }
                                };
                                App.queue(OrderDetaile.this).add(stringRequest);
                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * Closes only this screen and returns to whatever started it.
     */
    public void back(View view) {
        finish();
    }
}
