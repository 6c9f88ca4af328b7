package at.jalbelix.scbracket.tournament.main.listener;

import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;

import java.util.ArrayList;

/**
 * Interface for listener
 */
public interface ITournamentChangedListener
{
	/**
	 * Event for Tournament Meta Data changed
	 * (e. g. for final standings)
	 * @param metaData Name of meta data which has been changed
     * @param tournament Changed Tournament Object
	 */
	public void tournamentChanged(ETournamentMetaData metaData, Tournament tournament);
	
	/**
	 * Event for bracket changed
	 * (e. g. for winner bracket)
	 * @param tournament Changed Tournament Object
	 * @param winnerBrackets List of brackets which has been changed
	 */
	public void tournamentChanged(Tournament tournament, ArrayList<Bracket> winnerBrackets);
	
	/**
	 * Event for group changed
	 * @param tournament Changed Tournament Object
	 * @param changedGroup Changed Group
	 */
	public void tournamentChanged(Tournament tournament, Group changedGroup);

    /**
     * Event for Player info changed
     */
    public void playerInformationChanged();
}
