/*
 * Groups a restaurant's cart lines with the order's totals and delivery details.
 */
package panorama.alqassim.intshardeliveryagent.models;

import java.util.ArrayList;

public class DetailedCartModel {
   public int itemId ,resId , status , agentId;
    public String  restaurantAddress, itemName , lat , lon, totalPrice , getTotalPrice , delivaryWay ,kilos , minutes;
    public ArrayList<CartModel>cartModels;

    /**
     * Only six fields are set here; status, agentId, lat, lon, getTotalPrice, delivaryWay, kilos
     * and minutes stay 0 or null until assigned directly.
     */
    public DetailedCartModel(int resId, int itemId,String restaurantAddress,ArrayList<CartModel>cartModels, String itemName, String totalPrice) {

        this.resId = resId;
        this.itemId = itemId;
        this.cartModels = cartModels;
        this.restaurantAddress = restaurantAddress;
        this.itemName = itemName;
        this.totalPrice = totalPrice;
    }
}
