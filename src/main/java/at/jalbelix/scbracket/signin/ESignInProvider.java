/*
 * Sign-in providers, looked up by ordinal, so declaration order matters.
 */
package at.jalbelix.scbracket.signin;

public enum ESignInProvider {
	Undefined,
	Google,
	Facebook
}
