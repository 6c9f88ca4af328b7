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

/**
 * Lists the selectable game types and highlights the one that matches the application's active
 * game type. While it draws rows, it records which position matched, and getSelectedItemPosition
 * returns that position.
 */
public class SelectGameTypeArrayAdapter extends ArrayAdapter<SelectGameTypeListEntry> {
    private Context mContext;
    private int id;
    private List<SelectGameTypeListEntry> items;
    /**
     * Holds -1 until a row whose type matches the active game type has been drawn by getView.
     */
    private int selectedItemPosition = -1;

    public SelectGameTypeArrayAdapter(Context context, int textViewResourceId,
                                      List<SelectGameTypeListEntry> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        id = textViewResourceId;
        items = objects ;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        // Inflates the given layout resource only when no recycled row is passed in.
        if(mView == null){
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = vi.inflate(id, null);
        }

        TextView text = mView.findViewById(R.id.idTextViewCenteredListEntry);

        if(items.get(position) != null ) {
            text.setText(items.get(position).toString());

            // Recording the position here is a side effect of drawing. If the active type changes,
            // the old value remains until the new matching row is rendered.
            if(items.get(position).getGameType() == StarSenseApplication.getInstance().getActiveGameType()) {
                selectedItemPosition = position;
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


    /**
     * Reflects only rows that getView has already drawn, so ask for it after the list has been
     * laid out.
     */
    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }
}
