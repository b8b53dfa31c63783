/*
 * Builds every backend endpoint at class load by joining a path onto the shared API base.
 * PhotoDomain is a separate base for image paths.
 */
package panorama.alqassim.intshardeliveryagent.utils;

public class Urls {
    public static final String Domain = "https://backend.example/api/v1/";
    public static final String PhotoDomain = "https://backend.example/project/";
    public static final String Login = Domain+"login";
    public static final String Register = Domain+"register";
    public static final String Confirm = Domain+"confirm";
    public static final String ConfirmPass = Domain+"password";
    public static final String ForgetPass = Domain+"change_password";
    public static final String SignalToken = Domain+"register-token";
    public static final String Orders = Domain+"worker_orders";
    public static final String Profile = Domain+"profile";
    public static final String DelivaryReport = Domain+"delivery-report";
    /**
     * This path ends in a slash, and so does OrderDtls, so callers must append an id or other
     * segment to it.
     */
    public static final String LastOrders = Domain+"last_orders/";
    public static final String OrderDtls = Domain+"order/";
    public static final String WorkerLocation = Domain+"worker_location";
    public static final String FinishOrder = Domain+"order_status";
    public static final String CancelOrder = Domain+"cancel_order";
}
