/*
 * Request kinds, sent by name as the type field of each request.
 */
package at.jalbelix.scbracket.http;

public enum ERequestType
{
    Get,
    SignIn,
    Set,
    Ask,
}
