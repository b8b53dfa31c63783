/*
 * Describes a past order. Every field except id is final and set once here.
 */
package panorama.alqassim.intshardeliveryagent.models;

public class PreviousOrdersModels {
    public int id;
    public final String address , paymentMethod, delivaryCost , delivaryWay, totalPrice ,lat, lon;

    /**
     * Argument order puts totalPrice before delivaryWay, unlike the field order, so callers must
     * match this signature.
     */
    public PreviousOrdersModels(int id, String address, String paymentMethod, String delivaryCost, String totalPrice, String delivaryWay ,String lat , String lon) {
        this.id = id;
        this.address = address;
        this.paymentMethod = paymentMethod;
        this.delivaryCost = delivaryCost;
        this.delivaryWay = delivaryWay;
        this.totalPrice = totalPrice;
        this.lat = lat;
        this.lon = lon;
    }
}
