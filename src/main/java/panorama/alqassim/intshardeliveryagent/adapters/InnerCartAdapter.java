/*
 * Lists a cart's items, one row each with name, quantity, price and any additions.
 * onBindViewHolder fills the row with setData and then, through bind, attaches a click that hands
 * the CartModel to the adapter's listener.
 */
package panorama.alqassim.intshardeliveryagent.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import panorama.alqassim.intshardeliveryagent.R;
import panorama.alqassim.intshardeliveryagent.models.CartModel;

public class InnerCartAdapter extends RecyclerView.Adapter<InnerCartAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private List<CartModel> models;
    public interface OnItemClickListener {
        void onItemClick(CartModel cartModel);
    }
    private final OnItemClickListener listener;

    public InnerCartAdapter(Context context, List<CartModel> models,
                            OnItemClickListener listener) {
        this.context = context;
        this.models = models;
        this.listener = listener;
        if (context != null)
            inflater = LayoutInflater.from(context);

    }

    @Override
    public InnerCartAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates cartmodel with the parent's context; attachToRoot is false because RecyclerView
        // adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cartmodel, parent, false);
        return new InnerCartAdapter.MyViewHolder(itemView);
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
        private TextView itemName, quantity, price, additional;
        public MyViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            quantity = itemView.findViewById(R.id.quantity);
            price = itemView.findViewById(R.id.price);
            additional = itemView.findViewById(R.id.additional);
        }

        public void setData(CartModel currentobj, int position) {

            itemName.setText(currentobj.itemName);
            // Labels come from the row's own context, not the adapter's, so this works even when
            // the adapter was given a null context.
            quantity.setText(itemView.getContext().getString(R.string.quantity) + currentobj.quantity);
            price.setText(itemView.getContext().getString(R.string.price) + currentobj.itemPrice);
            StringBuilder additionalText = new StringBuilder();
            // An empty itemAdditions hides the view with GONE so it takes no space; a null list
            // throws here.
            additional.setVisibility(currentobj.itemAdditions.size() == 0 ? View.GONE : View.VISIBLE);
            // Each addition ends with a newline, the last one too: ["a", "b"] becomes "a\nb\n".
            for (String addition : currentobj.itemAdditions) {
                additionalText.append(addition);
                additionalText.append("\n");
            }
            additional.setText(additionalText.toString());
        }

        public void bind(final CartModel cartModel, final OnItemClickListener listener) {
            // The row's click listener is replaced on each bind, so a recycled row reports the
            // item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(cartModel);
                }
            });
        }
    }

}
