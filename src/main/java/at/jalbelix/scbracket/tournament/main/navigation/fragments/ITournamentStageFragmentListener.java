/*
 * Teardown callback that the stage fragment calls on each child view it created.
 */
package at.jalbelix.scbracket.tournament.main.navigation.fragments;

public interface ITournamentStageFragmentListener {

    void onDestroy();
}
