/*
 * Lists the languages the app offers, each with a fixed English label and a two-letter language
 * code ("en", "de", "ko"). Each constant overrides toString to return its localized name from
 * string resources through MainActivity.getInstance(), so display text depends on that activity,
 * while getLabel and getLanguageCode do not.
 */
package at.jalbelix.scbracket.util;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.navigation.MainActivity;

public enum ELanguage {
    ENGLISH("English", "en") {
        @Override
        public String toString() {
            // Context.getString and getResources().getString resolve the same resource, so ENGLISH
            // behaves like the other two constants.
            return MainActivity.getInstance().getString(R.string.nl_english);
        }
    },
    GERMAN("German", "de") {
        @Override
        public String toString() {
            return MainActivity.getInstance().getResources().getString(R.string.nl_german);
        }
    },
    KOREAN("Korean", "ko") {
        @Override
        public String toString() {
            return MainActivity.getInstance().getResources().getString(R.string.nl_korean);
        }
    }
    ;

    /**
     * The label is the constant English text passed to the constructor, not the localized name
     * that toString returns.
     */
    private String label;
    private String languageCode;

    private ELanguage(String label, String languageCode) {
        this.label = label;
        this.languageCode = languageCode;
    }

    public String getLabel() {
        return label;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
