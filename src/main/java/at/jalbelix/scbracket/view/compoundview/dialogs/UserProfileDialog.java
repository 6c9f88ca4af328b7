/*
 * Shows a user's profile (name, title, accuracy, favourite players, achievements and progress) in
 * a dialog, and can share a screenshot of it. The constructor copies the UserProfile into the
 * inflated views and wires the close and share buttons. show() wraps the view in an AlertDialog,
 * which the close button later dismisses. Sharing runs in three steps: capture the window as a
 * bitmap, write it as a PNG under the external Screenshots directory, then offer it through a
 * FileProvider URI in a share chooser. If the write fails, nothing is shared.
 */
package at.jalbelix.scbracket.view.compoundview.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.datamodel.UserProfile;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.Utility;

import java.io.File;
import java.io.FileOutputStream;

public class UserProfileDialog extends RelativeLayout {

    private View view;
    private AlertDialog dialog;
    private UserProfile userProfile;
    private ImageView shareButton;

    private TextView tvUsername;
    private TextView tvTitle;
    private TextView tvFavoritePlayersTitle;
    private TextView tvFavoritePlayers;
    private TextView tvAccuracy;
    private TextView tvAchievementsTitle;
    private TextView tvAchievementsList;

    private ProgressBar progressBarAccuracy;
    private ProgressBar progressBarProgress;

    /**
     * This constructor inflates nothing and leaves userProfile null.
     */
    public UserProfileDialog(Context context) {
        super(context, null);
    }

    public UserProfileDialog(Context context, UserProfile userProfile) {
        super(context, null);

        this.userProfile = userProfile;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_user_profile, this, true);

        tvUsername = findViewById(R.id.tv_user_profile_username);
        tvTitle = findViewById(R.id.tv_user_profile_username_title);
        tvFavoritePlayersTitle = findViewById(R.id.tv_user_profile_favorite_player_list_title);
        tvFavoritePlayers = findViewById(R.id.tv_user_profile_favorite_player_list);
        tvAccuracy = findViewById(R.id.tv_user_profile_accuracy);
        tvAchievementsTitle = findViewById(R.id.tv_user_profile_achievements_title);
        tvAchievementsList = findViewById(R.id.tv_user_profile_achievements_list);

        progressBarAccuracy = findViewById(R.id.progressBar_user_profile_accuracy);
        progressBarProgress = findViewById(R.id.progressBar_user_profile_progress);

        tvUsername.setText(userProfile.getName());
        tvTitle.setText(userProfile.getTitle());
        tvFavoritePlayersTitle.setText(R.string.favorite_players);
        // The accuracy is printed as given and followed by a percent sign, e.g. 87.5 shows as
        // "87.5%".
        tvAccuracy.setText(getContext().getString(R.string.accuracy) + " " + userProfile.getAccuracy() + "%");

        String text = "";
        tvFavoritePlayers.setText("");
        // Each name is appended with its own newline to the text already shown; an empty list
        // leaves the text blank.
        for (Competitor comp : userProfile.getFavoritePlayers())
            tvFavoritePlayers.setText(tvFavoritePlayers.getText() + comp.getName() + "\n");

        tvAchievementsTitle.setText(R.string.achievements);
        // Achievements are joined one per line with a trailing newline; with none, the list shows
        // an empty string.
        for (String achievement : userProfile.getAchievements())
            text += achievement + "\n";
        tvAchievementsList.setText(text);

        tvTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        tvUsername.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        tvFavoritePlayersTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        tvAccuracy.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        tvFavoritePlayers.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        tvAchievementsTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        tvAchievementsList.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        tvUsername.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        Utility.applyKerning(tvUsername, Utility.KERNING_2);

        // Accuracy is scaled by 100 against a maximum of 10000, which keeps two decimal places of
        // the percentage; e.g. 87.536 becomes 8753 after the int cast truncates.
        int delta = (int)(userProfile.getAccuracy() * 100);
        progressBarAccuracy.setMax(10000);
        progressBarAccuracy.setProgress(delta);

        // The progress bar's range comes entirely from the profile, so its maximum and current
        // value are not clamped here.
        progressBarProgress.setMax(userProfile.getMaxProgressBarValue());
        progressBarProgress.setProgress(userProfile.getCurrentProgressBarValue());

        findViewById(R.id.dialog_user_profile_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog is assigned in show(), so this only works after the dialog has been
                // shown.
                dialog.dismiss();
            }
        });

        shareButton = view.findViewById(R.id.user_profile_dialog_button_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProfile();
            }
        });
        Utility.applyRippleEffect(getContext(), shareButton, ERippleType.Default, EPosition.Back);
    }

    private void shareProfile() {
        // The timestamp in the name keeps repeated shares from overwriting each other's files.
        String filename = "StarSense_Profile_" + userProfile.getName() + "_" + System.currentTimeMillis() + ".png";
        Bitmap screenShot = getScreenShot(view);
        File file = store(screenShot, filename);
        if (file != null)
            shareImage(file);
    }

    public void show(){
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setView(view);
        dialog = adb.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Computed once, when the class loads, from the public external storage root.
     */
    static final String dirPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
    private static Bitmap getScreenShot(View view) {
        // The window's root view is captured, so the image shows everything in that window, not
        // just this layout.
        View rootview = view.getRootView();
        rootview.setDrawingCacheEnabled(true);
        // The cache bitmap is copied before caching is turned off, because turning it off releases
        // the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(rootview.getDrawingCache());
        rootview.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private static File store(Bitmap bm, String name) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // This check runs again because mkdirs can fail; a missing directory means nothing is
        // stored or shared.
        if (!dir.exists())
            return null;

        File file = new File(dirPath, name);
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);

            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // a file that could not be written is not shared
            return null;
        }
        return file;
    }

    private void shareImage(File file){
        // FileProvider builds the content URI only if the file lies under a path configured for
        // this authority.
        Uri uri = FileProvider.getUriForFile(getContext(), "at.jalbelix.scbracket.provider", file);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, userProfile.getName());
        intent.putExtra(Intent.EXTRA_TEXT, userProfile.getShareText());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // This grants the receiving app read access to the content URI; setFlags replaces any
        // flags already set.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            // The chooser lets the user pick the target app, and the catch covers the case where
            // no app can be started.
            getContext().startActivity(Intent.createChooser(intent, "Share Screenshot"));
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(getContext(), "No App Available", Toast.LENGTH_SHORT).show();
        }
    }
}
