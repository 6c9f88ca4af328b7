/*
 * Inflates the group_view_spacer layout into itself, whichever constructor is used; GroupView adds
 * one below its stripes as the gap between group cards.
 */
package at.jalbelix.scbracket.view.compoundview.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import at.jalbelix.scbracket.R;

public class GroupViewSpacing extends LinearLayout {

    public GroupViewSpacing(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.group_view_spacer, this, true);
    }

    public GroupViewSpacing(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.group_view_spacer, this, true);
    }
}
