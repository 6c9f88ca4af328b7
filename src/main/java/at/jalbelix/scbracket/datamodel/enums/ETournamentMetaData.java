/*
 * Three tournament metadata kinds: default, end date, and refresh.
 */
package at.jalbelix.scbracket.datamodel.enums;

public enum ETournamentMetaData {
    Default,
    EndDate,
    Refresh
}
