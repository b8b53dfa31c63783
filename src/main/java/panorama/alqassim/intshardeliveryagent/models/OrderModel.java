/*
 * Describes one order offered to the delivery agent: contact details, the ids and totals as
 * strings, two latitude and longitude pairs, and a button state.
 */
package panorama.alqassim.intshardeliveryagent.models;

public class OrderModel {
    /**
     * All values, coordinates included, are kept as strings, so callers must parse them before
     * doing any arithmetic.
     */
    public String title, address, phone , orderId , lat , lon , ulat  , ulon , total , delivary ;
    public int buttonStatus ;

    /**
     * The field is also public, so a write through either path is seen by both.
     */
    public int getButtonStatus() {
        return buttonStatus;
    }

    public void setButtonStatus(int buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public OrderModel(String title, String address, String phone, String orderId, String lat, String lon, String ulat, String ulon, String total, String delivary ,int buttonStatus) {
        this.title = title;
        this.address = address;
        this.phone = phone;
        this.orderId = orderId;
        this.lat = lat;
        this.lon = lon;
        this.ulat = ulat;
        this.ulon = ulon;
        this.total = total;
        this.delivary = delivary;
        this.buttonStatus = buttonStatus;
    }
}
