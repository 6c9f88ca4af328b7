package at.jalbelix.scbracket.view.compoundview.stripe;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;

/**
 * Resolves display text for a score state when toString is called.
 */
public enum EScoreText {
    SCORE,
    WIN,
    LOSS;

    @Override
    public String toString() {
        // WIN and LOSS are looked up in string resources through the application instance on each
        // call; SCORE returns a fixed literal.
        switch(this) {
            case SCORE:
                return "_S_C_O_R_E";
            case WIN:
                return StarSenseApplication.getInstance().getString(R.string.score_text_win);
            case LOSS:
                return StarSenseApplication.getInstance().getString(R.string.score_text_loss);
            default:
                return StarSenseApplication.getInstance().getString(R.string.default_not_available);
        }
    }
}
