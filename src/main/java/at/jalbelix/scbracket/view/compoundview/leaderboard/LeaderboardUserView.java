/*
 * Builds one leaderboard row from a LeaderboardUser. It fills rank, name, points and accuracy,
 * setting typefaces and kerning on each. It colours the name and rank background gold, silver or
 * bronze for rankings one to three.
 */
package at.jalbelix.scbracket.view.compoundview.leaderboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.navigation.fragments.season.LeaderboardUser;
import at.jalbelix.scbracket.util.Utility;

public class LeaderboardUserView extends RelativeLayout {

    private TextView tvRank;
    private TextView tvName;
    private TextView tvAccuracy;
    private TextView tvPoints;
    private LeaderboardUser user;

    /**
     * Leaves every field null, so getUser returns null and nothing is shown.
     */
    public LeaderboardUserView(Context context) { super(context); };

    public LeaderboardUserView(LeaderboardUser user, Context context) {
        this(user, context, null);
    }

    public LeaderboardUserView(LeaderboardUser user, Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.user = user;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_leaderboard_user_view, this, true);

        tvRank = findViewById(R.id.tv_leaderboard_rank);
        tvName = findViewById(R.id.tv_leaderboard_name);
        tvAccuracy = findViewById(R.id.tv_leaderboard_accuracy);
        tvPoints = findViewById(R.id.tv_leaderboard_points);

        tvRank.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Black));
        tvName.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        tvAccuracy.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        tvPoints.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));

        // The rank text comes from getPosition, while the medal colour below is chosen from
        // getRanking.
        tvRank.setText(String.valueOf(user.getPosition()));
        tvName.setText(user.getName());
        tvPoints.setText(String.valueOf(user.getPoints()));
        // The int cast drops the fraction, so an accuracy of 87.9 shows as "87%".
        tvAccuracy.setText(String.valueOf((int)user.getAccuracy()) + "%");

        Utility.applyKerning(tvRank, Utility.KERNING_1);
        Utility.applyKerning(tvName, Utility.KERNING_1);
        Utility.applyKerning(tvAccuracy, Utility.KERNING_1);
        Utility.applyKerning(tvPoints, Utility.KERNING_1);

        // Rankings other than 1, 2 or 3 keep the colours set in the layout.
        if(user.getRanking() == 1L) {
            int color = ContextCompat.getColor(getContext(),R.color.starsense_color_win_gold);
            tvName.setTextColor(color);
            tvRank.setBackgroundColor(color);
        } else if(user.getRanking() == 2L) {
            int color = ContextCompat.getColor(getContext(),R.color.starsense_color_silver);
            tvName.setTextColor(color);
            tvRank.setBackgroundColor(color);
        } else if(user.getRanking() == 3L) {
            int color = ContextCompat.getColor(getContext(),R.color.starsense_color_bronze);
            tvName.setTextColor(color);
            tvRank.setBackgroundColor(color);
        }
    }

    public LeaderboardUser getUser() {
        return user;
    }
}
