/*
 * Stage formats; ordinals are stored in JSON and parcels.
 */
package at.jalbelix.scbracket.datamodel;

public enum EStageType {
    Playoffs,
    GSL_Groupstage,
    RoundRobin_Groupstage,
    Regular_Bracket
}
