/*
 * Shows the dashboard's action panel and turns its taps into actions: the camera panel starts a
 * photo capture, the third panel asks the listener to restart tracking, and the action button asks
 * it to show page 0. onCreateView inflates the layout, but bindViews looks the views up through
 * the hosting activity once it exists. It then wires the clicks, hides the camera panel when
 * show_camera is off, and applies the stored title and theme. takePhoto needs setListener to have
 * been called first, because it reaches the tracking service through the listener's activity.
 * applyTheme and setTitleText can be called from outside and return early while the fragment is
 * detached.
 */
package app.altitude.map;

import app.gpx.io.AppPreferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.utils.AltimeterData;

import dialogs.NoticeDialogFragment;

import java.io.File;

public class DashboardFragment extends Fragment implements View.OnClickListener {
    
    private ImageView topImage;
    private ImageView middleImage;
    private ImageView bottomImage;
    public Uri photoUri;
    /**
     * Receives restartTracking and setCurrentPage calls and supplies the activity used for the
     * altitude check. Only setListener assigns it.
     */
    private DashboardFragment2 listener;

    private TextView titleText;
    private LinearLayout firstLayout;
    private LinearLayout cameraLayout;
    private LinearLayout thirdLayout;

    private Button actionButton;

    /**
     * Wraps a cache file in a content URI from the FileProvider registered under this authority,
     * so the camera app can write into the app's private cache folder.
     */
    private Uri createPhotoUri(File photoFile) {
        return FileProvider.getUriForFile(getContext(), "com.dranotia.altimeter.altimeterprovider", photoFile);
    }

    /**
     * Every view is found through getActivity(), so this works only once the fragment's inflated
     * layout is attached to the activity. onActivityCreated calls it at that point and swallows
     * any failure.
     */
    private void bindViews() {

        topImage = (ImageView) getActivity().findViewById(R.id.topLayout);
        middleImage = (ImageView) getActivity().findViewById(R.id.middleLayout);
        bottomImage = (ImageView) getActivity().findViewById(R.id.bottomLayout);

        firstLayout = (LinearLayout) getActivity().findViewById(R.id.firstLayout);
        firstLayout.setOnClickListener(this);

        cameraLayout = (LinearLayout) getActivity().findViewById(R.id.cameraLayout);
        cameraLayout.setOnClickListener(this);

        thirdLayout = (LinearLayout) getActivity().findViewById(R.id.thirdLayout);
        thirdLayout.setOnClickListener(this);

        titleText = (TextView) getActivity().findViewById(R.id.text);

        actionButton = (Button) getActivity().findViewById(R.id.actionButton);
        actionButton.setOnClickListener(this);

        // The camera panel stays visible unless show_camera has been stored as false.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_camera", true))
            cameraLayout.setVisibility(View.GONE);

        // A title already held by the shared AltimeterData instance is shown at once, so a title
        // set before this fragment bound its views is not lost.
        if (AltimeterData.getInstance().getTitle() != null)
            setTitleText(AltimeterData.getInstance().getTitle());

        applyTheme(AppPreferences.getTheme(getActivity()));
    }

