/*
 * Kinds of tournament change that an event can report.
 */
package at.jalbelix.scbracket.tournament.main.listener;

public enum EEventType
{
    MetaData,
    Bracket,
    Group;
}
