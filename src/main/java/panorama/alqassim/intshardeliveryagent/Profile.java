/*
 * Shows and edits the delivery agent's profile. On creation it posts the stored API token to the
 * profile endpoint and fills the form, rating, balance and photo from the reply. The edit icon
 * unlocks the fields. Save sends the fields back to the same endpoint and, when a new photo was
 * picked, first starts a multipart upload of that file. A photo comes from a camera or gallery
 * picker behind a permission check, and outputPath carries the chosen file from the picker
 * callback to the save handler and across activity recreation.
 */
package panorama.alqassim.intshardeliveryagent;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import panorama.alqassim.intshardeliveryagent.models.PreviousOrdersModels;
import panorama.alqassim.intshardeliveryagent.service.MakeRequst;
import panorama.alqassim.intshardeliveryagent.utils.ActivityHelper;
import panorama.alqassim.intshardeliveryagent.utils.Urls;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class Profile extends ActivityManagePermission {

    private ImageView profile;
    private FrameLayout userPhoto;
    private ImageView cartBadge;
    private TextView coinNum;
    private EditText userName;
    private EditText userMail;
    private EditText userNumber;
    private EditText car_type;
    private EditText identityNumber;

    private Button language;
    private Button previous;
    private ImageView edit;
    private Button save;
    private ProgressBar progress;
    private SimpleRatingBar rate;
    /**
     * Kept so onActivityResult can close the chooser; it is null until the photo area is first
     * tapped.
     */
    AlertDialog dialog;
    LinearLayout camera,gallery;
    CameraImagePicker cameraImagePicker;
    ImagePicker imagePicker;
    ImagePickerCallback imagePickerCallback;
    /**
     * Path of the picked image or of the file the camera will write; empty means no new photo,
     * which is what lets save skip the upload.
     */
    String outputPath="";
    /**
     * "_en" for English and empty otherwise, so server messages are read from "msg_en" or "msg".
     */
    String lang ;
    List<PreviousOrdersModels>models;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.ChangeLang(Profile.this,new ActivityHelper(this).getInfo(ActivityHelper.Language,"en"));
        setContentView(R.layout.activity_profile);
        // Restores the camera output path, so a capture that finishes after recreation can still
        // be found.
        if (savedInstanceState != null) {
            outputPath = savedInstanceState.getString("outputPath", "");
        }
        if (new ActivityHelper(this).getInfo(ActivityHelper.Language,"en").equals("en")){
            lang="_en";
        }
        else {
            lang="";
        }

        identityNumber= findViewById(R.id.identity_number);
        rate= findViewById(R.id.rate);
        progress= findViewById(R.id.progress);
        edit= findViewById(R.id.edit);
        coinNum= findViewById(R.id.coin_num);
        userPhoto= findViewById(R.id.user_photo);
        profile= findViewById(R.id.profile);
        cartBadge= findViewById(R.id.cart_badge);
        car_type= findViewById(R.id.car_type);
        userName= findViewById(R.id.user_name);
        userMail= findViewById(R.id.user_mail);
        userNumber= findViewById(R.id.user_number);
        language= findViewById(R.id.language);
        previous= findViewById(R.id.previous);
        save= findViewById(R.id.save);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Profile.this,PreviousOrders.class));
            }
        });


        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the stored language: "en" becomes "ar", and any other value becomes
                // "en".
                if (new ActivityHelper(Profile.this).getInfo(ActivityHelper.Language,"en").equals("en")){
                    new ActivityHelper(Profile.this).addInfo(ActivityHelper.Language,"ar");
                }else {
                    new ActivityHelper(Profile.this).addInfo(ActivityHelper.Language,"en");

                }

                // Closes this screen and opens the splash screen with CLEAR_TOP and NEW_TASK, so
                // the interface is built again after the stored language changes.
                Profile.this.finish();
                startActivity(new Intent(Profile.this,Splash.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));



            }
        });


        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new chooser dialog is built on each tap; an AlertDialog inflates its content
                // view in show(), which is why the camera and gallery views are looked up after
                // it.
                dialog=new AlertDialog.Builder(Profile.this)
                        .setView(R.layout.dialog_chooser)
                        .create();
                dialog.show();


                camera=dialog.findViewById(R.id.camera);
                gallery=dialog.findViewById(R.id.gallery);

                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // With the permission granted, pickImage starts the camera and returns the
                        // path it will write, kept for rebuilding the picker later. Without it,
                        // the permission is requested and the user must tap again, since
                        // permissionGranted does nothing.
                        if (isPermissionGranted(Profile.this,Manifest.permission.CAMERA)){
                            cameraImagePicker=new CameraImagePicker(Profile.this);
                            cameraImagePicker.setImagePickerCallback(imagePickerCallback);
                            outputPath=cameraImagePicker.pickImage();
                        }
                        else {
                            final String [] type={Manifest.permission.CAMERA};
                            ShowPermission(type);
                        }
                    }
                });

                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Gallery checks both storage permissions together and requests the same
                        // pair when the check fails.
                        final String [] type={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        if (isPermissionsGranted(Profile.this,type)) {
                            imagePicker=new ImagePicker(Profile.this);
                            imagePicker.setImagePickerCallback(imagePickerCallback);
                            imagePicker.pickImage();
                        }
                        else {
                            ShowPermission(type);
                        }


                    }
                });




            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Enabled(true);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               progress.setVisibility(View.VISIBLE);
                save.setVisibility(View.GONE);
                // Uploads only when a photo was picked. UpdateProfile then runs whether the upload
                // started, failed to start or was skipped, so a photo change sends two separate
                // requests to the same endpoint.
                if (!outputPath.equals("")){  try {
                    UploadImage();
                } catch (FileNotFoundException | MalformedURLException e) {
                    // A failure to build the upload is only logged; the text fields are still
                    // saved below.
                    e.printStackTrace();
                }}
                UpdateProfile();
            }
        });

        // Assigned after the listeners above, which read this field only when tapped, by which
        // time it is set. The thumbnail path, not the original file, becomes the upload source and
        // is previewed at once; picker errors are ignored and leave outputPath as it was.
        imagePickerCallback=new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> list) {
                outputPath=list.get(0).getThumbnailPath();
                Picasso.with(Profile.this).load(new File(outputPath)).into(profile);
            }

            @Override
            public void onError(String message) {
            }
        };

        RequstProfile();

    }

    /**
     * Sends the five editable fields plus the token to the profile endpoint. On success it shows
     * the localized message, locks the form and hides the progress bar without checking status;
     * Enabled(false) also keeps save hidden until edit is tapped again.
     */
    private void UpdateProfile() {

        MakeRequst makeRequst=new MakeRequst(Profile.this);
        HashMap<String,String>map=new HashMap<>();
        map.put("name",userName.getText().toString());
        map.put("email",userMail.getText().toString());
        map.put("mobile",userNumber.getText().toString());
        map.put("car_type",car_type.getText().toString());
        map.put("identity_number",identityNumber.getText().toString());
        map.put("api_token",new ActivityHelper(this).getInfo(ActivityHelper.ApiToken,""));
        makeRequst.makeStringResponse(Urls.Profile, map, new MakeRequst.VolleyCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                JSONObject jsonObject=new JSONObject(response).getJSONObject("data");
                Toast.makeText(Profile.this, jsonObject.getString("msg"+lang), Toast.LENGTH_SHORT).show();
                Enabled(false);
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the file at outputPath as the "logo" part together with the token, with up to two
     * retries. The delegate hides progress and shows save again on completion or error. On
     * completion it reads the message the same way as other replies, as "msg" plus the language
     * suffix under "data".
     */
    private void UploadImage()
       throws FileNotFoundException,
            MalformedURLException {

        MultipartUploadRequest request = new MultipartUploadRequest(this, Urls.Profile)
                .setUtf8Charset();
        request.addFileToUpload(this.outputPath, "logo");
        request.addParameter("api_token",new ActivityHelper(this).getInfo(ActivityHelper.ApiToken,""));


        UploadNotificationConfig notificationConfig = new UploadNotificationConfig();
        notificationConfig.getCompleted().message = "Success";
        notificationConfig.getError().message = "retry";
        request.setNotificationConfig(notificationConfig)
                .setMaxRetries(2)
                .setDelegate(new UploadStatusDelegate() {
                    @Override
                    public void onProgress(Context context, UploadInfo uploadInfo) {

                    }

                    @Override
                    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception e) {
                        Log.e("upload error",e.getMessage());
                        progress.setVisibility(View.GONE);
                        save.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                        Log.i("upload response",serverResponse.getBodyAsString());
                        progress.setVisibility(View.GONE);
                        save.setVisibility(View.VISIBLE);

                        try{
                            JSONObject jsonObject=new JSONObject(serverResponse.getBodyAsString()).getJSONObject("data");
                            Toast.makeText(Profile.this, jsonObject.getString("msg"+lang), Toast.LENGTH_SHORT).show();
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onCancelled(Context context, UploadInfo uploadInfo) {

                    }
                }).startUpload();

    }


    /**
     * Locks or unlocks the five editable fields together and shows save only while they are
     * unlocked; a call with false is what ends editing after a successful update.
     */
    public void Enabled(boolean b) {

        userName.setEnabled(b);
        userMail.setEnabled(b);
        userNumber.setEnabled(b);
        car_type.setEnabled(b);
        save.setEnabled(b);
        identityNumber.setEnabled(b);
        save.setVisibility(b ? View.VISIBLE :View.GONE);

    }


    /**
     * Fetches with only the token; the form is filled only when status is 1, and any other status
     * leaves the fields as the layout set them.
     */
    public void RequstProfile(){
        MakeRequst makeRequst=new MakeRequst(Profile.this);
        HashMap<String,String>map=new HashMap<>();
        map.put("api_token",new ActivityHelper(this).getInfo(ActivityHelper.ApiToken,""));
         makeRequst.makeStringResponse(Urls.Profile, map, new MakeRequst.VolleyCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                if (jsonObject.getInt("status") == 1){
                    JSONObject user = jsonObject.getJSONObject("data");
                    userName.setText(user.getString("name"));
                    userNumber.setText(user.getString("mobile"));
                    // org.json returns the text "null" for a JSON null, which is shown here as an
                    // empty field.
                    userMail.setText(!user.getString("email").equals("null")?user.getString("email"):"");
                    car_type.setText(user.getString("car_type"));
                    // The rating arrives as a string and must be numeric text for
                    // Float.parseFloat.
                    rate.setRating(Float.parseFloat(user.getString("rate")));
                    identityNumber.setText(user.getString("identity_number"));
                    coinNum.setText(user.getString("Balance"));
                    // The logo value is appended to the photo domain; the default image shows
                    // while loading and when loading fails.
                    Picasso.with(Profile.this).load(Urls.PhotoDomain+user.getString("logo")).error(R.drawable.defaultimg).placeholder(R.drawable.defaultimg).into(profile);

                }

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chooser dialog is gone when the screen was recreated while the other app was open.
        if (requestCode == Picker.PICK_IMAGE_DEVICE) {
            if (dialog != null) dialog.dismiss();

            // Only a successful pick is handed to the picker; a cancelled gallery pick keeps any
            // earlier outputPath.
            if (resultCode == RESULT_OK) {

                // The picker is null when the activity was recreated while the gallery was open,
                // so a new one with the same callback is made.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(Profile.this);
                    imagePicker.setImagePickerCallback(imagePickerCallback);
                }
                imagePicker.submit(data);
                Log.i("Choosen",data.toString());
            }
        } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
            if (dialog != null) dialog.dismiss();

            if (resultCode == RESULT_OK) {
                // After recreation the camera picker is rebuilt, and reinitialize gives it the
                // saved path so it can find the captured file.
                if (cameraImagePicker == null) {
                    cameraImagePicker = new CameraImagePicker(Profile.this);
                    cameraImagePicker.reinitialize(outputPath);
                    cameraImagePicker.setImagePickerCallback(imagePickerCallback);
                }
                cameraImagePicker.submit(data);
                Log.i("Choosen",String.valueOf(data));
            } else {
                // no photo was taken, so there is nothing at outputPath to upload
                outputPath = "";
            }
        }



    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera picker is set up again from this path when its result arrives
        outState.putString("outputPath", outputPath);
    }

    /**
     * Requests the given permissions. A grant does nothing here, so the user taps camera or
     * gallery again. On a permanent refusal the first requested permission picks the message:
     * CAMERA gives the camera text, and anything else gives the gallery text.
     */
    private void ShowPermission(final String[] type) {
        askCompactPermissions(type, new PermissionResult() {
            @Override
            public void permissionGranted() {

            }

            @Override
            public void permissionForeverDenied() {
                // user has check Never ask again
                // you need to open setting manually if you really need it.


                if (type[0].equals(Manifest.permission.CAMERA)){
                    Toast.makeText(Profile.this, "Can't Open Camera without Your Permission From Settings", Toast.LENGTH_SHORT).show();

                }

                else {
                    Toast.makeText(Profile.this, "Can't Open Gallery without Your Permission From Settings", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void permissionDenied() {
                // user has denied the permission

            }
        });

    }


    /**
     * Shows the balance already on screen, not a fresh value, between the balance and currency
     * strings; the OK button has no listener, so it just closes the dialog.
     */
    public void showMoney(View view) {
        new AlertDialog.Builder(Profile.this)
                .setMessage(getString(R.string.balance)+coinNum.getText().toString()+getString(R.string.currency))
                .setPositiveButton(getString(R.string.ok),null).show();
    }
}
