package at.jalbelix.scbracket.util;

/**
 * Defines the different ripple types
 * Default: a layer colored white will be applied underneath the background
 * Button: a ripple in the Primary Color (when Theme is active, otherwise Grey)
 */
public enum ERippleType {
    Default,
    Button
}
