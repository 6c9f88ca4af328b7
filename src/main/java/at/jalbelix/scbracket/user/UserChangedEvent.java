/*
 * Carries no data; it only signals that User's static fields changed.
 */
package at.jalbelix.scbracket.user;

public class UserChangedEvent {
    public UserChangedEvent() {
    }
}
