/*
 * Holds one item line of a cart: its item, cart and restaurant ids, name, quantity, price and
 * chosen additions. The constructor takes resId first, so its argument order differs from the
 * field order.
 */
package panorama.alqassim.intshardeliveryagent.models;

import java.util.ArrayList;

public class CartModel {
    public int itemId ,cartItemId,resId,itemPrice,cartId ,quantity;
    public String itemName;
    public ArrayList<String>itemAdditions;

    public CartModel(int resId, int itemId,int cartId,int cartItemId, String itemName, ArrayList<String>itemAdditions, int quantity, int itemPrice) {

        this.resId = resId;
        this.itemId = itemId;
        this.cartId = cartId;
        this.cartItemId = cartItemId;
        this.itemName = itemName;
        this.quantity = quantity;
        this.itemPrice = itemPrice;
        // Keeps the passed list itself, so later changes to that list show here too.
        this.itemAdditions = itemAdditions;
    }
}
