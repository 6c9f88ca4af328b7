/*
 * Builds the settings and profile screen. It shows the current username, opens a profile dialog
 * from the header, renames the user, logs out, toggles per-game subscriptions and picks the app
 * language. onCreateView wires every widget and registers the fragment as both a user-changed and
 * a game-type listener, and dispose removes both registrations again. Renaming runs in steps that
 * share mProgressDialog: the confirm button shows a check dialog, usernameExistsValidationResult
 * hides it and calls setUsername, which shows a second one, and userChanged hides that and redraws
 * the name. If the application reports no static variables, the layout is returned unwired and
 * nothing is registered.
 */
package at.jalbelix.scbracket.navigation.fragments.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.activity.IGameTypeListener;
import at.jalbelix.scbracket.datamodel.UserProfile;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.name.ICheckUsernameExistsTaskListener;
import at.jalbelix.scbracket.navigation.MainActivity;
import at.jalbelix.scbracket.navigation.fragments.AbsTopLevelFragment;
import at.jalbelix.scbracket.signin.ESignInProvider;
import at.jalbelix.scbracket.signin.SignInSelectionActivity;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.user.IUserChangedListener;
import at.jalbelix.scbracket.user.User;
import at.jalbelix.scbracket.user.UserChangedEvent;
import at.jalbelix.scbracket.user.task.SetUsernameTask;
import at.jalbelix.scbracket.util.ELanguage;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.ProgressDialogUtil;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.Utility;
import at.jalbelix.scbracket.view.compoundview.dialogs.UserProfileDialog;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;

import org.json.JSONObject;

