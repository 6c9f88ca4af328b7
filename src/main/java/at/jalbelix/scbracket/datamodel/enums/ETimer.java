/*
 * Names the two timer kinds: group stage and whole tournament.
 */
package at.jalbelix.scbracket.datamodel.enums;

public enum ETimer {
	GROUP_STAGE,
	TOURNAMENT
}
