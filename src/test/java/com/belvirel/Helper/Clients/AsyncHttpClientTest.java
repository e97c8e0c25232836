/*
 * Drives the app's static AsyncHttpClient against the StubWebService rule, checking each request
 * and reply from end to end: joining an account, logging in, reading a profile and its picture,
 * backup upload and download, mission points and exchanges, expired sessions and ranking. Every
 * request goes through call, which registers a handler that records the status and body, then
 * pumps the main looper until one of its callbacks has run. setUp attaches the persistent cookie
 * store before each test, so the session a login sets is sent with later calls in the same test.
 * Most tests start with join and login, because the point, mission and exchange endpoints are
 * checked with a session in place.
 */
package com.belvirel.Helper.Clients;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvirel.Helper.Util.ZipUtil;
import com.belvirel.host.StubWebService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// The screens that make these calls are not all in the build yet: each request carries the params
// the cited code builds, and each reply is read as that code reads it.
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest
{
    /**
     * A non-static rule field, so each test gets its own instance: JUnit builds a new test object
     * for every test method.
     */
    @Rule
    public final StubWebService service = new StubWebService();

    private final Context context = RuntimeEnvironment.getApplication();

    private static class Reply
    {
        /**
         * -1 means neither callback has run yet; call keeps polling until a callback overwrites
         * it.
         */
        int status = -1;
        byte[] body;

        String text()
        {
            // Decodes as UTF-8, the same encoding join sets on its requests.
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs before every test so each one starts with the cookie store attached; the
     * expired-session test calls it again after writing a cookie into the store.
     */
    @Before
    public void setUp()
    {
        // as the start does
        AsyncHttpClient.setCookieStore(context);
    }

    /**
     * Failure and success both record the status and body, so 4xx replies can be asserted just
     * like 2xx ones. The wait is at most 1000 rounds of 10 ms, about 10 s; if no callback arrives,
     * status stays -1 and the caller's assertion fails.
     */
    private static Reply call(boolean post, String url, RequestParams params) throws InterruptedException
    {
        final Reply reply = new Reply();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                reply.body = responseBody;
                reply.status = statusCode;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                reply.body = responseBody;
                reply.status = statusCode;
            }
        };
        if (post)
        {
            AsyncHttpClient.post(url, params, handler);
        }
        else
        {
            AsyncHttpClient.get(url, params, handler);
        }
        for (int i = 0; i < 1000 && reply.status == -1; i++)
        {
            // Runs whatever is queued on the main looper, where the response handler's callbacks
            // are delivered; the sleep gives the request time to complete between rounds.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return reply;
    }

    /**
     * Arguments alternate key and value, so params("user", "7") gives {user=7}; an odd count
     * throws on the last key because pairs[i + 1] does not exist.
     */
    private static RequestParams params(String... pairs)
    {
        RequestParams params = new RequestParams();
        for (int i = 0; i < pairs.length; i += 2)
        {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    // UserRegisterActivity.java:193-235 (registerUser), the picture part only when there is one
    private static String join(String uid, String name, File picture) throws Exception
    {
        RequestParams params = params("uuid", "358240051111110", "_tmp_", "", "username", name);
        params.put("userGender", 1);
        params.put("age", 34);
        params.put("height", 171.5);
        params.put("weight", 64.0);
        params.put("nation", "Korea");
        params.put("userNote", "walks to work");
        params.put("userAccountType", "Facebook");
        params.put("userAccountUID", uid);
        // The file part is added only for a picture, so joins with and without one can be
        // compared.
        if (picture != null)
        {
            params.put("userPicture", picture);
        }
        params.put("userFriendList", "[\"F-7\"]");
        params.setContentEncoding("utf-8");
        // Forces a multipart body even when no file is attached, so every join is sent in the same
        // form.
        params.setForceMultipartEntityContentType(true);
        Reply reply = call(true, "join", params);
        // The parse-and-format round trip turns a reply like "\t42\t" into "42" and throws
        // NumberFormatException on any reply that is not a number.
        assertEquals(200, reply.status);
        // :244-251: tabs removed, then Integer.parseInt
        return Integer.toString(Integer.parseInt(reply.text().replace("\t", "")));
    }

    // UserRegisterActivity.java:263-265, PointFragment.java:307-311
    private static void login(String id) throws Exception
    {
        // Only the status is checked; the session itself is held by the cookie store that setUp
        // attached.
        assertEquals(200, call(true, "login", params("user", id)).status);
    }

    // PointFragment.java:141-157
    private static int point() throws Exception
    {
        // The balance comes either as a plain number or led by a tab: "\t15" splits into "" and
        // "15", so index 1 is the number, and "\t-11" gives -11.
        String p = call(false, "getPoint", new RequestParams()).text();
        if (p.startsWith("\t"))
        {
            p = p.split("\t")[1];
        }
        return Integer.parseInt(p);
    }

    @Test
    public void newAccountIsCreatedAndLoggedIn() throws Exception
    {
        String id = join("F-100", "Mina", null);
        // An id that join did not return must be refused with 404 before the real id is accepted.
        assertEquals(404, call(true, "login", params("user", "0")).status);
        login(id);
        // UserRegisterActivity.java:268-278: these go on only with the session and a 2xx each
        assertEquals(200, call(true, "updateFriends", params("userFriendList", "[\"F-7\"]")).status);
        // Takes an absolute URL rather than a relative path like the other calls, with device id
        // -1.
        assertEquals(200, call(true, "https://push-server.example/adduser",
                params("userID", id, "deviceID", "-1", "deviceType", "A")).status);
    }

    @Test
    public void existingAccountsProfileComesBack() throws Exception
    {
        File picture = new File(context.getFilesDir(), "profile.png");
        // A few bytes behind a PNG-style header; only byte-for-byte equality with the download is
        // checked.
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        String id = join("G-200", "Jun", picture);
        // SocialLoginActivity.java:431-457
        JSONObject user = new JSONObject(call(false, "getUserInfo", params("user", "G-200")).text().replace("\t", ""));
        // Each field must echo what join posted: gender 1, height 171.5, age 34.
        assertEquals("Jun", user.getString("username"));
        assertEquals(1, user.getInt("userGender"));
        assertEquals(171.5, user.getDouble("height"), 0);
        assertEquals(34, user.getInt("age"));
        assertEquals("Korea", user.getString("nation"));
        // UserRegisterActivity.java:380-382 fetches the picture when it is a URL
        assertArrayEquals(Files.readAllBytes(picture.toPath()), call(false, user.getString("userPicture"), null).body);
        // a reinstall joins again with the same account and gets the same id
        assertEquals(id, join("G-200", "Jun", null));
        // an unknown account still gets a 2xx, so a new user reaches the form
        assertEquals(200, call(true, "getUserInfo", params("user", "G-201")).status);
    }

    @Test
    public void backupUploadedIsTheOneDownloaded() throws Exception
    {
        String id = join("F-300", "Sora", null);
        File dir = new File(context.getFilesDir(), "BACKUP");
        dir.mkdirs();
        // A single small JSON file, so the archive built from the folder is non-empty.
        Files.write(new File(dir, "balance.json").toPath(), "{\"pref_impulse_l\":3}".getBytes(StandardCharsets.UTF_8));
        // SettingFragment.java:529-546, naming the user as the download does (:600)
        RequestParams upload = params("user", id);
        // The archive written to BACKUP.zip is the file that the download must return byte for
        // byte.
        upload.put("DB", ZipUtil.compress(dir, new File(context.getFilesDir(), "BACKUP.zip"), "F-300"));
        assertEquals(200, call(true, "backup/upload", upload).status);
        Reply download = call(false, "backup/download", params("user", id));
        assertEquals(200, download.status);
        assertArrayEquals(Files.readAllBytes(new File(context.getFilesDir(), "BACKUP.zip").toPath()), download.body);
    }

    @Test
    public void missionPointsAreTheBalanceAndAnExchangeLowersIt() throws Exception
    {
        login(join("F-400", "Dana", null));
        // TrackingFragment.java:2091-2094: the share mission, keyed by the previous month's last day
        assertEquals(200, call(true, "mission/complete", params("missionID", "3", "date", "2024-04-30")).status);
        // One completed share mission on a fresh account gives a balance of exactly 100.
        assertEquals(100, point());
        // PointFragment.java:222-226: the whole balance is exchanged
        RequestParams exchange = params("point", "100", "shopID", "shop7", "name", "Dana");
        assertEquals(200, call(true, "pointExchange", exchange).status);
        assertEquals(0, point());
        // Resending the same exchange with the balance now 0 must be refused with 400.
        assertEquals(400, call(true, "pointExchange", exchange).status);
    }

    @Test
    public void secondCompletionOfTheSameMissionAndDateAddsNothing() throws Exception
    {
        login(join("F-500", "Ren", null));
        // TrackingFragment.java:2059-2063: the daily goal; a repeat still answers 2xx so goalHandler stores the day
        RequestParams goal = params("missionID", "5", "date", "2024-05-01");
        assertEquals(200, call(true, "mission/complete", goal).status);
        assertEquals(200, call(true, "mission/complete", goal).status);
        // Two completions for the same mission and date leave 20, not 40; a new date adds another
        // 20, giving 40.
        assertEquals(20, point());
        call(true, "mission/complete", params("missionID", "5", "date", "2024-05-02"));
        assertEquals(40, point());
    }

    @Test
    public void expiredSessionIsAnsweredWithMinus11AndTheAppLogsInAgain() throws Exception
    {
        String id = join("F-600", "Kai", null);
        // A cookie whose session the service does not hold, placed on the service's domain so it
        // is sent with each request.
        BasicClientCookie stale = new BasicClientCookie("SESSION", "gone");
        stale.setDomain("api.walkservice.example");
        stale.setPath("/");
        new PersistentCookieStore(context).addCookie(stale);
        AsyncHttpClient.setCookieStore(context);
        // PointFragment.java:148 and RankingFragment.java:151 log in again on "\t-11"
        assertTrue(call(false, "getPoint", new RequestParams()).text().startsWith("\t-11"));
        assertTrue(call(true, "ranking", params("uuid", "F-1", "_tmp_", "", "user", id)).text().startsWith("\t-11"));
        // a completion without a session is refused, not taken as done
        assertEquals(401, call(true, "mission/complete", params("missionID", "5", "date", "2024-05-01")).status);
        login(id);
        // A fresh account still reads 0 after logging in, so the refused completion added nothing.
        assertEquals(0, point());
    }

    @Test
    public void rankAndStepAverageReflectTheStepsUpdateRankReported() throws Exception
    {
        String yuna = join("F-701", "Yuna", null);
        String minho = join("F-702", "Minho", null);
        // TrackingFragment.java:1841-1897: one [date, count] pair each, the date in Asia/Seoul
        SimpleDateFormat seoul = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting in Asia/Seoul makes "today" the same calendar day the service counts under.
        seoul.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        String today = seoul.format(new Date());
        // Yuna's steps are sent as "3000.0" and Minho's as "6000", so both number forms are
        // accepted.
        call(true, "updateRank", params("user", yuna, "steps", "[[\"" + today + "\",3000.0]]",
                "cycles", "[[\"" + today + "\",1000]]"));
        call(true, "updateRank", params("user", minho, "steps", "[[\"" + today + "\",6000]]",
                "cycles", "[[\"" + today + "\",0.0]]"));
        // TrackingFragment.java:1291-1338: tabs removed, shown as the rank
        assertEquals("2", call(true, "getRank", params("user", yuna)).text().replace("\t", ""));
        assertEquals("1", call(true, "getRank", params("user", minho)).text().replace("\t", ""));
        // GoalFragment.java:214-221
        assertEquals(5000, Math.round(Double.parseDouble(call(false, "getStepAvrg", null).text())));
        // RankingFragment.java:121-136: the page lists the users by activity
        login(yuna);
        String page = call(true, "ranking/index2/language/en", params("uuid", "F-1", "_tmp_", "", "user", yuna)).text();
        // The page is the assertion message, so a failure shows the whole page; Minho's entry must
        // come first.
        assertTrue(page, page.indexOf("Minho 6000") < page.indexOf("Yuna 4000"));
    }
}
