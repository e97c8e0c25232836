// Stand-in for the Google+ API of Google Play services (see com.google.android.gms.common.GoogleApiAvailability):
// the current person and the connected people are the account and friends of stubs/signin-account.json,
// as signed in by GoogleApiClient.connect().
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.SignInAccount;

public final class Plus
{
    public static final Api API = new Api();

    public static final class PeopleApi
    {
        public static Person getCurrentPerson(GoogleApiClient client)
        {
            SignInAccount account = client.getAccount();
            return account == null ? null : new Person(account.id, account.name, account.picture);
        }

        public static PendingResult<People.LoadPeopleResult> loadConnected(GoogleApiClient client)
        {
            JSONArray friends = client.getAccount().friends;
            List<Person> people = new ArrayList<>();
            for (int i = 0; i < friends.length(); i++)
            {
                JSONObject friend = friends.optJSONObject(i);
                people.add(new Person(friend.optString("id"), friend.optString("name"), null));
            }
            return new PendingResult<>(new People.LoadPeopleResult(new Status(CommonStatusCodes.SUCCESS),
                    new PersonBuffer(people)));
        }
    }

    public static final class AccountApi
    {
        /** The stand-in keeps no default account: each connect signs in the settings file's account. */
        public static void clearDefaultAccount(GoogleApiClient client)
        {
        }
    }
}
