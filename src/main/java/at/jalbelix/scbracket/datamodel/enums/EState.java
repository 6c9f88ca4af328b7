/*
 * Tournament states, which TournamentListComparator ranks ongoing, then upcoming, then concluded.
 */
package at.jalbelix.scbracket.datamodel.enums;

public enum EState {
	UPCOMING,
	ONGOING,
	CONCLUDED
}