    private void takePhoto() {
        if (getActivity() == null)
            return;

        // Without an altitude reading no photo is taken: a notice dialog tagged NoAltitudeDialog
        // is shown, and no file or preference is written.
        if(!((TabsActivity) listener.getActivity()).getTrackingService().isAltitudeAvailable()) {

            NoticeDialogFragment dialog = new NoticeDialogFragment();
            dialog.show(getActivity().getSupportFragmentManager(), "NoAltitudeDialog");

            return;
        }

        try {

            Uri fileUri;
            // From API 23 the image goes to the private cache folder and is shared through a
            // content URI. On older versions it goes to the public Pictures folder with a plain
            // file URI. Both checks use the same threshold, so the file and URI kinds match.
            File photoFile = Build.VERSION.SDK_INT >= 23 ? createImageFile() : createPublicImageFile();

            if (Build.VERSION.SDK_INT >= 23)
                fileUri = createPhotoUri(photoFile);
            else
                fileUri = createFileUri(photoFile);

            photoUri = fileUri;

            // commit() writes the file's path synchronously before the camera app starts. The
            // activity's result reads it back from photo_uri; the photoUri field does not survive
            // fragment recreation.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

            editor.putString("photo_uri", photoFile.getAbsolutePath());

            editor.commit();

            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // The intent is started from the activity, not the fragment, so the result with
            // request code 7 goes to the activity's onActivityResult rather than to this
            // fragment's.
            getActivity().startActivityForResult(photoIntent, 7);

        } catch (Exception e) {
            // Any failure from file creation through launching the camera ends here and only shows
            // the cannot_create_photo_file toast.
            e.printStackTrace();

            Toast.makeText(getActivity(), getString(R.string.cannot_create_photo_file), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null if the images folder under the cache dir is missing and cannot be created.
     */
    private File createImageFile() {
        File directory = new File(getActivity().getCacheDir(), "images");

        if (!directory.exists())
            if (!directory.mkdirs())
                return null;

        // Millisecond time keeps names apart between shots, so each capture gets a name of the
        // form <app_name>_img_<millis>.jpg.
        String timeStamp = "" + System.currentTimeMillis();

        // The leading separator in the child name still lands the file inside directory, because
        // File joins the child under the parent path.
        return new File(directory, File.separator + getString(R.string.app_name) + "_img_" + timeStamp + ".jpg");
    }

    private File createPublicImageFile() {
        // Uses the same naming scheme as createImageFile, but in the shared Pictures folder. It
        // also returns null if that folder cannot be made.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");

        if (!directory.exists())
            if (!directory.mkdirs())
                return null;

        String timeStamp = "" + System.currentTimeMillis();

        return new File(directory.getPath() + File.separator + getString(R.string.app_name) + "_img_" + timeStamp + ".jpg");
    }

    /**
     * Gives a plain file URI, which takePhoto uses only below API 23.
     */
    private Uri createFileUri(File photoFile) {
        return Uri.fromFile(photoFile);
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_dashboard_actions, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A binding failure, such as a view id missing from the layout, is printed and ignored,
        // leaving the fields after that point unset.
        try {
            bindViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(DashboardFragment2 listener) {
        this.listener = listener;
    }

    /**
     * Sets the three gradient backgrounds and the title color for the theme. BLACK, BLACK_OLD and
     * AMOLED share the dark drawables, LIGHT uses the classic ones, and any other mode changes
     * nothing. Exceptions, for example from views not yet bound, are printed and dropped.
     */
    public void applyTheme(AppPreferences.ThemeMode theme) {
        if (getActivity() == null)
            return;

        try {
            if (theme == AppPreferences.ThemeMode.BLACK) {

                topImage.setBackgroundResource(R.drawable.top_gradient);
                middleImage.setBackgroundResource(R.drawable.middle_gradient);
                bottomImage.setBackgroundResource(R.drawable.bottom_gradient);
                titleText.setTextColor(getResources().getColor(R.color.colorAltitudeText));

            } else if (theme == AppPreferences.ThemeMode.LIGHT) {

                topImage.setBackgroundResource(R.drawable.top_gradient_classic);
                middleImage.setBackgroundResource(R.drawable.middle_gradient_classic);
                bottomImage.setBackgroundResource(R.drawable.bottom_gradient_classic);
                titleText.setTextColor(getResources().getColor(R.color.colorSecondaryLight));

            } else if (theme == AppPreferences.ThemeMode.BLACK_OLD || theme == AppPreferences.ThemeMode.AMOLED) {

                topImage.setBackgroundResource(R.drawable.top_gradient);
                middleImage.setBackgroundResource(R.drawable.middle_gradient);
                bottomImage.setBackgroundResource(R.drawable.bottom_gradient);
                titleText.setTextColor(getResources().getColor(R.color.colorAltitudeText));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores a null text and any call made while the fragment is not attached, so callers may
     * push titles at any time.
     */
    public void setTitleText(String text) {
        if (!isAdded())
            return;

        if (getActivity() == null)
            return;

        if (text != null) {
            try {
                titleText.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The camera case runs takePhoto. The other two cases forward to the listener, which must
        // already be set when thirdLayout or actionButton is tapped.
        switch (view.getId()) {
            case R.id.cameraLayout:
                takePhoto();
                break;
            case R.id.thirdLayout:
                listener.restartTracking();
                break;
            case R.id.actionButton:
                listener.setCurrentPage(0);
                break;
        }
    }
}
