package at.jalbelix.scbracket.util;

/**
 * Describes a position
 */
public enum EPosition {
    Back, // top in portrait, left in landscape
    Front, // bottom in portrait, right in landscape
}
