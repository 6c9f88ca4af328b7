/*
 * Renders PickCompetitorListEntry rows as centred text views and styles each row according to
 * whether its competitor is the tournament's current pick. The pick state is read from the entry
 * on every getView call, so calling notifyDataSetChanged after a new pick is enough to restyle the
 * list.
 */
package at.jalbelix.scbracket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.layout.ETypeFace;

import java.util.List;

public class PickCompetitorArrayAdapter extends ArrayAdapter<PickCompetitorListEntry> {
    private Context mContext;
    private int id;
    /**
     * The same list that is passed to the superclass, kept so that getView can read entries by
     * position.
     */
    private List<PickCompetitorListEntry> items;

    public PickCompetitorArrayAdapter(Context context, int textViewResourceId,
                                      List<PickCompetitorListEntry> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        id = textViewResourceId;
        items = objects ;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView ;
        // Reuses the recycled row when the list offers one and inflates the layout resource given
        // to the constructor only when none is passed in.
        if(mView == null){
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = vi.inflate(id, null);
        }

        TextView text = mView.findViewById(R.id.idTextViewCenteredListEntry);

        // A null entry leaves the text and style of a recycled row as they were.
        if(items.get(position) != null ) {
            text.setText(items.get(position).toString());

            // Picked competitor is shown white and bold; every other row is shown silver in medium
            // weight.
            if(items.get(position).isSelected()) {
                text.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                text.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
            }
            else {
                text.setTextColor(ContextCompat.getColor(mContext, R.color.starsense_color_silver));
                text.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
            }
        }

        return mView;
    }
}
