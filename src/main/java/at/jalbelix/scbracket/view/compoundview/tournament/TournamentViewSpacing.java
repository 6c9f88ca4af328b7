/*
 * Linear layout that inflates the tournament_view_spacer layout into itself, built the same way
 * whether created in code or from XML attributes.
 */
package at.jalbelix.scbracket.view.compoundview.tournament;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import at.jalbelix.scbracket.R;

public class TournamentViewSpacing extends LinearLayout {

    public TournamentViewSpacing(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout places the spacer content inside it without a separate addView.
        inflater.inflate(R.layout.tournament_view_spacer, this, true);

    }

    public TournamentViewSpacing(Context context, AttributeSet attrs) {
        // XML attributes are passed to the parent; inflation is the same as above.
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tournament_view_spacer, this, true);

    }
}
