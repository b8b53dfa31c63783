/*
 * Stand-in for the marshmallow permission helper library, which no registry here serves: what the
 * user answered to a permission request.
 */
package permission.auron.com.marshmallowpermissionhelper;

public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
