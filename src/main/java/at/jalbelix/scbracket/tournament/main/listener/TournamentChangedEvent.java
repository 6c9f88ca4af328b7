/*
 * Carries the kind of tournament change, set once at construction and read through getEventType.
 */
package at.jalbelix.scbracket.tournament.main.listener;

public class TournamentChangedEvent
{
    private EEventType eventType;

    public TournamentChangedEvent(EEventType eventType)
    {
        this.eventType = eventType;
    }

    public EEventType getEventType()
    {
        return eventType;
    }
}
