/*
 * Callback through which a username check reports whether the name is already taken.
 */
package at.jalbelix.scbracket.name;

public interface ICheckUsernameExistsTaskListener {
    void usernameExistsValidationResult(String username, boolean exists);
}
