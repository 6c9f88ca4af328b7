/*
 * Presents a dialog listing every game type except None and makes the tapped type the
 * application's active one. The constructor inflates the layout, styles the texts and fills the
 * adapter. show() wraps the inflated view in an AlertDialog and marks the current selection.
 * Tapping an item dismisses that dialog, so show() must run before any tap.
 */
package at.jalbelix.scbracket.view.compoundview.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.adapter.SelectGameTypeArrayAdapter;
import at.jalbelix.scbracket.adapter.SelectGameTypeListEntry;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.util.Utility;

import java.util.ArrayList;

public class GameTypeSelectionDialog extends RelativeLayout {

    private View view;
    private AlertDialog dialog;
    private TextView tvTitle;
    private TextView tvHint;
    private ListView listView;
    private SelectGameTypeArrayAdapter adapter;

    public GameTypeSelectionDialog(Context context) {
        this(context, null);
    }

    public GameTypeSelectionDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated root is kept so that show() can hand it to the AlertDialog.
        view = inflater.inflate(R.layout.dialog_game_type, this, true);

        tvTitle = findViewById(R.id.dialog_gameTypeSelection_textView_title);
        tvTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(tvTitle, Utility.KERNING_2);
        tvHint = findViewById(R.id.dialog_gameTypeSelection_textView_hint);
        tvHint.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        Utility.applyKerning(tvHint, Utility.KERNING_0);

        listView = findViewById(R.id.dialog_selectGameType_listView);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is looked up by list position, which matches the order in which the
                // entries are built below.
                EGameType selectedGameType = adapter.getItem(position).getGameType();
                // Reselecting the type that is already active skips the setter, so nothing is
                // re-applied.
                if (selectedGameType != StarSenseApplication.getInstance().getActiveGameType())
                    StarSenseApplication.getInstance().setActiveGameType(selectedGameType, true);
                // dialog is only assigned in show(), which is why the list must be shown before it
                // can be tapped.
                dialog.dismiss();
            }
        });

        ArrayList<SelectGameTypeListEntry> gameTypes = new ArrayList<>();
        // Entries follow the enum's declaration order, with None left out.
        for (EGameType gameType : EGameType.values())
            if (gameType != EGameType.None)
                gameTypes.add(new SelectGameTypeListEntry(gameType));

        adapter = new SelectGameTypeArrayAdapter(context, R.layout.starsense_default_list_entry, gameTypes);
        listView.setAdapter(adapter);
    }

    public void show(){
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setView(view);
        // Each call to show() builds a fresh AlertDialog and replaces the previous reference.
        dialog = adb.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Runs after the dialog is shown and checks the row at the adapter's selected position,
        // which highlights the current choice.
        listView.setItemChecked(adapter.getSelectedItemPosition(), true);
    }
}
