/*
 * Shows the share, camera, invert and back-arrow buttons plus the locality text, and routes their
 * clicks to the host TabsActivity or to the MainAltimeterFragment it is given. onCreateView only
 * inflates the layout. The views are found later, in onActivityCreated, through the activity,
 * which also restores the last address from AltimeterData and applies the saved theme. The camera
 * path checks that altitude is available, picks a new JPEG file under the public Pictures folder,
 * saves its URI and starts the system camera with that file as output.
 */
package com.rennenia.altimeter.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.dialogs.NoAltitudeDialog;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.utils.Settings;

import java.io.File;

/**
 * Action buttons and locality text under the altimeter. setMainAltimeterFragment must be called
 * before any click but share's, or the click handlers throw NullPointerException.
 */
public class AltimeterValuesFragment extends Fragment implements View.OnClickListener {

    /**
     * This code goes to the activity's startActivityForResult, so the result is delivered to the
     * activity, not to this fragment.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 7;
    /**
     * Set to the file URI just before each camera launch, and also stored under "photo_uri" in
     * default shared preferences.
     */
    public Uri photoUri;
    private LinearLayout shareBtn;
    private LinearLayout takePhotoBtn;
    private LinearLayout invertBtn;
    private MainAltimeterFragment mainAltimeterFragment;
    private ImageView shareImg;
    private ImageView takePhotoImg;

    private ImageView invertImg;
    private Button arrowLeftBtn;
    private TextView localityTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_values, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initWidgets searches the activity's whole view tree, so it runs once the activity
        // exists. Any failure is printed and ignored, which leaves the widgets after the failing
        // step null.
        try {
            initWidgets();
        } catch (Exception exc){
            exc.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.altitude_invert_btn:
                mainAltimeterFragment.switchTheme();
                break;
            case R.id.altitude_take_photo_btn:
                cameraAction();
                break;
            case R.id.altitude_share_btn:
                ((TabsActivity) getActivity()).sharePhoto(null);
                break;

            case R.id.arrow_left_btn:
                // Moves the bottom pager back to its first page, index 0.
                mainAltimeterFragment.changeBottomPage(0);
                break;

            default:
                break;
        }
    }

    public void setMainAltimeterFragment(MainAltimeterFragment mainAltimeterFragment) {
        this.mainAltimeterFragment = mainAltimeterFragment;
    }

    /**
     * BLACK and BLACK_OLD get the plain icons and LightTextColor, LIGHT gets the _dark icons and
     * DarkTextColor, and any other value changes nothing. Exceptions, such as views not found yet,
     * are printed and swallowed.
     */
    public void switchTheme(Settings.Theme theme) {

        if (getActivity() != null) {
            try {

                if (theme == Settings.Theme.BLACK) {

                    shareImg.setBackgroundResource(R.drawable.ic_share);
                    takePhotoImg.setBackgroundResource(R.drawable.ic_camera);
                    invertImg.setBackgroundResource(R.drawable.ic_invert);
                    localityTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                } else if (theme == Settings.Theme.LIGHT) {

                    shareImg.setBackgroundResource(R.drawable.ic_share_dark);
                    takePhotoImg.setBackgroundResource(R.drawable.ic_camera_dark);
                    invertImg.setBackgroundResource(R.drawable.ic_invert_dark);
                    localityTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                } else if (theme == Settings.Theme.BLACK_OLD) {
                    shareImg.setBackgroundResource(R.drawable.ic_share);
                    takePhotoImg.setBackgroundResource(R.drawable.ic_camera);
                    invertImg.setBackgroundResource(R.drawable.ic_invert);
                    localityTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
            } catch (Exception exc){
                exc.printStackTrace();
            }
        }
    }

    /**
     * Returns whatever the locality view shows, so initWidgets must already have run.
     */
    public String getLocation() {
        return localityTv.getText().toString();
    }

    /**
     * A null address or a detached fragment leaves the current text untouched.
     */
    public void updateAddress(String address) {
        if (isAdded() && getActivity() != null && address != null) {
            try {
                localityTv.setText(address);
            } catch (Exception exc){
                exc.printStackTrace();
            }
        }
    }

    private void initWidgets() {


        shareImg = (ImageView) getActivity().findViewById(R.id.share_img);
        takePhotoImg = (ImageView) getActivity().findViewById(R.id.camera_img);
        invertImg = (ImageView) getActivity().findViewById(R.id.invert_img);

        shareBtn = (LinearLayout) getActivity().findViewById(R.id.altitude_share_btn);
        shareBtn.setOnClickListener(this);

        takePhotoBtn = (LinearLayout) getActivity().findViewById(R.id.altitude_take_photo_btn);
        takePhotoBtn.setOnClickListener(this);

        invertBtn = (LinearLayout) getActivity().findViewById(R.id.altitude_invert_btn);
        invertBtn.setOnClickListener(this);

        localityTv = (TextView) getActivity().findViewById(R.id.locality_tv);

        arrowLeftBtn = (Button) getActivity().findViewById(R.id.arrow_left_btn);
        arrowLeftBtn.setOnClickListener(this);

        // Restores the address last kept in the AltimeterData singleton, so a recreated view shows
        // it at once.
        if (AltimeterData.getInstance().getDisplayedAddress() != null) {
            updateAddress(AltimeterData.getInstance().getDisplayedAddress());
        }

        switchTheme(Settings.getTheme(getActivity()));

    }

    private void cameraAction() {
        if (getActivity() != null) {
            // Altitude availability comes from the TabsActivity's update service, reached through
            // mainAltimeterFragment, so that fragment must be set. Without altitude,
            // NoAltitudeDialog is shown and no file is prepared.
            if (!((TabsActivity) mainAltimeterFragment.getActivity()).getUpdateService().isAltitudeAvailable()) {

                NoAltitudeDialog dialog = new NoAltitudeDialog();
                dialog.show(getActivity().getSupportFragmentManager(), "NoAltitudeDialog");
            } else {
                try {
                    Uri outputFileUri = getOutputMediaFileUri();

                    photoUri = outputFileUri;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs.edit();
                    // The URI is committed before the camera starts.
                    editor.putString("photo_uri", photoUri.toString());
                    editor.commit();

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // EXTRA_OUTPUT makes the camera app write the full image into the chosen file.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    getActivity().startActivityForResult(cameraIntent, TAKE_PHOTO_REQUEST_CODE);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.cannot_create_photo_folder), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    /**
     * Builds Pictures/<app_name>/<app_name>_img_<millis>.jpg in public external storage and
     * creates the folder if it is absent. With millis 1234, the name ends in _img_1234.jpg.
     * Returns null if the folder cannot be made. Only the folder is created here, not the file.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = System.currentTimeMillis() + "";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + getString(R.string.app_name) + "_img_"
                + timeStamp + ".jpg");

        return mediaFile;
    }

}
