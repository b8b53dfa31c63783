/*
 * Shows one card per DetailedCartModel, each with a nested list of that entry's cart items.
 * onBindViewHolder fills the card through setData and then attaches the card's click through bind.
 * setData builds a fresh InnerCartAdapter over the matching CartModels every time a card is bound.
 * The holders write into the adapter-level cartModels field, so it holds the list from the most
 * recent bind.
 */
package panorama.alqassim.intshardeliveryagent.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import panorama.alqassim.intshardeliveryagent.R;
import panorama.alqassim.intshardeliveryagent.models.CartModel;
import panorama.alqassim.intshardeliveryagent.models.DetailedCartModel;

public class DetailedCartAdapter extends RecyclerView.Adapter<DetailedCartAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private List<DetailedCartModel> models;
    /**
     * Replaced by every holder in its constructor and in setData; setData hands it to the new
     * inner adapter right after filling it.
     */
    private List<CartModel> cartModels;
    public interface OnItemClickListener {
        void onItemClick(DetailedCartModel model);
    }
    private final OnItemClickListener listener;

    public DetailedCartAdapter(Context context, List<DetailedCartModel> models,
                               OnItemClickListener listener) {
        this.context = context;
        this.models = models;
        this.listener = listener;
        if (context != null)
            inflater = LayoutInflater.from(context);

    }

    @Override
    public DetailedCartAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates model_cart with the parent's context and attachToRoot false, so the
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.model_cart, parent, false);
        return new DetailedCartAdapter.MyViewHolder(itemView);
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
        private TextView title, restaurantAddress, total;
        private CardView card;
        private RecyclerView innercartitems;
        int position;
        float totalValue;
        DetailedCartModel detailedCartModel;
        public MyViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            title = itemView.findViewById(R.id.restaurant);
            restaurantAddress = itemView.findViewById(R.id.restaurantAddress);
            innercartitems = itemView.findViewById(R.id.innercartitems);
            total = itemView.findViewById(R.id.total);
            // With nested scrolling off, the inner list moves with the outer one instead of
            // scrolling on its own; fixed size tells RecyclerView that item changes won't resize
            // the inner list.
            innercartitems.setNestedScrollingEnabled(false);
            innercartitems.setHasFixedSize(true);
            // setData gives each bind a list of its own, which its inner adapter keeps.
            cartModels = new ArrayList<>();
        }

        public void setData(DetailedCartModel currentobj, int position) {
            this.position = position;
            this.detailedCartModel = currentobj;
            // A totalPrice that is not a number throws NumberFormatException here, before any view
            // is filled; "12" is shown as 12.0 because the float is appended to the label.
            totalValue = Float.parseFloat(currentobj.totalPrice);

            cartModels = new ArrayList<>();
            // Only items whose cartId equals this entry's itemId (compared with ==) reach the
            // inner list; with itemId 7 and items of cartId 7, 7 and 9, the inner list shows two
            // rows.
            for (CartModel cartModel : currentobj.cartModels) {
                if (cartModel.cartId == currentobj.itemId)
                    cartModels.add(cartModel);
            }

            // Label and value are joined before Html.fromHtml, so HTML tags in the label resource
            // or in the value render as formatting.
            title.setText(Html.fromHtml(context.getString(R.string.restaurant) + currentobj.itemName));
            restaurantAddress.setText(Html.fromHtml(context.getString(R.string.restaurant_address)
                    + currentobj.restaurantAddress));
            total.setText(context.getString(R.string.required_cost) + totalValue);

            // The inner adapter's click listener does nothing, so tapping an inner item has no
            // effect; taps on the card go through bind.
            InnerCartAdapter innerCartAdapter = new InnerCartAdapter(context,
                    cartModels, new InnerCartAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CartModel cartModel) {
                }
            });
            innercartitems.setAdapter(innerCartAdapter);
            innercartitems.setItemAnimator(new DefaultItemAnimator());
            // A new adapter and layout manager are set on every bind, so a recycled card keeps
            // nothing of the previous entry's inner list.
            innercartitems.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                    false));
            innerCartAdapter.notifyItemChanged(currentobj.cartModels.size());
        }

        public void bind(final DetailedCartModel currentobj, final OnItemClickListener listener) {
            // The listener gets the model captured at this bind; a null listener given to the
            // adapter makes the click throw.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(currentobj);
                }
            });
        }
    }

}
