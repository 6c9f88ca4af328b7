/*
 * Sorts tournaments by weight ascending first. At equal weight, tournaments in the same state sort
 * by earlier next stage start. Otherwise the state ranks ongoing first, then upcoming, then
 * concluded.
 */
package at.jalbelix.scbracket.datamodel.comparators;

import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EState;

import java.util.Comparator;
import java.util.Date;

public class TournamentListComparator implements Comparator<Tournament> {

    @Override
    public int compare(final Tournament tournament, final Tournament tournament2) {

        final EState state_base = tournament.getTournamentState();
        final EState state_other = tournament2.getTournamentState();

        // Weight wins over state: with weights 2 and 5, the weight-2 tournament returns -1 and
        // sorts first whatever its state.
        if (tournament.getWeight() > tournament2.getWeight()) { return 1; }
        else if (tournament.getWeight() < tournament2.getWeight()) { return -1; }

        final Date date_base = tournament.getNextStageStart();
        final Date date_other = tournament2.getNextStageStart();

        // Example: two ongoing tournaments of equal weight, the one whose next stage starts
        // earlier returns -1 and comes first.
        if (state_base == EState.ONGOING && state_other == EState.ONGOING) {
            if (date_base.before(date_other)) { return -1; }
            if (date_other.before(date_base)) { return 1; }
        }
        if (state_base == EState.CONCLUDED && state_other == EState.CONCLUDED) {
            if (date_base.before(date_other)) { return -1; }
            if (date_other.before(date_base)) { return 1; }
        }
        if (state_base == EState.UPCOMING && state_other == EState.UPCOMING) {
            if (date_base.before(date_other)) { return -1; }
            if (date_other.before(date_base)) { return 1; }
        }

        // From here the states differ, or they match and the dates are equal, and state rank
        // decides.
        if (state_base == EState.ONGOING && (state_other == EState.CONCLUDED || state_other == EState.UPCOMING)) {
            return -1;
        }
        if (state_other == EState.ONGOING && (state_base == EState.CONCLUDED || state_base == EState.UPCOMING)) {
            return 1;
        }
        // A concluded base against an upcoming other returns 1, so upcoming sorts before
        // concluded.
        if (state_other == EState.UPCOMING && state_base == EState.CONCLUDED) {
            return 1;
        }
        if (state_base == EState.UPCOMING && state_other == EState.CONCLUDED) {
            return -1;
        }

        // Reached when the weights, states and start dates all match.
        return 0;
    }

}
