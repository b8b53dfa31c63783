/*
 * Lists past orders with id, address, delivery way and costs, plus a delete icon per row. setData
 * fills the row and wires the delete icon, which removes the order from models at once and then
 * sends a cancel request through MakeRequst. The private CancelOrder posts a cancel to the same
 * endpoint through App.queue, sending the API token in place of the user id; its response and
 * error handlers are empty.
 */
package panorama.alqassim.intshardeliveryagent.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import panorama.alqassim.intshardeliveryagent.App;
import panorama.alqassim.intshardeliveryagent.R;
import panorama.alqassim.intshardeliveryagent.models.PreviousOrdersModels;
import panorama.alqassim.intshardeliveryagent.service.MakeRequst;
import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;

public class PrevOrdersAdapter extends RecyclerView.Adapter<PrevOrdersAdapter.MyViewHolder> {
    Context context;
    LayoutInflater inflater;
    List<PreviousOrdersModels> models;
    public interface OnItemClickListener {
        void onItemClick(PreviousOrdersModels model);
    }
    private final OnItemClickListener listener;

    public PrevOrdersAdapter(Context context, List<PreviousOrdersModels> models,
                             OnItemClickListener listener) {
        this.context = context;
        this.models = models;
        this.listener = listener;
        if (context != null)
            inflater = LayoutInflater.from(context);

    }

    @Override
    public PrevOrdersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.prev_orders_model, parent, false);
        return new PrevOrdersAdapter.MyViewHolder(itemView);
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

    /**
     * Builds a form POST with order_id and api_token; success and failure are both dropped, so the
     * caller gets no sign of the result.
     */
    private void CancelOrder(final PreviousOrdersModels currentobj) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://delivery.example/api/v1/cancel_order",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("order_id", String.valueOf(currentobj.id));
                params.put("api_token", new ActivityHelper(context).getInfo(ActivityHelper.ApiToken, ""));
                return params;
            }
        };
        App.queue(context).add(stringRequest);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView orderId, address, payment, delivaryWay, total, delivaryCost;
        private ImageView delete;
        PreviousOrdersModels model;
        int position;
        public MyViewHolder(View itemView) {
            super(itemView);
            delete = itemView.findViewById(R.id.delete);
            orderId = itemView.findViewById(R.id.orderId);
            address = itemView.findViewById(R.id.address);
            payment = itemView.findViewById(R.id.payment);
            delivaryWay = itemView.findViewById(R.id.delivaryWay);
            total = itemView.findViewById(R.id.total);
            delivaryCost = itemView.findViewById(R.id.delivary_cost);
        }

        public void setData(final PreviousOrdersModels currentobj, final int position) {
            this.model = currentobj;
            this.position = position;
            delivaryCost.setText(context.getString(R.string.delivary) + currentobj.delivaryCost);
            // The id follows "#", so id 42 shows as "#42"; the other fields are plain label plus
            // value, without Html.fromHtml.
            orderId.setText("#" + currentobj.id);
            address.setText(context.getString(R.string.prev_address) + currentobj.address);
            delivaryWay.setText(context.getString(R.string.delivaryway) + currentobj.delivaryWay);
            total.setText(context.getString(R.string.required_cost) + currentobj.totalPrice);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the bound position goes stale once earlier rows are removed
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        models.remove(adapterPosition);
                        notifyItemRemoved(adapterPosition);
                    }
                    // The cancel is sent even when the row had no adapter position, because it
                    // uses the order captured at this bind.
                    MakeRequst requst = new MakeRequst(context);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("order_id", "" + currentobj.id);
                    // This path sends user_id, read with "" as default, where CancelOrder sends
                    // api_token.
                    params.put("user_id", new ActivityHelper(context).getInfo(ActivityHelper.UserId, ""));
                    requst.makeStringResponse("https://delivery.example/api/v1/cancel_order", params,
                            new MakeRequst.VolleyCallback() {
                                @Override
                                public void onSuccess(String result) throws JSONException {

                                }
                            });
                }
            });

        }

        /**
         * Nothing is attached here, so tapping the row itself calls no listener; the listener
         * given to the constructor is only stored.
         */
        public void bind(final PreviousOrdersModels orderModel, final OnItemClickListener listener) {

        }
    }

}