public class ProfileFragment extends AbsTopLevelFragment implements IUserChangedListener, ICheckUsernameExistsTaskListener,
        IGameTypeListener {
    private final static String TAG = "Home_Activity";
    /**
     * Root of the inflated layout. Every widget lookup goes through it, and getScrollView returns
     * null until onCreateView has set it.
     */
    private View view;
    private TextView tvUsername;
    private Button buttonChangeUsername;
    private Button buttonLogout;
    /**
     * Holds whichever progress dialog the rename flow showed last. Each later step hides it before
     * a new one replaces the reference, so an older dialog is never left without a handle.
     */
    private ProgressDialog mProgressDialog;
    private TextView tvVersionLabel;
    /**
     * Stays false until the language spinner delivers its first selection. The first
     * setSelectedLanguage call therefore gets false and every later call gets true.
     */
    private boolean languageInitialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_profile, container, false);

        // On this early return the view field is set but every widget field stays null and no
        // listener is registered. getScrollView still works, but refreshUserFields would fail on
        // the null tvUsername.
        if(!StarSenseApplication.getInstance().hasStaticVariables()){
            return view;
        }

        tvUsername = view.findViewById(R.id.tv_profile_username);
        tvUsername.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        // Must follow the tvUsername lookup above, since refreshUserFields writes into that field.
        refreshUserFields();

        view.findViewById(R.id.rlProfileHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is fetched for the username current at click time, and the callback
                // below turns the JSON reply into a dialog.
                StarSenseTaskManager.getInstance().startGetUserProfileTask(new AbsAPICallback() {
                    @Override
                    public void onResponse(JSONObject jsonResponse) {
                        // A null response, or one after the screen was left, shows no profile dialog.
                        if(jsonResponse == null || getActivity() == null){
                            return;
                        }

                        UserProfile userProfile = new UserProfile(jsonResponse);
                        UserProfileDialog userProfileDialog = new UserProfileDialog(getActivity(), userProfile);
                        userProfileDialog.show();
                    }
                }, User.getUsername());
            }
        });

        buttonChangeUsername = view.findViewById(R.id.buttonChangeUsername);
        buttonChangeUsername.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyRippleEffect(getActivity(),buttonChangeUsername, ERippleType.Button, EPosition.Back);
        Utility.applyKerning(buttonChangeUsername,Utility.KERNING_1);
        addChangeUsernameListener(buttonChangeUsername);

        buttonLogout = view.findViewById(R.id.profile_fragment_button_logout);
        buttonLogout.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(buttonLogout,Utility.KERNING_1);
        Utility.applyRippleEffect(getActivity(),buttonLogout, ERippleType.Button, EPosition.Back);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored login type is read before it is reset to Undefined, so the provider being
                // logged out is the previous one.
                int loginType = StarSenseApplication.getInstance().getLastLoginType();
                StarSenseApplication.getInstance().updateLastLoginType(ESignInProvider.Undefined.ordinal());
                // The stored int is used as an index into values(), so it must be a valid ordinal.
                // Undefined, or any provider other than Google and Facebook, reaches the default
                // branch and signs nothing out.
                switch (ESignInProvider.values()[loginType]) {
                    case Google:
                        Auth.GoogleSignInApi.revokeAccess(StarSenseApplication.getInstance().getGoogleApiClient());
                        break;
                    case Facebook:
                        LoginManager.getInstance().logOut();
                        break;
                    default:
                        break;
                }

                Intent intent = new Intent(getActivity(), SignInSelectionActivity.class);
                // The sign-in screen starts with CLEAR_TOP and NEW_TASK, and the host activity is
                // then finished, so Back cannot return to this signed-out screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // This registration is removed in dispose. Until then, every user change calls
        // userChanged.
        User.addUserChangedListener(this);

        tvVersionLabel = view.findViewById(R.id.profile_fragment_tv_versionLabel);
        tvVersionLabel.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        Utility.applyKerning(tvVersionLabel,Utility.KERNING_1);

        try {
            // versionName comes from the installed package info. If the package lookup throws, the
            // label keeps whatever text the layout gave it.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            tvVersionLabel.setText("STARSENSE v." + version + " ULTRALISK");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Subscriptions
        TextView cbNotificationsText= view.findViewById(R.id.tv_profile_cb_notifications_text);
        TextView cbNotificationsInfoText = view.findViewById(R.id.tv_profile_cb_notifications_info_text);
        cbNotificationsText.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        Utility.applyKerning(cbNotificationsText, Utility.KERNING_2);
        cbNotificationsInfoText.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        Utility.applyKerning(cbNotificationsInfoText, Utility.KERNING_0);

        //Starcraft2 Sub

        final RelativeLayout starcraft2Subscription = view.findViewById(R.id.rl_subscribeStarcraft2);
        final CheckBox cbStarcraft2 = view.findViewById(R.id.cb_subscribeStarcraft2);
        starcraft2Subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the whole row only flips the checkbox. The checked-change listener
                // below then saves the new state, so a row tap and a box tap take the same save
                // path.
                cbStarcraft2.setChecked(!cbStarcraft2.isChecked());
            }
        });
        cbStarcraft2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StarSenseApplication.getInstance().updateGameSubscription(EGameType.Starcraft2, isChecked);
            }
        });
        // This runs after the listener is attached. When the stored status differs from the
        // layout's initial state, the listener fires and writes that same status back; when they
        // match, nothing is written.
        cbStarcraft2.setChecked(StarSenseApplication.getInstance().getGameSubscriptionStatus(EGameType.Starcraft2));

        TextView starcraft2Info = view.findViewById(R.id.profileFragment_tv_starcraft2);
        starcraft2Info.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(starcraft2Info, Utility.KERNING_1);

        //Broodwar Sub
        final RelativeLayout broodwarSubscription = view.findViewById(R.id.rl_subscribeBroodwar);
        final CheckBox cbBroodwar = view.findViewById(R.id.cb_subscribeBroodwar);
        broodwarSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the Starcraft2 row: a row tap toggles the box, and the box's
                // listener saves the change.
                cbBroodwar.setChecked(!cbBroodwar.isChecked());
            }
        });
        cbBroodwar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StarSenseApplication.getInstance().updateGameSubscription(EGameType.Broodwar, isChecked);
            }
        });
        // As with Starcraft2, restoring the stored state may re-save the same value through the
        // listener.
        cbBroodwar.setChecked(StarSenseApplication.getInstance().getGameSubscriptionStatus(EGameType.Broodwar));

        TextView broodwarInfo = view.findViewById(R.id.profileFragment_tv_Broodwar);
        broodwarInfo.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(broodwarInfo,Utility.KERNING_1);

        // Makes gameModeChanged receive game-type changes until dispose removes this listener.
        StarSenseApplication.getInstance().registerGameTypeListener(this);

        ((MainActivity) requireActivity()).initTopBanner(view, getString(R.string.settings));

        // This runs last, so the spinner's initial selection callback fires only after every other
        // widget is wired.
        initLanguageChangeWidget();

        return view;
    }

    /**
     * Fills the language spinner from ELanguage.values(), styles both the closed view and the
     * dropdown rows, saves each selection, and then selects the stored language.
     */
    private void initLanguageChangeWidget() {
        final Spinner spinner = view.findViewById(R.id.spinner_language_change);
        // Both overrides style the TextView the base ArrayAdapter returns, showing each enum's
        // toString with bold typeface and kerning. This holds for recycled views too, because the
        // style is set on every call.
        ArrayAdapter arrayAdapter = new ArrayAdapter<ELanguage>(getActivity(), R.layout.spinner_item, ELanguage.values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                Utility.applyKerning(v, Utility.KERNING_1);
                v.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
                return v;

            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                Utility.applyKerning(v, Utility.KERNING_1);
                v.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
                return v;
            }
        };
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reading getSelectedItem gives the same enum as position i, since the adapter
                // holds values() in order.
                ELanguage selectedLanguage = (ELanguage) spinner.getSelectedItem();
                // The flag is passed before it is set. The call from the initial selection below
                // therefore carries false, and every user pick after it carries true.
                StarSenseApplication.getInstance().setSelectedLanguage(selectedLanguage, languageInitialized);
                languageInitialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Adapter positions equal enum ordinals because the adapter lists values() in declaration
        // order. For example, the language with ordinal 2 is selected at spinner position 2.
        spinner.setSelection(StarSenseApplication.getInstance().getSelectedLanguage().ordinal());
    }

    @Override
    public void userChanged(UserChangedEvent userChangedEvent) {
        // Hides the dialog shown by setUsername, then shows the updated name.
        ProgressDialogUtil.hideProgressDialog(mProgressDialog);
        // The name shown is re-read from User, so the label follows whatever value User now holds.
        refreshUserFields();
    }

    /**
     * Shows a progress dialog and runs the rename task. Only userChanged hides this dialog, and
     * usernameExistsValidationResult is the only caller in this class.
     */
    public void setUsername(String username) {
        mProgressDialog = ProgressDialogUtil.showProgressDialog(getActivity(), getString(R.string.progressDialog_SetUsername));
        SetUsernameTask task = new SetUsernameTask(username);
        task.execute();
    }

    private void addChangeUsernameListener(Button button) {
        // A new dialog and input field are built on every click, so no text carries over from an
        // earlier attempt.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
                alert.setTitle(getString(R.string.change_username));
                // The message matches the LengthFilter of 13 set on the input field below.
                alert.setMessage(getString(R.string.character_maximum_13));
                final EditText inputText = new EditText(getActivity());
                inputText.setSingleLine();
                FrameLayout container = new FrameLayout(getActivity());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // getDimension returns the resource size in pixels as a float, and the cast drops
                // the fraction.
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.alert_margin);
                layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.alert_margin);
                inputText.setLayoutParams(layoutParams);
                container.addView(inputText);
                inputText.setInputType(InputType.TYPE_CLASS_TEXT);
                inputText.setTextColor(ContextCompat.getColor(getContext(), R.color.starsense_color_black));
                // The hint shows the current username, so an empty field still displays it without
                // submitting it.
                inputText.setHint(User.getUsername());
                inputText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.starsense_color_white_gray));
                inputText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.starsense_color_silver));
                inputText.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.starsense_color_warning_red));
                inputText.setDrawingCacheBackgroundColor(ContextCompat.getColor(getContext(), R.color.starsense_color_win_gold));
                inputText.setHighlightColor(ContextCompat.getColor(getContext(), R.color.starsense_color_greenish_two));
                // Caps typed or pasted input at 13 characters, so longer text is cut to its first
                // 13.
                inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                alert.setView(container);

                alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = inputText.getText().toString();
                        // Empty input just closes the dialog with no check sent. A name of only
                        // spaces is not empty and goes on to the check.
                        if(value.isEmpty()){
                            return;
                        }
                        mProgressDialog = ProgressDialogUtil.showProgressDialog(getActivity(), getString(R.string.progressDialog_CheckUserNameAvailability));
                        // The fragment itself receives the answer through
                        // usernameExistsValidationResult, which first hides the dialog shown
                        // above.
                        StarSenseTaskManager.getInstance().startCheckUsernameExistsTask(ProfileFragment.this, inputText.getText().toString());
                    }
                });
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });

                // Button colours are set after show(), because AlertDialog creates its buttons
                // only when it is shown and getButton returns null before that.
                android.app.AlertDialog alertDialog = alert.create();
                alertDialog.show();
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.starsense_color_teal));
                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.starsense_color_teal));
            }
        });
    }

    /**
     * Result of the availability check started from the change-username dialog. The check dialog
     * is hidden first, because setUsername replaces mProgressDialog with a new one.
     */
    @Override
    public void usernameExistsValidationResult(String username, boolean exists) {
        ProgressDialogUtil.hideProgressDialog(mProgressDialog);
        // A name that is free goes straight on to setUsername. A taken name only shows a toast, so
        // the user must open the dialog again to retry.
        if (!exists) {
            setUsername(username);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "The selected username is already in use!", Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshUserFields() {
        // Kerning is applied again after each setText on the label.
        tvUsername.setText(User.getUsername());
        Utility.applyKerning(tvUsername, Utility.KERNING_1);
    }

    @Override
    public NestedScrollView getScrollView() {
        if (view == null) {
            return null;
        }
        // Looked up on each call rather than stored in a field.
        return view.findViewById(R.id.fragment_profile_scrollview);
    }

    /**
     * Unregisters both listeners added in onCreateView. After this, user and game-type changes no
     * longer reach this fragment.
     */
    public void dispose(){
        User.removeUserChangedListener(this);
        StarSenseApplication.getInstance().removeGameTypeListener(this);
    }

    @Override
    public void gameModeChanged(EGameType gameType) {
        ((MainActivity) getActivity()).initTopBanner(view, getString(R.string.settings));
        view.findViewById(R.id.top_navigation_banner_spinner).setVisibility(View.GONE);
        view.findViewById(R.id.top_navigation_banner_spinner_icon).setVisibility(View.GONE);
    }
}
