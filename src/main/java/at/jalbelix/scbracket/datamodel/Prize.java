package at.jalbelix.scbracket.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A prize of a season or contest, built from a server prize object. Only its name is shown.
 */
public class Prize {

    private String name;

    public Prize(JSONObject jo) {
        try {
            name = jo.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }
}
