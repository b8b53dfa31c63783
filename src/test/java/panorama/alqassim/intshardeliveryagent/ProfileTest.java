/*
 * Drives the Profile screen and the screens it opens against the Backend HTTP server, checking the
 * loaded fields, edit and save, the balance dialog, the language switch, photo picking and upload,
 * and the previous-orders month filter. Each test logs in as a seeded agent by phone number and
 * opens screens through the shared base class. It then asserts both on views and on Backend's JSON
 * rows, read with Backend.find, so a save is proved to reach the server and not just the screen.
 * Checks that depend on a server reply go through waitFor conditions rather than asserting at
 * once.
 */
package panorama.alqassim.intshardeliveryagent;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.kbeanie.multipicker.api.Picker;

import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;

import java.io.File;
import java.nio.file.Files;

import standin.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppScreens {

    /**
     * Returns the screen only once the name field has text, which is taken as the sign that the
     * profile reply has been applied; asserting earlier would read empty fields.
     */
    private Profile profile() throws Exception {
        Profile profile = open(Profile.class);
        waitFor(() -> text(profile, R.id.user_name).length() > 0);
        return profile;
    }

    @Test
    public void profile_loads_edits_saves_and_shows_the_balance() throws Exception {
        // This phone number belongs to the agent row with id 1, which the later Backend.find
        // checks read back.
        logIn("0500000001");
        Profile profile = profile();
        assertEquals("Fahad Alharbi", text(profile, R.id.user_name));
        assertEquals("0500000001", text(profile, R.id.user_number));
        assertEquals("fahad@example.com", text(profile, R.id.user_mail));
        assertEquals("Hyundai Accent", text(profile, R.id.car_type));
        assertEquals("1023456789", text(profile, R.id.identity_number));
        assertEquals(4.5f, ((SimpleRatingBar) profile.findViewById(R.id.rate)).getRating(), 0);
        // Fields start read-only; edit enables them, and a successful save disables them again, as
        // the last assertion of this block checks.
        assertFalse(profile.findViewById(R.id.user_name).isEnabled());

        profile.findViewById(R.id.edit).performClick();
        assertTrue(profile.findViewById(R.id.user_name).isEnabled());
        type(profile, R.id.car_type, "Nissan Sunny");
        type(profile, R.id.identity_number, "1000000001");
        profile.findViewById(R.id.save).performClick();
        // Backend's profile reply carries this saved message only when at least one known field or
        // a logo was sent; otherwise its message is empty.
        waitForToast("Your profile is saved");
        // Backend.find compares values as text, so the int 1 matches an id whether the row stores
        // it as a number or a string.
        assertEquals("Nissan Sunny", Backend.find(backend.agents, "id", 1).getString("car_type"));
        assertEquals("1000000001", Backend.find(backend.agents, "id", 1).getString("identity_number"));
        assertFalse(profile.findViewById(R.id.car_type).isEnabled());

        profile.findViewById(R.id.coin_num).performClick();
        // The balance comes from the Balance field of the profile reply; android.R.id.message is
        // the view in which AlertDialog shows its message.
        assertEquals("Your balance: 350 SAR", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void an_agent_without_email_shows_an_empty_email() throws Exception {
        logIn("0500000002");
        // When the agent has no email, Backend's profile reply leaves the email key out, because
        // JSONObject.put with a null value removes the key, and the field must then show an empty
        // string.
        assertEquals("", text(profile(), R.id.user_mail));
    }

    @Test
    public void language_switches_to_arabic_screens_and_server_messages() throws Exception {
        logIn("0500000001");
        Profile profile = profile();
        profile.findViewById(R.id.language).performClick();
        // The toggle stores the choice in ActivityHelper's saved info and finishes the screen, so
        // the app restarts from Splash in the new language.
        assertEquals("ar", new ActivityHelper(app).getInfo(ActivityHelper.Language, ""));
        assertTrue(profile.isFinishing());
        Intent splash = started();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());

        // Opening Splash with the intent it was sent takes the logged-in path to PickOrder, whose
        // started intent is opened next.
        open(Splash.class, splash);
        PickOrder pickOrder = open(PickOrder.class, started());
        RecyclerView orders = pickOrder.findViewById(R.id.orders);
        View row = row(orders, 0);
        // Rows come from Backend's worker_orders reply, which lists only this agent's orders with
        // status below 2, so order 101 must be open and assigned to agent 1.
        assertEquals("طلب رقم 101", text(row, R.id.title));
        row.findViewById(R.id.have).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // This text is the Arabic msg of Backend's order_status reply, while the English one
        // travels in msg_en, so the toast proves that server messages follow the chosen language.
        waitForToast("تم تحديث الطلب");

        // Tapping again on a fresh Profile must set the language back to en, so the two taps make
        // a round trip.
        profile().findViewById(R.id.language).performClick();
        assertEquals("en", new ActivityHelper(app).getInfo(ActivityHelper.Language, ""));
    }

    @Test
    public void photo_asks_permission_picks_an_image_and_uploads_it_as_the_logo() throws Exception {
        logIn("0500000001");
        Profile profile = profile();
        profile.findViewById(R.id.user_photo).performClick();
        AlertDialog chooser = dialog();
        chooser.findViewById(R.id.camera).performClick();
        // The first camera tap without the permission must ask for CAMERA alone; this request's
        // code is reused for both simulated answers below.
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial while no rationale should be shown gets a toast pointing to Settings.
        assertEquals("Can't Open Camera without Your Permission From Settings", ShadowToast.getTextOfLatestToast());
        // Cleared so that the count below covers only the second denial.
        ShadowToast.reset();
        // With a rationale to show, the same denial is handled without any toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        chooser.findViewById(R.id.camera).performClick();
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, ShadowToast.shownToastCount());

        // Once these permissions are held, both chooser routes go on to start a picker instead of
        // asking again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooser.findViewById(R.id.camera).performClick();
        // Robolectric records activities started for a result instead of running them, so the
        // request code is what tells which picker was chosen.
        assertEquals(Picker.PICK_IMAGE_CAMERA, shadowOf(profile).getNextStartedActivityForResult().requestCode);
        chooser.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Picker.PICK_IMAGE_DEVICE, pick.requestCode);
        // A real PNG from the app's resources is copied to a file whose URI the gallery result
        // returns; the relative path assumes the tests run from the module directory.
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.copy(new File("src/main/res/drawable/defaultimg.png").toPath(), photo.toPath());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Waits until a file exists at the screen's outputPath and Picasso has put a loaded image
        // in the photo view.
        waitFor(() -> new File(profile.outputPath).exists() && shown(profile));

        profile.findViewById(R.id.edit).performClick();
        profile.findViewById(R.id.save).performClick();
        // Robolectric only records startService calls, so the upload service is built from the
        // recorded intent and its command is run by hand; without this the logo never reaches
        // Backend.
        Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Backend names a logo as logos/, the agent id, a dash, the number of stored photos plus
        // one, and .jpg, so with no photo stored yet, agent 1's first upload is logos/1-1.jpg.
        waitFor(() -> Backend.find(backend.agents, "id", 1).getString("logo").equals("logos/1-1.jpg"));
        waitForToast("Your profile is saved");
        // A new Profile must load the uploaded logo back from Backend, which serves stored photos
        // under paths starting with /project/.
        Profile reopened = profile();
        waitFor(() -> shown(reopened));
    }

    @Test
    public void a_camera_photo_arrives_after_the_screen_was_recreated() throws Exception {
        logIn("0500000001");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // An ActivityController is used because it offers recreate(), which builds a new instance
        // from the old one's saved state.
        ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class).setup();
        controller.get().findViewById(R.id.user_photo).performClick();
        dialog().findViewById(R.id.camera).performClick();
        // The path is read from the first instance before recreation, and the test writes the
        // photo there itself, where a camera app would.
        File taken = new File(controller.get().outputPath);
        // The directory may not exist yet, and Files.copy fails without it.
        taken.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/defaultimg.png").toPath(), taken.toPath());
        Profile profile = controller.recreate().get();
        waitFor(() -> text(profile, R.id.user_name).length() > 0);
        // Camera results arrive with null data here, so the new instance can find the photo only
        // at a path that outlived recreate().
        profile.onActivityResult(Picker.PICK_IMAGE_CAMERA, Activity.RESULT_OK, null);
        waitFor(() -> shown(profile));
    }

    /** Whether Picasso put a loaded image in the photo, rather than the placeholder. */
    private static boolean shown(Profile profile) {
        // Picasso wraps a loaded bitmap in its own PicassoDrawable class, which is not public, so
        // the class is recognised by its simple name.
        Drawable photo = ((ImageView) profile.findViewById(R.id.profile)).getDrawable();
        return photo != null && photo.getClass().getSimpleName().equals("PicassoDrawable");
    }

    /**
     * rows is the number of this agent's delivered orders (status 2) that Backend's
     * delivery-report returns before any month is chosen.
     */
    private PreviousOrders previousOrders(int rows) throws Exception {
        profile().findViewById(R.id.previous).performClick();
        PreviousOrders previous = open(PreviousOrders.class, started());
        // The adapter is only set once the report arrives, so waiting for it avoids reading a null
        // adapter.
        waitFor(() -> ((RecyclerView) previous.findViewById(R.id.previous)).getAdapter() != null);
        assertEquals(rows, ((RecyclerView) previous.findViewById(R.id.previous)).getAdapter().getItemCount());
        return previous;
    }

    private void pickMonth(PreviousOrders activity, int year, int month) {
        activity.findViewById(R.id.filter).performClick();
        // Lets the fragment shown by the filter tap commit, so the tag lookup below finds it.
        idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker_year)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.picker_month)).setValue(month);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void previous_orders_filter_by_month_and_delete_cancels_the_order() throws Exception {
        logIn("0500000001");
        PreviousOrders previous = previousOrders(3);
        RecyclerView list = previous.findViewById(R.id.previous);
        assertEquals("#90", text(row(list, 0), R.id.orderId));

        pickMonth(previous, 2026, 11);
        // Backend keeps an order for a month when its date's year and month match, so two of the
        // three delivered orders fall in November 2026.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("#91", text(row(list, 1), R.id.orderId));

        row(list, 0).findViewById(R.id.delete).performClick();
        // The row goes away at once, before any server answer; the cancel itself is checked next
        // by polling the order's status.
        assertEquals(1, list.getAdapter().getItemCount());
        // Backend's cancel_order sets status 3, which also keeps the order out of every later
        // report, since only status 2 is listed.
        waitFor(() -> Backend.find(backend.orders, "id", 90).getInt("status") == 3);

        // Backend matches the month as year, dash, optional zero, month, so 2026 and 9 give the
        // pattern 2026-0?9, which accepts either 2026-9 or 2026-09.
        pickMonth(previous, 2026, 9);
        waitFor(previous::isFinishing);
        // An empty report makes Backend answer status 0 with this message, and the screen closes
        // after showing it.
        assertEquals("No orders in this month", ShadowToast.getTextOfLatestToast());
    }
}
