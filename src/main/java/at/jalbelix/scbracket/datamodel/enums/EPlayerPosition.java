/*
 * Names the two player slots of a pairing: top and bottom.
 */
package at.jalbelix.scbracket.datamodel.enums;

public enum EPlayerPosition {
	TOP, BOTTOM
}
