/*
 * Server resources, sent by name as the ressource field of requests.
 */
package at.jalbelix.scbracket.http;

public enum HttpResources
{
    User,
    Username,
    Tournament,
    Group,
    Bracket,
    GcmToken,
    ApnToken,
    PlayerData,
    Leaderboard,
    Contest,
    Season,
    Profile,
}
