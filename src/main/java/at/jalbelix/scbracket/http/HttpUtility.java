/*
 * Builds and sends the app's JSON API requests and interprets the replies. In
 * getJSONObjectFromHttpURLConnection, the default fields, the provider's access token, the sign-in
 * details for SignIn requests and the caller's parameters are merged into one JSON object. That
 * object is wrapped in a one-element array, POSTed, and the reply is parsed into a JSONObject. A
 * non-200 status or an unparsable body becomes an object with an error key instead of an
 * exception. isError, isOutOfSyncError and isGoogleTokenInvalidError then inspect that key
 * together with the result field.
 */
package at.jalbelix.scbracket.http;

import android.content.ContentValues;
import android.util.Log;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.signin.ESignInProvider;
import at.jalbelix.scbracket.signin.facebook.FacebookSignInActivity;
import at.jalbelix.scbracket.signin.google.GoogleSignInActivity;
import at.jalbelix.scbracket.user.User;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.Auth;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtility
{
    private static final String TAG = "HttpUtility";

    /**
     * Read once when the class loads, from the scbracket.server system property with a built-in
     * fallback; every endpoint below is built from it.
     */
    public static final String SERVER = System.getProperty("scbracket.server", "https://api.example");

    /**
     * Each endpoint is the server address plus a fixed path, for example SERVER followed by
     * /api_user.php.
     */
    public static final String SERVER_API_USERS = SERVER + "/api_user.php";
    public static final String SERVER_API_TOURNAMENT = SERVER + "/api_tournament.php";
    public static final String SERVER_API_CONTEST = SERVER + "/api_contest.php";
    public static final String SERVER_RESOURCES_IMAGES = SERVER + "/resources/images/";

    public static String ALIGULAC_ACCESS_KEY="YOUR_ALIGULAC_API_KEY";

    /**
     * Field names used in the request JSON object.
     */
    public static final String HTTP_POST_KEY_TOKEN = "token";
    public static final String HTTP_POST_KEY_EMAIL = "email";
    public static final String HTTP_POST_KEY_PROVIDER_USERNAME = "provider_username";
    public static final String HTTP_POST_KEY_ID_FACEBOOK = "id_facebook";
    public static final String HTTP_POST_KEY_ID_GOOGLE = "id_google";
    public static final String HTTP_POST_KEY_REQUEST_TYPE = "type";
    public static final String HTTP_POST_KEY_ID= "id";
    public static final String HTTP_POST_KEY_RESSOURCE= "ressource";
    public static final String HTTP_POST_KEY_VALUE= "value";
    public static final String HTTP_POST_KEY_VERSION= "version";
    public static final String HTTP_POST_KEY_TOKEN_TYPE= "tokenType";
    public static final String HTTP_POST_CLIENT_TYPE= "clientType";

    /**
     * A reply counts as successful only when its result field equals the string OK.
     */
    private static final String JSON_FIELD_RESULT = "result";
    private static final String JSON_RESPONSE_OK = "OK";


    /**
     * Builds a POST connection with a JSON content type, a 15 s connect timeout and a 30 s read
     * timeout; the caller writes the body before reading the response.
     */
    public static HttpURLConnection getHttpUrlConnection(String urlString) throws IOException
    {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        //Settings
        urlConnection.setReadTimeout(30000); // milliseconds
        urlConnection.setConnectTimeout(15000); // milliseconds
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type","application/json; charset=UTF-8");
        urlConnection.setRequestProperty("X-Requested-With","XMLHttpRequest");

        return urlConnection;
    }

    /**
     * GET variant with 60 s for both timeouts; output is not enabled, so no body can be written.
     */
    public static HttpURLConnection getAligulacHttpUrlConnection(String urlString) throws IOException
    {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        //Settings
        urlConnection.setReadTimeout(60000); // milliseconds
        urlConnection.setConnectTimeout(60000); // milliseconds
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Content-Type","application/json;charset=utf-8");
        urlConnection.setRequestProperty("X-Requested-With","XMLHttpRequest");

        return urlConnection;
    }

    /**
     * Adds the token field: the current account's ID token for Google, the current access token
     * for Facebook, and for any other provider no token but an error log. Only JSONException is
     * caught, so the Google account or Facebook token must exist before this runs.
     */
    private static void addAccessToken(ESignInProvider signInProvider,JSONObject parameters)
    {
        try
        {
            switch (signInProvider)
            {
                case Google:
                    // The result of this call is not used here; the token below comes from the
                    // account held by GoogleSignInActivity.
                    Auth.GoogleSignInApi.silentSignIn(StarSenseApplication.getInstance().getGoogleApiClient());

                    parameters.put(HTTP_POST_KEY_TOKEN, GoogleSignInActivity.getAccount().getIdToken());
                    break;
                case Facebook:
                    parameters.put(HTTP_POST_KEY_TOKEN, AccessToken.getCurrentAccessToken().getToken());
                    break;
                default:
                    Log.e(TAG,"Unknown authentication provider!");
                    break;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds the email and provider username, only for Google or Facebook; it is called for SignIn
     * requests only.
     */
    private static void addSignInParameters(ESignInProvider provider,JSONObject parameters)
    {
        try
        {
            if(provider ==ESignInProvider.Google)
            {
                parameters.put(HTTP_POST_KEY_EMAIL, GoogleSignInActivity.getAccount().getEmail());
                parameters.put(HTTP_POST_KEY_PROVIDER_USERNAME, GoogleSignInActivity.getAccount().getDisplayName());
            }
            else if (provider ==ESignInProvider.Facebook)
            {
                parameters.put(HTTP_POST_KEY_EMAIL, FacebookSignInActivity.getProviderEmail());
                parameters.put(HTTP_POST_KEY_PROVIDER_USERNAME, FacebookSignInActivity.getProviderUsername());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every request carries tokenType (provider name), id (current user id), type (request type
     * name), ressource (resource name) and clientType Android. A token upload after a Google
     * sign-in sends tokenType Google, type Set and ressource GcmToken.
     */
    private static void addDefaultParameters(ESignInProvider provider,ERequestType requestType,HttpResources resources,JSONObject parameters)
    {
        try {
            parameters.put(HTTP_POST_KEY_TOKEN_TYPE,provider.name());
            parameters.put(HttpUtility.HTTP_POST_KEY_ID, User.getID());
            parameters.put(HttpUtility.HTTP_POST_KEY_REQUEST_TYPE, requestType.name());
            parameters.put(HttpUtility.HTTP_POST_KEY_RESSOURCE,resources.name());
            parameters.put(HTTP_POST_CLIENT_TYPE,"Android");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null reply, or one without a result field, counts as not OK; equals compares against the
     * string OK, so a non-string value such as a number never counts as OK.
     */
    public static boolean isResultOK(JSONObject jsonObject)
    {
        if(jsonObject==null)
            return false;
        else
        {
            try
            {
                return jsonObject.get(JSON_FIELD_RESULT).equals(JSON_RESPONSE_OK);
            } catch (JSONException e)
            {
                Log.e(TAG,"JSONObject is missing the 'result' attribut.", e);
                return false;
            }
        }
    }
    /**
     * Checks only the first element; an empty array makes getJSONObject throw JSONException.
     */
    public static boolean isResultOK(JSONArray jsonArray) throws JSONException
    {
        return isResultOK(jsonArray.getJSONObject(0));
    }

    /**
     * Returns the parsed reply on HTTP 200 and otherwise an object with error "Bad server
     * response" and ResponseCode set to the status. Connection and stream failures still propagate
     * as IOException, and the provider must be non-null because its name is read.
     */
    public static JSONObject getJSONObjectFromHttpURLConnection(String urlString, ESignInProvider provider, ERequestType requestType, HttpResources resources, ContentValues parameters) throws IOException, JSONException
    {
        JSONArray jsonArray= getDefaultHttpRequestJSONArray(provider,requestType,resources,parameters);
        String request=jsonArray.toString();

        HttpURLConnection urlConnection=HttpUtility.getHttpUrlConnection(urlString);

        // Connect to server
        OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
        outputStream.write(request.getBytes());
        // Closing the stream finishes the request body before the response status is read.
        outputStream.close();
        urlConnection.connect();

        //read response from server
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            return getJSONObjectFromInputStream(urlConnection.getInputStream());
        }
        else
        {
            JSONObject result=new JSONObject();
            result.put("error","Bad server response");
            result.put("ResponseCode", urlConnection.getResponseCode());
            return result;
        }
    }

    /**
     * Caller parameters are merged after the default, token and sign-in fields, and put overwrites
     * on a key clash, so a caller key named type would replace the request type; null parameters
     * send only those built-in fields.
     */
    private static JSONArray getDefaultHttpRequestJSONArray(ESignInProvider provider,ERequestType requestType,HttpResources resources,ContentValues parameters) throws JSONException
    {
        JSONObject jsonObject=getDefaultHttpRequestJSONObject(provider,requestType,resources);
        if(parameters!=null)
        {
            for (Map.Entry<String, Object> parameter : parameters.valueSet())
            {
                jsonObject.put(parameter.getKey(), parameter.getValue());
            }
        }

        // The server receives a JSON array holding this single object.
        JSONArray jsonArray=new JSONArray();
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    private static JSONObject getDefaultHttpRequestJSONObject(ESignInProvider provider,ERequestType requestType,HttpResources resources)
    {
        JSONObject jsonObject=new JSONObject();
        addDefaultParameters(provider,requestType,resources, jsonObject);
        // Order is default fields, then the token, then the sign-in fields for SignIn requests
        // only.
        addAccessToken(provider, jsonObject);
        if(requestType==ERequestType.SignIn)
        {
            addSignInParameters(provider, jsonObject);
        }

        return jsonObject;
    }

    /**
     * Pulls the JSONObject from the InputStream of the connected HttpURLConnection object
     * @return (JSONObject) JSONObject created from server response
     */
    public static JSONObject getJSONObjectFromInputStream(InputStream is) throws IOException, JSONException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();
        String line;
        JSONObject jsonData = null;
        // Lines are joined without separators, so line breaks in the body are dropped before
        // parsing.
        while ((line = reader.readLine()) != null)
        {
            sb.append(line);
        }
        reader.close();

        try
        {
            // A body that is not a JSON object, including an empty body or a top-level array,
            // lands in the catch, which returns an error object holding the raw text and the
            // exception message instead of throwing.
            jsonData = new JSONObject(sb.toString());
        } catch (Exception e)
        {
            Log.e(TAG, "JsonObject from server is invalid, response was: " + sb, e);
            jsonData = new JSONObject();
            jsonData.put("error", "Invalid JSON returned from server");
            jsonData.put("response", sb.toString());
            jsonData.put("exception",e.getMessage());
        }

        return jsonData;
    }

    public static boolean isError(JSONObject result)
    {
        // For example {error: Bad server response, ResponseCode: 500} qualifies, because its
        // missing result field counts as not OK.
        return result != null && !isResultOK(result) && result.has("error");
    }

    public static boolean isOutOfSyncError(JSONObject result)
    {
        if(!isError(result))
            return false;

        try
        {
            // Exact, case-sensitive comparison with the error text the server uses for an
            // out-of-sync tournament.
            if(result.getString("error").equals("SYNC TOURNAMENT"))
                return true;
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isGoogleTokenInvalidError(JSONObject result)
    {
        if(!isError(result))
            return false;

        try
        {
            // Same exact comparison, here against the error text for a rejected Google token.
            if(result.getString("error").equals("Google Token Invalid"))
                return true;
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
