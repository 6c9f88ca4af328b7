/*
 * Pairs a competitor with its tournament id so that a list row can show the competitor's name and
 * tell whether it is the pick in that tournament's double elimination finale.
 */
package at.jalbelix.scbracket.adapter;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.Competitor;

public class PickCompetitorListEntry {
    private long idTournament;
    private Competitor competitor;

    public PickCompetitorListEntry(long idTournament, Competitor competitor) {
        this.idTournament = idTournament;
        this.competitor = competitor;
    }

    /**
     * Looks up the tournament's finale pick on each call rather than caching it, so the result
     * follows picks made after the entry was built.
     */
    public boolean isSelected() {
        Competitor pickedCompetitor = StarSenseApplication.getInstance().getTournament(idTournament)
                .getDoubleEliminationBracketFinale().getPickedCompetitor();
        return(pickedCompetitor != null &&
                pickedCompetitor.isValid() &&
                pickedCompetitor.equals(competitor));
    }

    @Override
    public String toString() {
        return this.competitor.getName();
    }

    public Competitor getCompetitor() {
        return competitor;
    }
}
