// Stand-in helper for the Facebook and Google sign-in stand-ins: the one account that a sign-in
// completes for, read from the settings file named by the system property "signin.account"
// (the pom's surefire argLine sets it; default stubs/signin-account.json under the working folder).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SignInAccount
{
    public final String id;
    public final String name;
    public final String picture;
    /** Objects with "id" and "name". */
    public final JSONArray friends;

    private SignInAccount(JSONObject json) throws JSONException
    {
        id = json.getString("id");
        name = json.getString("name");
        picture = json.getString("picture");
        friends = json.optJSONArray("friends") != null ? json.getJSONArray("friends") : new JSONArray();
    }

    public static SignInAccount load() throws IOException, JSONException
    {
        String path = System.getProperty("signin.account", "stubs/signin-account.json");
        return new SignInAccount(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8")));
    }
}
