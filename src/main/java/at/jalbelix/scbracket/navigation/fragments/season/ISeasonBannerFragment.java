package at.jalbelix.scbracket.navigation.fragments.season;

import org.json.JSONObject;

/**
 * Implemented by fragments that display the season information as a banner.
 */
public interface ISeasonBannerFragment {

    /**
     * Takes a season response object for the implementing fragment to show in its banner.
     */
    void setSeasonObject(JSONObject responseObj);

}
