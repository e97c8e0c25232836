// Stand-in for the app's web service: api.walkservice.example and the other hosts the code names
// (push-server, insole-backend, img-host, insole-app, api.service), on 127.0.0.1:443 (HTTPS) and
// :80 (HTTP), told apart by the Host header. It keeps users, sessions, friends, push tokens,
// notification settings, daily activity, missions, points, backups, images, firmware, advice texts
// and notices in memory and computes every answer from them. A JUnit rule: it runs while the test
// that holds it runs. The certificate comes from the keystore named by javax.net.ssl.trustStore.
package com.belvirel.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.SignInAccount;

public class StubWebService extends ExternalResource
{
    private static final String BASE = "api.walkservice.example";
    private static final String COOKIE = "SESSION";
    private static final int WINDOW_DAYS = 30;
    // languages as the app names them in its URLs, and the texts each page shows
    private static final String[] LANGS = {"kor", "jpn", "eng"};
    private static final String[][] RANKING_WORDS = {{"오늘의 랭킹", "친구 랭킹"},
            {"今日のランキング", "友達ランキング"}, {"Today's ranking", "Friends"}};
    private static final String[] NOTICE_TITLES = {"공지사항", "お知らせ", "Notices"};
    private static final String[] FIRMWARE_NOTICE = {"펌웨어 %s 업데이트 안내",
            "ファームウェア %s のお知らせ", "Firmware %s is available"};

    private static class User
    {
        int id, gender, age;
        double height, weight;
        String uid, accountType, uuid, name, nation, note, picture = "";
        String pushToken, pushType;
        boolean notifyMission, notifyEvent, notifyFriend;
        int statUpdates;
        byte[] backup;
        List<String> friends = new ArrayList<>();
        final Map<String, double[]> days = new TreeMap<>();           // yyyy-MM-dd -> steps, cycles
        final Map<String, Integer> completions = new HashMap<>();     // mission/date -> points
        final List<Object[]> exchanges = new ArrayList<>();           // points, shop id, name, time
    }

    private static class Reply
    {
        int status;
        String type, cookie;
        byte[] body;

        Reply(int status, String type, byte[] body)
        {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> advice = new HashMap<>();       // kor1 .. eng4 -> text
    private final Map<Integer, Integer> missionPoints = new HashMap<>();
    private final List<String[]> notices = new ArrayList<>();          // date, then one title per language
    private final SecureRandom random = new SecureRandom();
    private final String firmwareVersion = "1.1.0";
    private final byte[] firmware;
    private HttpServer http, https;

    public StubWebService()
    {
        missionPoints.put(3, 100);  // share the day's activity, once a month
        missionPoints.put(5, 20);   // reach the daily goal, once a day
        String[][] texts = {
                {"좌우 균형이 좋습니다.", "좌우 차이가 조금 있습니다.", "좌우 차이에 주의하세요.", "좌우 차이가 큽니다. 관리가 필요합니다."},
                {"左右のバランスは良好です。", "左右に少し差があります。", "左右の差に注意してください。", "左右の差が大きいです。ケアが必要です。"},
                {"Your left and right feet are in balance.", "There is a small difference between your feet.",
                        "Mind the difference between your feet.", "Your feet differ a lot: take care of your balance."}};
        for (int l = 0; l < LANGS.length; l++)
        {
            for (int level = 1; level <= 4; level++)
            {
                advice.put(LANGS[l] + level, texts[l][level - 1]);
            }
        }
        notices.add(new String[] {today(), String.format(FIRMWARE_NOTICE[0], firmwareVersion),
                String.format(FIRMWARE_NOTICE[1], firmwareVersion), String.format(FIRMWARE_NOTICE[2], firmwareVersion)});
        byte[] image = Arrays.copyOf(("FG insole firmware " + firmwareVersion).getBytes(StandardCharsets.US_ASCII), 64);
        firmware = intelHex(0x18000, image);
    }

    @Override
    protected void before() throws Exception
    {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
        {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // the signed-in account's picture, at the URL the account file names, whatever size is asked
        String picture = SignInAccount.load().picture;
        Path account = Paths.get(System.getProperty("signin.account", "stubs/signin-account.json"));
        images.put(picture.substring(picture.indexOf("/pic/") + 5), Files.readAllBytes(account.resolveSibling("signin-picture.png")));
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https = secure;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http})
        {
            server.createContext("/", this::serve);
            server.start();
        }
    }

    @Override
    protected void after()
    {
        https.stop(0);
        http.stop(0);
    }

