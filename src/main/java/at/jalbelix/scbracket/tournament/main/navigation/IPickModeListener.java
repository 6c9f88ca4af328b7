/*
 * Callback interface that receives one boolean telling the implementer whether pick mode is on.
 */
package at.jalbelix.scbracket.tournament.main.navigation;

public interface IPickModeListener {

    void pickmodeChanged(boolean inPickMode);
}
