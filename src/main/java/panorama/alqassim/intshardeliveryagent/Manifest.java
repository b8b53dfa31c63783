/*
 * Holds the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package panorama.alqassim.intshardeliveryagent;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "panorama.alqassim.intshardeliveryagent.permission.C2D_MESSAGE";
    }
}
