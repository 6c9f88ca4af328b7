/*
 * Shows a tournament's player count, prize pool, format table and stream buttons, read from the
 * tournament cached in the application under the id passed in the arguments. The layout is
 * inflated once, and every onResume rebuilds its contents through
 * refreshTournamentOverviewInformation, so data cached since the last visit shows up on return.
 * Tournaments with live picking get a live and a not-live button, and updateLiveButtonState shows
 * one of them depending on whether the state is ONGOING; other tournaments get a single default
 * stream button. Every stream button calls openStream, which opens the stream URL in another app,
 * or shows a toast when the URL is missing or invalid.
 */
package at.jalbelix.scbracket.tournament.overview.navigation.fragments.overview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EState;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentOverviewFragment extends Fragment {
    /**
     * Read in onCreateView; the Tournament itself is looked up again in the application cache on
     * every refresh and click rather than kept here.
     */
    private long idTournament;
    /**
     * Root layout from onCreateView; the refresh and updateLiveButtonState read it, so neither can
     * run before creation.
     */
    private View view;

    public static TournamentOverviewFragment newInstance(long idTournament) {

        TournamentOverviewFragment fragment = new TournamentOverviewFragment();
        Bundle args = new Bundle();
        args.putLong("idTournament", idTournament);
        fragment.setArguments(args);
        return fragment;
    }

    public TournamentOverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_overview_tournament, container, false);

        this.idTournament = this.getArguments().getLong("idTournament", -1);

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every return to the fragment, not only the first display, so the refresh has to
        // be repeatable.
        refreshTournamentOverviewInformation(view);
    }

    /**
     * Fills the texts and the format table from the tournament's JSON data, then sets up the
     * stream buttons. The button part runs even when the JSON part fails.
     */
    private void refreshTournamentOverviewInformation(View view) {
        Tournament tournament = StarSenseApplication.getInstance().getTournament(idTournament);
        // A tournament that is no longer cached leaves the overview as it is.
        if (tournament == null)
            return;

        JSONObject data = tournament.getData();

        try {
            // Read player count, prize pool and format
            String players = data.getString("players");
            String prizePool = data.getString("prizePool");
            JSONArray format = data.getJSONArray("format");

            TableLayout tableLayout = view.findViewById(R.id.fragment_overview_tournament_format_table);
            // Cleared first because this runs on every onResume; without it, each resume would
            // append another copy of the rows.
            tableLayout.removeAllViews();

            for(int i = 0; i < format.length(); i++) {
                // Each format entry is a "key:value" string split at colons, so "Best of:3" gives
                // a key cell "Best of" and a value cell "3".
                String[] keyValue = format.get(i).toString().split(":");

                // Key
                TextView key = new TextView(getActivity());
                key.setText(keyValue[0]);
                key.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));
                key.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                // getDimension returns pixels, hence COMPLEX_UNIT_PX, and the cast drops any
                // fractional part.
                key.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.starsense_font_size_3));
                // Only the key cell gets right and bottom padding, which spaces the two columns
                // apart and the rows from each other.
                key.setPadding(0, 0, (int) getResources().getDimension(R.dimen.format_table_spacing_right), (int) getResources().getDimension(R.dimen.format_table_spacing_bottom));

                // Value
                TextView value = new TextView(getActivity());
                value.setText(keyValue[1]);
                value.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));
                value.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                value.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.starsense_font_size_3));

                TableRow tr = new TableRow(getActivity());
                tr.addView(key);
                tr.addView(value);

                tableLayout.addView(tr);
            }

            TextView tvPlayerTitle = view.findViewById(R.id.fragment_overview_tournament_tv_player_title);
            TextView tvPlayer = view.findViewById(R.id.fragment_overview_tournament_tv_player_count);
            TextView tvFormatTitle = view.findViewById(R.id.fragment_overview_tournament_tv_format_title);
            TextView tvPrizePoolTitle = view.findViewById(R.id.fragment_overview_tournament_tv_prizepool_title);
            TextView tvPrizePool = view.findViewById(R.id.fragment_overview_tournament_tv_prizepool_amount);
            TextView tvLiveTitle = view.findViewById(R.id.fragment_overview_tournament_tv_live_title);
            TextView tvLiveDescription = view.findViewById(R.id.fragment_overview_tournament_tv_live_description);



            tvPlayer.setText(players);
            tvPrizePool.setText(prizePool);

            // Set font
            tvPlayerTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
            tvFormatTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
            tvPrizePoolTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
            tvLiveTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));

            // Set kerning
            Utility.applyKerning(tvPlayerTitle, Utility.KERNING_1);
            Utility.applyKerning(tvFormatTitle, Utility.KERNING_1);
            Utility.applyKerning(tvPrizePoolTitle, Utility.KERNING_1);
            Utility.applyKerning(tvLiveTitle, Utility.KERNING_1);

            // Set regular font
            tvPlayer.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));
            tvLiveDescription.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));
            tvPrizePool.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));

        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Live-picking tournaments show the live container with two buttons. Otherwise the
        // container is hidden and only the default stream button is wired.
        if (tournament.isLivePicking()) {
            view.findViewById(R.id.fragment_overview_tournament_container_live).setVisibility(View.VISIBLE);

            Button btnLive = view.findViewById(R.id.fragment_overview_tournament_button_live);
            btnLive.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));


            // Set Kerning
            Utility.applyKerning(btnLive, Utility.KERNING_2);

            // APPLY RIPPLE EFFECT
            Utility.applyRippleEffect(getContext(), btnLive, ERippleType.Button, EPosition.Back);

            // Setting the listener on every refresh replaces the previous one rather than adding
            // another.
            btnLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStream();
                }
            });

            Button btnNotLive = view.findViewById(R.id.fragment_overview_tournament_button_not_live);
            btnNotLive.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));


            // Set Kerning
            Utility.applyKerning(btnNotLive, Utility.KERNING_2);

            // APPLY RIPPLE EFFECT
            Utility.applyRippleEffect(getContext(), btnNotLive, ERippleType.Button, EPosition.Back);

            btnNotLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStream();
                }
            });

            // Called after both buttons are set up, so exactly one of them ends up visible for the
            // current state.
            updateLiveButtonState();
        } else {
            view.findViewById(R.id.fragment_overview_tournament_container_live).setVisibility(View.GONE);

            Button btn = view.findViewById(R.id.fragment_overview_tournament_button_go_to_default_stream);
            btn.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));

            // Set Kerning
            Utility.applyKerning(btn, Utility.KERNING_2);

            // APPLY RIPPLE EFFECT
            Utility.applyRippleEffect(getContext(), btn, ERippleType.Button, EPosition.Back);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStream();
                }
            });
        }

    }

    /**
     * The URL is read from the cache at tap time, so a stream URL that changed after the last
     * refresh is the one opened.
     */
    private void openStream() {
        String url = StarSenseApplication.getInstance().getTournament(idTournament).getStreamURL();
        if( url == null || !URLUtil.isValidUrl(url)){
            Toast.makeText(getContext(), getString(R.string.info_no_valid_stream_url), Toast.LENGTH_LONG).show();
        } else {
            // ACTION_VIEW lets the system choose an app that handles the URL, such as a browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }


    /**
     * Can be called on its own to refresh the two live buttons, and returns without change when
     * the tournament is not cached. ONGOING shows the live button and hides the not-live one; any
     * other state does the opposite.
     */
    public void updateLiveButtonState() {

        if( StarSenseApplication.getInstance().getTournament(this.idTournament) == null)
            return ;

        EState tournamentState = StarSenseApplication.getInstance().getTournament(this.idTournament).getTournamentState();

        view.findViewById(R.id.fragment_overview_tournament_button_live).setVisibility(tournamentState == EState.ONGOING? View.VISIBLE: View.GONE);
        view.findViewById(R.id.fragment_overview_tournament_button_not_live).setVisibility(tournamentState == EState.ONGOING? View.GONE: View.VISIBLE);
    }
}