    /**
     * An account that joined on an earlier install (a reinstall signs in to it), with its backup zip or null.
     */
    public synchronized int addUser(String uid, String name, int gender, double height, double weight, int age,
                                    String nation, String note, byte[] backup)
    {
        User u = new User();
        u.uid = uid;
        u.accountType = uid.startsWith("F-") ? "Facebook" : "Google";
        u.name = name;
        u.gender = gender;
        u.height = height;
        u.weight = weight;
        u.age = age;
        u.nation = nation;
        u.note = note;
        u.backup = backup;
        u.id = users.size() + 1;
        users.put(u.id, u);
        return u.id;
    }

    private void serve(HttpExchange ex) throws IOException
    {
        Reply reply;
        try
        {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(ex, params, files);
            String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String cookie = null;
            for (String c : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>()))
            {
                for (String pair : c.split(";\\s*"))
                {
                    if (pair.startsWith(COOKIE + "="))
                    {
                        cookie = pair.substring(COOKIE.length() + 1);
                    }
                }
            }
            reply = answer(host, ex.getRequestURI().getPath().substring(1), params, files, cookie);
        }
        catch (NoSuchElementException e)
        {
            reply = text(404, e.getMessage());
        }
        catch (RuntimeException e)
        {
            reply = text(400, e.toString());
        }
        if (reply.cookie != null)
        {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + reply.cookie + "; Path=/");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private synchronized Reply answer(String host, String path, Map<String, String> p, Map<String, byte[]> files,
                                      String cookie)
    {
        User me = cookie == null ? null : users.get(sessions.get(cookie));
        if (host.equals("push-server.example") && path.equals("adduser"))
        {
            User u = user(p.get("userID"));
            u.pushToken = p.get("deviceID");
            u.pushType = p.get("deviceType");
            return text(200, "1");
        }
        if (host.equals("insole-backend.example") && path.equals("updateStat"))
        {
            User u = user(p.get("userID"));
            u.notifyMission = Boolean.parseBoolean(p.get("isNotifyMission"));
            u.notifyEvent = Boolean.parseBoolean(p.get("isNotifyNewEvent"));
            u.notifyFriend = Boolean.parseBoolean(p.get("isNotifyFriend"));
            u.statUpdates++;
            return text(200, "1");
        }
        if (host.equals("api.service.example") && path.matches("01(/index/prefix-type/(jpn|eng))?"))
        {
            return html(noticePage(language(path)));
        }
        if (host.equals("img-host.example") || host.equals("insole-app.example") || host.equals(BASE))
        {
            if (path.equals("uploadImg") && !host.equals(BASE))
            {
                return text(200, store(need(files.get("img"))));
            }
            if (path.startsWith("pic/"))
            {
                byte[] image = images.get(path.substring(4));
                return image == null ? text(404, "no such picture") : new Reply(200, "image/png", image);
            }
        }
        if (!host.equals(BASE))
        {
            return text(404, "unknown page");
        }
        if (path.startsWith("text/keyword/") && advice.containsKey(path.substring(13)))
        {
            return text(200, advice.get(path.substring(13)));
        }
        if (path.matches("ranking(/index2/language/(ja|en))?"))
        {
            return me == null ? text(200, "\t-11") : html(rankingPage(me, language(path)));
        }
        switch (path)
        {
            case "getUserInfo":
            {
                User u = byUid(p.get("user"));
                JsonObject o = new JsonObject();
                if (u != null)
                {
                    o.addProperty("username", u.name);
                    o.addProperty("userGender", u.gender);
                    o.addProperty("height", u.height);
                    o.addProperty("weight", u.weight);
                    o.addProperty("age", u.age);
                    o.addProperty("nation", u.nation);
                    o.addProperty("userNote", u.note);
                    o.addProperty("userPicture", u.picture);
                }
                return text(200, o.toString());
            }
            case "join":
            {
                String uid = need(p.get("userAccountUID"));
                User u = byUid(uid);
                u = u == null ? new User() : u;
                u.uid = uid;
                u.accountType = p.get("userAccountType");
                u.uuid = p.get("uuid");
                u.name = need(p.get("username"));
                u.gender = Integer.parseInt(p.get("userGender"));
                u.age = Integer.parseInt(p.get("age"));
                u.height = Double.parseDouble(p.get("height"));
                u.weight = Double.parseDouble(p.get("weight"));
                u.nation = p.get("nation");
                u.note = p.get("userNote");
                u.friends = friendList(p.get("userFriendList"));
                if (files.containsKey("userPicture"))
                {
                    u.picture = "https://" + BASE + "/pic/" + store(files.get("userPicture"));
                }
                if (u.id == 0)
                {
                    u.id = users.size() + 1;
                    users.put(u.id, u);
                }
                return text(200, Integer.toString(u.id));
            }
            case "login":
            {
                User u = user(p.get("user"));
                Reply reply = text(200, Integer.toString(u.id));
                reply.cookie = new BigInteger(130, random).toString(32);
                sessions.put(reply.cookie, u.id);
                return reply;
            }
            case "updateFriends":
                if (me == null)
                {
                    return text(401, "login first");
                }
                me.friends = friendList(p.get("userFriendList"));
                return text(200, Integer.toString(me.friends.size()));
            case "backup/upload":
                user(p.get("user")).backup = need(files.get("DB"));
                return text(200, Integer.toString(files.get("DB").length));
            case "backup/download":
            {
                byte[] backup = user(p.get("user")).backup;
                return backup == null ? text(404, "no backup") : new Reply(200, "application/zip", backup);
            }
            case "updateRank":
            {
                User u = user(p.get("user"));
                for (int kind = 0; kind < 2; kind++)
                {
                    for (JsonElement day : JsonParser.parseString(p.get(kind == 0 ? "steps" : "cycles")).getAsJsonArray())
                    {
                        String date = day.getAsJsonArray().get(0).getAsString();
                        if (!u.days.containsKey(date))
                        {
                            u.days.put(date, new double[2]);
                        }
                        u.days.get(date)[kind] = day.getAsJsonArray().get(1).getAsDouble();
                    }
                }
                return text(200, Integer.toString(u.days.size()));
            }
            case "getRank":
            {
                User u = user(p.get("user"));
                int rank = 1;
                for (User other : users.values())
                {
                    rank += activity(other, lastDay(u)) > activity(u, lastDay(u)) ? 1 : 0;
                }
                return text(200, Integer.toString(rank));
            }
            case "getStepAvrg":
            {
                String from = dayBefore(WINDOW_DAYS - 1);
                double sum = 0;
                int n = 0;
                for (User u : users.values())
                {
                    for (Map.Entry<String, double[]> day : u.days.entrySet())
                    {
                        if (day.getKey().compareTo(from) >= 0)
                        {
                            sum += day.getValue()[0] + day.getValue()[1];
                            n++;
                        }
                    }
                }
                return text(200, Double.toString(n == 0 ? 0 : sum / n));
            }
            case "getPoint":
                return text(200, "\t" + (me == null ? -11 : balance(me)));
            case "pointExchange":
            {
                if (me == null)
                {
                    return text(401, "login first");
                }
                int point = Integer.parseInt(p.get("point"));
                if (point < 100 || point > balance(me))
                {
                    return text(400, "\t" + balance(me));
                }
                me.exchanges.add(new Object[] {point, p.get("shopID"), p.get("name"), new Date()});
                return text(200, "\t" + balance(me));
            }
            case "mission/complete":
            {
                if (me == null)
                {
                    return text(401, "login first");
                }
                Integer points = missionPoints.get(Integer.valueOf(p.get("missionID")));
                String key = p.get("missionID") + "/" + need(p.get("date"));
                if (points == null)
                {
                    return text(404, "unknown mission");
                }
                int awarded = me.completions.containsKey(key) ? 0 : points;
                me.completions.put(key, points);
                return text(200, Integer.toString(awarded));
            }
            case "getLatestFirmware":
                return new Reply(200, "application/octet-stream", firmware);
            default:
                return text(404, "unknown page");
        }
    }

