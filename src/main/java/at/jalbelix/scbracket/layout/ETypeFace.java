/*
 * Lists the Roboto font variants that screens can request as typefaces.
 */
package at.jalbelix.scbracket.layout;

public enum ETypeFace
{
	Roboto_Regular, Roboto_Light, Roboto_Bold, Roboto_Medium, Roboto_Black, Roboto_BoldItalic
}
