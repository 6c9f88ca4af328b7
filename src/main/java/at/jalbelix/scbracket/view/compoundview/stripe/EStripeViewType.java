package at.jalbelix.scbracket.view.compoundview.stripe;

/**
 * Two stripe kinds, Group and Bracket, with no behaviour.
 */
public enum EStripeViewType {
    Group,
    Bracket;
}