    /** Adds an account as join would, and returns its id. */
    public synchronized int addUser(String uid, String name)
    {
        User u = new User();
        u.uid = uid;
        u.name = name;
        u.id = users.size() + 1;
        users.put(u.id, u);
        return u.id;
    }

    /** Credits the user with a mission done on a date, as mission/complete would. */
    public synchronized void complete(int id, int mission, String date)
    {
        users.get(id).completions.put(mission + "/" + date, missionPoints.get(mission));
    }

    /** How many updateStat calls came for the user, and the notices the last one asked for: mission, event, friend. */
    public synchronized String notifications(int id)
    {
        User u = users.get(id);
        return u.statUpdates + ": " + u.notifyMission + " " + u.notifyEvent + " " + u.notifyFriend;
    }

    private User user(String id)
    {
        User u = users.get(Integer.valueOf(id));
        if (u == null)
        {
            throw new NoSuchElementException("unknown user " + id);
        }
        return u;
    }

    private User byUid(String uid)
    {
        for (User u : users.values())
        {
            if (u.uid.equals(uid))
            {
                return u;
            }
        }
        return null;
    }

    private static <T> T need(T value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("missing parameter");
        }
        return value;
    }

    private static List<String> friendList(String json)
    {
        List<String> list = new ArrayList<>();
        if (json != null && !json.isEmpty())
        {
            for (JsonElement friend : JsonParser.parseString(json).getAsJsonArray())
            {
                list.add(friend.getAsString());
            }
        }
        return list;
    }

