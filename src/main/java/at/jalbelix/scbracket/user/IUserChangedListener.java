/*
 * Callback that User invokes after updateFromJSON refreshes its profile fields.
 */
package at.jalbelix.scbracket.user;

public interface IUserChangedListener {
    public void userChanged(UserChangedEvent event);
}
