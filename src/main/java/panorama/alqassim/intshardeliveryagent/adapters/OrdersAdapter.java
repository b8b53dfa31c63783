/*
 * Shows the agent's current orders. Each row has order details, a details button and two status
 * buttons, "have" and "finish", whose states follow the order's buttonStatus. setData fills the
 * row and wires every button; each status button opens a yes/no dialog and, on yes, POSTs the new
 * status to order_status through App.queue. A confirmed "have" response moves the order to status
 * 1. A confirmed "finish" response sets status 2 and removes the order from models, the same list
 * the caller passed in. While a dialog or request is pending, the row's container is hidden and a
 * spinner shown.
 */
package panorama.alqassim.intshardeliveryagent.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import panorama.alqassim.intshardeliveryagent.App;
import panorama.alqassim.intshardeliveryagent.OrderDetaile;
import panorama.alqassim.intshardeliveryagent.R;
import panorama.alqassim.intshardeliveryagent.models.OrderModel;
import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.MyViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<OrderModel> models;
    public interface OnItemClickListener {
        void onItemClick(OrderModel orderModel);
    }
    private final OnItemClickListener listener;

    public OrdersAdapter(Context context,
                         List<OrderModel> models,
                         OnItemClickListener listener) {
        this.context = context;
        this.models = models;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public OrdersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_model, parent, false);
        return new OrdersAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.setData(models.get(position), position);
        holder.bind(models.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView  title, price, address, orderId;
        private LinearLayout container;
        private Button finish, have;
        private TextView delivary, total;
        private Button dtl;
        private ProgressBar loading;
        private TextView phone;
        /**
         * Suffix appended to "msg" to pick the response message key: "_en" gives "msg_en", ""
         * gives "msg".
         */
        String lang;
        /**
         * Index and order recorded at the last bind; the finish removal uses getAdapterPosition
         * instead of this index.
         */
        int position;
        OrderModel orderModel;
        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
            address = itemView.findViewById(R.id.address);
            orderId = itemView.findViewById(R.id.order_id);
            finish = itemView.findViewById(R.id.finish);
            have = itemView.findViewById(R.id.have);
            dtl = itemView.findViewById(R.id.dtl);
            loading = itemView.findViewById(R.id.loading);
            total = itemView.findViewById(R.id.total);
            delivary = itemView.findViewById(R.id.delivary);
            container = itemView.findViewById(R.id.container);
            // The stored language is read with "en" as default, so an unset language also picks
            // "_en"; any other value picks "".
            ActivityHelper activityHelper = new ActivityHelper(context);
            if (activityHelper.getInfo(ActivityHelper.Language, "en").equals("en"))
                lang = "_en";
            else
                lang = "";

        }
        /**
         * Every listener is created again on each bind, so the currentobj they capture is the
         * order this row now shows.
         */
        public void setData(final OrderModel currentobj, final int position) {
            this.position = position;
            this.orderModel = currentobj;
            // Each label is joined to its value before Html.fromHtml, so HTML in the label
            // resources renders as formatting.
            title.setText(Html.fromHtml(context.getString(R.string.order) + currentobj.orderId));
            address.setText(Html.fromHtml(context.getString(R.string.address)
                    + currentobj.address));
            orderId.setText(Html.fromHtml(context.getString(R.string.name) + currentobj.title));
            price.setText(Html.fromHtml(context.getString(R.string.total) +  currentobj.total));
            delivary.setText(Html.fromHtml(context.getString(R.string.cost) +  currentobj.delivary));
            // The shown sum is delivary plus total, both parsed as doubles: "5" and "20.5" give
            // 25.5. A non-numeric value in either throws NumberFormatException. The currency label
            // is appended after the parsed text.
            total.setText(Html.fromHtml(context.getString(R.string.order_price) +
                    (Double.parseDouble(currentobj.delivary) + Double.parseDouble(currentobj.total)))
                    + context.getString(R.string.currency));
            // Statuses 2 and 3 are folded to 2, so an order arriving with 3 shows the same buttons
            // as 2 and is stored back as 2; 1 is written back unchanged and any other value is
            // left as it is.
            if (currentobj.buttonStatus == 2 || currentobj.buttonStatus == 3) {
                currentobj.setButtonStatus(2);
            }

            else if (currentobj.buttonStatus == 1) {
                currentobj.setButtonStatus(1);
            }
            // Status 1 dims and disables "have" and enables "finish". Other statuses get the
            // layout's states back, so a recycled holder shows its own row's buttons.
            if (currentobj.getButtonStatus() == 1) {
                have.setAlpha(.5f);
                have.setEnabled(false);
                finish.setAlpha(1);
                finish.setEnabled(true);
            } else {
                have.setAlpha(1);
                have.setEnabled(true);
                finish.setAlpha(.5f);
                finish.setEnabled(false);
            }

            // The intent carries the order's and the user's coordinates, the order id, and
            // buttonStatus as read at tap time, so a status changed by a response in this row is
            // passed on.
            dtl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent orderDetial = new Intent(context, OrderDetaile.class)
                            .putExtra(ActivityHelper.Lat, currentobj.lat)
                            .putExtra(ActivityHelper.Lang, currentobj.lon)
                            .putExtra(ActivityHelper.USERLat, currentobj.ulat)
                            .putExtra(ActivityHelper.USERLang, currentobj.ulon)
                            .putExtra(ActivityHelper.OrderId, currentobj.orderId)
                            .putExtra(ActivityHelper.OrderStatus, currentobj.buttonStatus);
                    context.startActivity(orderDetial);
                }
            });
            // Closing the have or finish dialog with back or outside it shows the row again.
            final DialogInterface.OnCancelListener showRow = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    container.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
            };
            have.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row content is hidden and the spinner shown before the dialog opens. The
                    // "no" button, closing the dialog with back or outside it, and both request
                    // callbacks restore them.
                    container.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    AlertDialog.Builder alert =
                            new AlertDialog.Builder(context)
                                    .setMessage(R.string.sure_msg)
                                    .setOnCancelListener(showRow)
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            container.setVisibility(View.VISIBLE);
                                            loading.setVisibility(View.GONE);
                                            return;
                                        }
                                    })
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming "have" posts status "1" for this order;
                                            // the row stays hidden until the response or error
                                            // arrives.
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://delivery.example/api/v1/order_status",
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            // The row is shown again for every response before
                                                            // parsing, so a body that fails to parse still
                                                            // leaves the row visible with its buttons unchanged.
                                                            ActivityHelper.ShowLog("Finish Status", response);
                                                            container.setVisibility(View.VISIBLE);
                                                            loading.setVisibility(View.GONE);
                                                            try {
                                                                JSONObject object = new JSONObject(response).getJSONObject("data");
                                                                // The buttons and buttonStatus only change when
                                                                // data.status is 1. A missing "data", "status" or
                                                                // message field skips the rest, and the error is
                                                                // only printed.
                                                                if (object.getInt("status") == 1) {
                                                                    ActivityHelper.ShowToast(context, object.getString("msg" + lang));
                                                                    // These are the same button states setData gives
                                                                    // status 1, so the row looks the same after a later
                                                                    // rebind.
                                                                    have.setAlpha(.5f);
                                                                    have.setEnabled(false);
                                                                    finish.setAlpha(1);
                                                                    finish.setEnabled(true);
                                                                    // Writing the model field means the next bind and
                                                                    // the details intent both see status 1.
                                                                    currentobj.buttonStatus = 1;
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // A network or server error only logs and restores
                                                    // the row; buttons and buttonStatus keep their old
                                                    // values, so the agent can confirm again.
                                                    ActivityHelper.ShowLog("Finish Error", error.toString());
                                                    container.setVisibility(View.VISIBLE);
                                                    loading.setVisibility(View.GONE);
                                                }
                                            }) {
                                                @Override
                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                    Map<String, String> params = new HashMap<String, String>();
                                                    params.put("order_id", currentobj.orderId);
                                                    params.put("api_token", new ActivityHelper(context)
                                                            .getInfo(ActivityHelper.ApiToken, ""));
                                                    params.put("status", "1");
                                                    return params;
                                                }
                                            };
                                            // Every confirmation goes to the app's one request
                                            // queue.
                                            App.queue(context).add(stringRequest);
                                        }
                                    });
                    alert.create().show();
                }
            });
            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same sequence as "have": row hidden, spinner shown, then the same
                    // confirmation dialog with its own yes action.
                    container.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    AlertDialog.Builder alert =
                            new AlertDialog.Builder(context)
                                    .setMessage(R.string.sure_msg)
                                    .setOnCancelListener(showRow)
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            container.setVisibility(View.VISIBLE);
                                            loading.setVisibility(View.GONE);
                                            return;
                                        }
                                    })
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming "finish" posts status "2" together with
                                            // the order's coordinates.
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://delivery.example/api/v1/order_status",
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            ActivityHelper.ShowLog("Finish Status", response);
                                                            container.setVisibility(View.VISIBLE);
                                                            loading.setVisibility(View.GONE);
                                                            try {
                                                                JSONObject object = new JSONObject(response).getJSONObject("data");
                                                                // Only a data.status of 1 shows the message, dims
                                                                // "finish", sets the status to 2 and removes the row.
                                                                if (object.getInt("status") == 1) {
                                                                    ActivityHelper.ShowToast(context, object.getString("msg" + lang));
                                                                    finish.setAlpha(.5f);
                                                                    finish.setEnabled(false);
                                                                    currentobj.buttonStatus = 2;
                                                                    // the bound position goes stale once earlier rows are removed
                                                                    int adapterPosition = getAdapterPosition();
                                                                    if (adapterPosition != RecyclerView.NO_POSITION) {
                                                                        // models is the list given to the constructor, so
                                                                        // the caller's list loses the order too; finishing
                                                                        // row 2 of 5 leaves 4 rows, with former rows 3 to 5
                                                                        // moved to 2 to 4 and only the removed row animated
                                                                        // out.
                                                                        models.remove(adapterPosition);
                                                                        notifyItemRemoved(adapterPosition);
                                                                    }
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // As with "have", a failure only logs and restores
                                                    // the row; the order stays in the list with its
                                                    // buttons as before.
                                                    ActivityHelper.ShowLog("Finish Error", error.toString());
                                                    container.setVisibility(View.VISIBLE);
                                                    loading.setVisibility(View.GONE);
                                                }
                                            }) {
                                                @Override
                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                    Map<String, String> params = new HashMap<String, String>();
                                                    params.put("order_id", currentobj.orderId);
                                                    params.put("api_token", new ActivityHelper(context)
                                                            .getInfo(ActivityHelper.ApiToken, ""));
                                                    params.put("status", "2");
                                                    // The latitude and longitude sent are the order's
                                                    // lat and lon, the same values the details intent
                                                    // passes under ActivityHelper.Lat and Lang.
                                                    params.put("latitude", currentobj.lat);
                                                    params.put("longitude", currentobj.lon);
                                                    return params;
                                                }
                                            };
                                            App.queue(context).add(stringRequest);
                                        }
                                    });
                    alert.create().show();
                }
            });
        }

        /**
         * Tapping elsewhere in the row hands the order captured at this bind to the listener; a
         * null listener makes the tap throw.
         */
        public void bind(final OrderModel orderModel, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(orderModel);
                }
            });
        }
    }

}
