/*
 * Wraps one EGameType for the game type list. Its display label comes from toString, which
 * ArrayAdapter uses as the row text.
 */
package at.jalbelix.scbracket.adapter;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.enums.EGameType;

public class SelectGameTypeListEntry {
    private EGameType gameType;

    public SelectGameTypeListEntry(EGameType gameType) {
        this.gameType = gameType;
    }

    @Override
    public String toString() {
        switch(this.gameType) {
            case None:
                return "None";
            case Starcraft2:
                return "StarCraft II";
            case Broodwar:
                return "Brood War";
            case Starcraft_All:
                // The combined option uses a localized string resource; the other labels are fixed
                // text.
                return StarSenseApplication.getInstance().getString(R.string.both);
            // Any game type without a case here is shown as an empty label.
            default:
                return "";
        }
    }

    public EGameType getGameType() {
        return gameType;
    }
}
