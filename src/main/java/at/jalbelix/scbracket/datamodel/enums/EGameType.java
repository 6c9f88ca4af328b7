/*
 * Lists the game choices: none, two single games, and a combined value.
 */
package at.jalbelix.scbracket.datamodel.enums;

public enum EGameType {
	None,
	Starcraft2,
	Broodwar,
    Starcraft_All
}
