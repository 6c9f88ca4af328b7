/*
 * Callback for views reporting their content was scrolled to the bottom.
 */
package at.jalbelix.scbracket.view.compoundview.tournament;

public interface ITournamentScrollViewListener {

    void reachedBottom();
}