    private static int balance(User u)
    {
        int sum = 0;
        for (int points : u.completions.values())
        {
            sum += points;
        }
        for (Object[] exchange : u.exchanges)
        {
            sum -= (Integer) exchange[0];
        }
        return sum;
    }

    private static double activity(User u, String date)
    {
        double[] day = u.days.get(date);
        return day == null ? 0 : day[0] + day[1];
    }

    // the latest day the user reported, or today when none
    private static String lastDay(User u)
    {
        return u.days.isEmpty() ? today() : ((TreeMap<String, double[]>) u.days).lastKey();
    }

    private String rankingPage(User me, int lang)
    {
        // every user ordered by the activity reported for the day, most first; then the friends among them
        final String date = lastDay(me);
        List<User> all = new ArrayList<>(users.values());
        all.sort((a, b) -> Double.compare(activity(b, date), activity(a, date)));
        List<User> friends = new ArrayList<>();
        for (User u : all)
        {
            if (u == me || me.friends.contains(u.uid))
            {
                friends.add(u);
            }
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (int table = 0; table < 2; table++)
        {
            page.append("<h2>").append(RANKING_WORDS[lang][table]).append(" ").append(date).append("</h2><ol>");
            for (User u : table == 0 ? all : friends)
            {
                page.append(u == me ? "<li><b>" : "<li>").append(escape(u.name)).append(" ")
                        .append(Math.round(activity(u, date))).append(u == me ? "</b></li>" : "</li>");
            }
            page.append("</ol>");
        }
        return page.append("</body></html>").toString();
    }

    private String noticePage(int lang)
    {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>")
                .append(NOTICE_TITLES[lang]).append("</h2><ul>");
        for (String[] notice : notices)
        {
            page.append("<li>").append(notice[0]).append(" ").append(escape(notice[lang + 1])).append("</li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    // index into LANGS from the end of a ranking or notice path
    private static int language(String path)
    {
        return path.endsWith("ja") || path.endsWith("jpn") ? 1 : path.endsWith("en") || path.endsWith("eng") ? 2 : 0;
    }

    private String store(byte[] image)
    {
        String name = new BigInteger(64, random).toString(16) + ".png";
        images.put(name, image);
        return name;
    }

    // Intel HEX records of the image at the address: extended linear address, data, end of file
    private static byte[] intelHex(int address, byte[] image)
    {
        StringBuilder hex = new StringBuilder(record(4, 0, new byte[] {(byte) (address >> 24), (byte) (address >> 16)}));
        for (int at = 0; at < image.length; at += 16)
        {
            hex.append(record(0, (address + at) & 0xFFFF, Arrays.copyOfRange(image, at, Math.min(at + 16, image.length))));
        }
        return hex.append(record(1, 0, new byte[0])).toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String record(int type, int offset, byte[] data)
    {
        StringBuilder line = new StringBuilder(String.format(":%02X%04X%02X", data.length, offset, type));
        int sum = data.length + (offset >> 8) + offset + type;
        for (byte b : data)
        {
            line.append(String.format("%02X", b));
            sum += b;
        }
        return line.append(String.format("%02X\r\n", -sum & 0xFF)).toString();
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String today()
    {
        return dayBefore(0);
    }

    // a date as the app reports it: yyyy-MM-dd in Asia/Seoul (TrackingFragment.java:1843)
    private static String dayBefore(int days)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return format.format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static Reply text(int status, String body)
    {
        return new Reply(status, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String body)
    {
        return new Reply(200, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // query string, then the body: url-encoded form or multipart (files are the parts with a filename)
    private static void readParams(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files)
            throws IOException
    {
        formParams(ex.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; )
        {
            out.write(buf, 0, n);
        }
        byte[] body = out.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data"))
        {
            formParams(new String(body, StandardCharsets.ISO_8859_1), params);
            return;
        }
        // bytes as ISO-8859-1 chars, one for one, so that indexes in the text are indexes in the body
        String boundary = "\r\n--" + type.replaceAll(".*boundary=", "");
        String all = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        for (int at = all.indexOf(boundary), next; at >= 0; at = next)
        {
            next = all.indexOf(boundary, at + boundary.length());
            int head = all.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next)
            {
                break;
            }
            String headers = all.substring(at + boundary.length(), head);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = all.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename="))
            {
                files.put(name, content);
            }
            else
            {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static void formParams(String form, Map<String, String> params) throws IOException
    {
        if (form == null || form.isEmpty())
        {
            return;
        }
        for (String pair : form.split("&"))
        {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
