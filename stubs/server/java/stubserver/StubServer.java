/*
 * Serves every request through one handler: handle takes the server's lock, route picks a branch
 * by path prefix, and each branch writes JSON, an image or an HTML page, while a thrown Fail
 * carries its status and plain-text sentence back to handle. The constructor reads the whole seed
 * and generates its images before the HTTP server starts, so the first request already sees every
 * seeded user, guide, draft, like, follow, comment and notification. Lookups by id go through get,
 * which throws a 404 Fail, and list routes are cut by page using the skip and limit query keys.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the app's REST backend (/api/), its image host (static host /static/ and resizer /resize/), Twitter's
 * account lookup (/twitter/), the public web site (/web/) and the user and object store read by the Parse SDK
 * stand-in (/parse/), all on one port of this machine. State lives in memory, seeded at every start from stubs/server/seed.json
 * (relative to the working directory, or the file named by the system property stubs.seed); seed images are solid
 * colour PNGs made at start. The access token never expires and the bearer is not checked: the user id in the path
 * is trusted. Run: java -cp <classes>:<android-all jar> stubserver.StubServer [port]   (port 18089 by default)
 *
 * Contracts between these app request classes and this server:
 * - Sign-up (SignUpFacebookRequest / SignUpTwitterRequest): POST /api/signup, Content-Type application/json, body
 *   {"provider":"facebook"|"twitter","id","username","name","picture", facebook: "access_token","expiration_date";
 *   twitter: "consumer_key","consumer_secret","auth_token","auth_token_secret"}
 *   -> 200 {"objectId":"<uid>","sessionToken":"<tok>","isNew":true|false}; the same provider+id signs in the same
 *   user (isNew false). Anything else -> 400 with a plain-text sentence. The app then becomes that user through the
 *   Parse stand-in: GET /parse/User/me with header Session.
 * - Comment add/remove (GuideUserCommentRequest(userId, guideId, content, remove)): POST /api/users/<uid>/comment/<gid>
 *   form body content=<text> (Bearer, x-www-form-urlencoded) -> 200 {"numComments":n}; DELETE the same path with the
 *   same form body removes one comment of uid on gid with that text -> 200 {"numComments":n}.
 * - Avatar (CurrentUserUploadPictureRequest(base64, flag)): POST /api/users/<uid>/picture, form picture=<base64>&flag=
 *   <0|1> (Bearer) -> stores the decoded bytes as users/user_<uid>.png -> 200 {"url":<static url>}.
 * - Steps: PUT /api/drafts/<did>/steps/<sid> {"content","isCover","sequence"} creates or updates the step;
 *   DELETE /api/drafts/<did>/steps/<sid> -> 200 {}.
 * Other routes:
 * - GET /static/<key> (users/user_<id>.png, steps/step_<id>.png, users/tw_<id>.png, topics/<name>.png) as image/png;
 *   PUT /static/<key> stores the bytes (the S3 stand-in). GET /resize/<W>x<H>/<full static URL> serves the stored
 *   image of that URL, not resized.
 * - GET /twitter/users/show.json?user_id=<id> -> {"id_str","name","screen_name","profile_image_url"}.
 * - GET /parse/User/me (header Session: the user's session token), GET /parse/User/<id>, GET|PUT
 *   /parse/<class>/<id> for other classes. User JSON: id, username, fullName, bio, email, location, website, isMaker,
 *   channels, notifications ({"class":"Notifications","id":"n_<uid>"}, the object that holds "nots").
 * - GET /web/me-<uid>/cashout-details?access_token=<t>: earnings page; any other /web/ path: a page for the guide
 *   whose nameId it is (or whose id ends it), else a plain page.
 */
public class StubServer implements HttpHandler {

    private static final long MINUTE = 60000L, DAY = 86400000L;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> guides = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> drafts = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> parseObjects = new HashMap<String, JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final List<JSONObject> notifications = new ArrayList<JSONObject>();
    private final Set<String> likes = new LinkedHashSet<String>();   // "<uid> <gid>"
    private final Set<String> follows = new LinkedHashSet<String>(); // "<follower> <followee>"
    private final Map<String, String> tokens = new HashMap<String, String>(); // access token -> uid
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final List<String> topics = new ArrayList<String>();
    private JSONArray twitter;
    private String season;
    private int nextId = 1000;

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static StubServer start(int port) {
        String seed = System.getProperty("stubs.seed", "stubs/server/seed.json");
        try {
            return new StubServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Stub server can't start on port " + port + " with seed " + seed, e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("Stub server on http://localhost:" + port + "/");
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private StubServer(int port, JSONObject seed) throws IOException, JSONException {
        long now = System.currentTimeMillis();
        JSONArray a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) addUser(a.getJSONObject(i));
        twitter = seed.getJSONArray("twitter");
        season = seed.getString("seasonality");
        images.put("topics/" + slug(season) + ".png", png(season));
        a = seed.getJSONArray("topics");
        for (int i = 0; i < a.length(); i++) {
            topics.add(a.getString(i));
            images.put("topics/" + slug(a.getString(i)) + ".png", png(a.getString(i)));
        }
        a = seed.getJSONArray("guides");
        for (int i = 0; i < a.length(); i++) {
            JSONObject g = a.getJSONObject(i);
            g.put("time", now - g.getLong("age") * DAY).put("nameId", slug(g.getString("title")));
            g.put("steps", steps(g.getJSONArray("steps")));
            guides.put(g.getString("id"), g);
        }
        a = seed.getJSONArray("drafts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject d = a.getJSONObject(i);
            d.put("steps", steps(d.getJSONArray("steps")));
            drafts.put(d.getString("id"), d);
        }
        a = seed.getJSONArray("likes");
        for (int i = 0; i < a.length(); i++) likes.add(a.getJSONArray(i).getString(0) + " " + a.getJSONArray(i).getString(1));
        a = seed.getJSONArray("follows");
        for (int i = 0; i < a.length(); i++) follows.add(a.getJSONArray(i).getString(0) + " " + a.getJSONArray(i).getString(1));
        a = seed.getJSONArray("comments");
        for (int i = 0; i < a.length(); i++) {
            JSONArray c = a.getJSONArray(i);
            comments.add(new JSONObject().put("gid", c.getString(0)).put("uid", c.getString(1))
                    .put("content", c.getString(2)).put("time", now - c.getLong(3) * MINUTE));
        }
        a = seed.getJSONArray("notifications");
        for (int i = 0; i < a.length(); i++) {
            JSONArray n = a.getJSONArray(i);
            addNotification(n.getString(0), n.getString(1), n.getString(2), n.isNull(3) ? null : n.getString(3),
                    n.isNull(4) ? null : n.getString(4), now - n.getLong(5) * MINUTE);
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
    }

    /** Seed rows [id, caption] or [id, caption, isCover] become step objects in that order. */
    private JSONArray steps(JSONArray rows) throws JSONException, IOException {
        JSONArray steps = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONArray r = rows.getJSONArray(i);
            JSONObject s = new JSONObject().put("id", r.getString(0)).put("content", r.getString(1));
            if (r.length() > 2) s.put("isCover", r.getBoolean(2)).put("sequence", i);
            images.put("steps/step_" + r.getString(0) + ".png", png(r.getString(0)));
            steps.put(s);
        }
        return steps;
    }

    private void addUser(JSONObject u) throws JSONException, IOException {
        String id = u.getString("id");
        if (!u.has("channels")) {
            u.put("channels", new JSONArray().put("guide_" + id).put("social_" + id).put("achvmts_" + id).put("news"));
        }
        u.put("watermark", 0L);
        users.put(id, u);
        parseObjects.put("Notifications/n_" + id, new JSONObject().put("id", "n_" + id).put("nots", new JSONArray()));
        if (!images.containsKey("users/user_" + id + ".png")) images.put("users/user_" + id + ".png", png(id));
    }

    private void addNotification(String to, String code, String content, String gid, String uid, long time) throws JSONException {
        if (to.equals(uid)) return;
        notifications.add(new JSONObject().put("to", to).put("code", code).put("content", content).put("gid", gid)
                .put("uid", uid).put("time", time));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            synchronized (this) {
                route(ex, path);
            }
        } catch (Fail f) {
            send(ex, f.code, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path) throws Exception {
        String m = ex.getRequestMethod();
        JSONObject q = form(ex.getRequestURI().getRawQuery());
        byte[] raw = readAll(ex.getRequestBody());
        if (path.startsWith("/api/")) {
            String body = new String(raw, StandardCharsets.UTF_8).trim();
            json(ex, api(ex, m, path.substring(5).split("/"), q, body.startsWith("{") ? new JSONObject(body) : form(body)));
        } else if (path.startsWith("/static/") && m.equals("PUT")) {
            // S3 keeps the Content-Type that was uploaded and expects signed requests, and a
            // successful put has an empty body. This store checks no signature, keeps only the
            // bytes, and answers with a JSON body of key and size.
            images.put(path.substring(8), raw);
            json(ex, new JSONObject().put("key", path.substring(8)).put("size", raw.length));
        } else if (path.startsWith("/static/")) {
            image(ex, path.substring(8));
        } else if (path.startsWith("/resize/")) {
            String url = dec(path.substring(path.indexOf('/', 8) + 1));
            image(ex, url.contains("/static/") ? url.substring(url.indexOf("/static/") + 8) : url);
        } else if (path.equals("/twitter/users/show.json")) {
            // Twitter's users/show.json answers only authenticated requests and returns a full
            // user object. This route checks no credentials and returns only id_str, name,
            // screen_name and profile_image_url.
            json(ex, twitterUser(ex, q.optString("user_id")));
        } else if (path.startsWith("/parse/")) {
            json(ex, parse(ex, m, path.substring(7).split("/"), new String(raw, StandardCharsets.UTF_8)));
        } else if (path.startsWith("/web/")) {
            web(ex, dec(path.substring(5)), q);
        } else {
            throw new Fail(404, "Nothing is served at " + path + ".");
        }
    }

    // ---------------------------------------------------------------------------------------------------- REST API

    private Object api(HttpExchange ex, String m, String[] p, JSONObject q, JSONObject b) throws Exception {
        int n = p.length;
        String a = p[0];
        if (a.equals("oauth") && n == 2 && p[1].equals("access_token") && m.equals("POST")) return accessToken(b);
        if (a.equals("homefeed") && n == 1) return homeFeed(ex);
        if (a.equals("signup") && n == 1 && m.equals("POST")) return signUp(b);
        if (a.equals("guides") && n == 1) return guideList(q);
        if (a.equals("guides") && n == 2) return guideDetail(get(guides, p[1], "guide"));
        if (a.equals("guides") && n == 3 && p[2].equals("comments")) return commentList(get(guides, p[1], "guide"));
        if (a.equals("users") && n == 1) return userList(q);
        if (a.equals("users")) {
            JSONObject u = get(users, p[1], "user");
            if (n == 2) return user(m, u, b);
            if (n == 3) return userSub(ex, m, u, p[2], q, b);
            if (n == 4) return userAct(m, u, p[2], p[3], b);
        }
        if (a.equals("drafts") && n == 1 && m.equals("POST")) {
            JSONObject d = new JSONObject().put("id", "d" + nextId++).put("uid", get(users, b.optString("uid"), "user").getString("id"))
                    .put("title", "").put("inreview", false).put("supplies", new JSONArray()).put("steps", new JSONArray());
            drafts.put(d.getString("id"), d);
            return draft(d);
        }
        if (a.equals("drafts") && n >= 2) return draftRoute(m, p, b);
        throw new Fail(404, "Unknown call " + m + " " + String.join("/", p) + ".");
    }

    private JSONObject accessToken(JSONObject b) throws Exception {
        String uid = get(users, b.optString("username"), "user").getString("id");
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(uid)) return new JSONObject().put("access_token", e.getKey()).put("token_type", "bearer");
        }
        String token = "at" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return new JSONObject().put("access_token", token).put("token_type", "bearer");
    }

    private JSONObject homeFeed(HttpExchange ex) throws JSONException {
        JSONArray t = new JSONArray();
        for (String name : topics) t.put(new JSONObject().put("name", name).put("url", host(ex) + "static/topics/" + slug(name) + ".png"));
        return new JSONObject().put("topics", t)
                .put("seasonality", new JSONObject().put("name", season).put("url", host(ex) + "static/topics/" + slug(season) + ".png"));
    }

    private JSONObject signUp(JSONObject b) throws Exception {
        String provider = b.optString("provider"), pid = b.optString("id");
        if (!(provider.equals("facebook") || provider.equals("twitter")) || pid.isEmpty()) {
            throw new Fail(400, "Sign-up needs a provider (facebook or twitter) and an account id.");
        }
        for (JSONObject u : users.values()) {
            if (provider.equals(u.optString("provider")) && pid.equals(u.optString("providerId"))) {
                u.put("auth", b);
                return new JSONObject().put("objectId", u.getString("id")).put("sessionToken", u.getString("session")).put("isNew", false);
            }
        }
        String id = "u" + nextId++, username = b.optString("username").isEmpty() ? id : b.optString("username");
        for (int i = 2; usernameTaken(username, id); i++) username = b.optString("username") + i;
        JSONObject u = new JSONObject().put("id", id).put("username", username).put("fullName", b.optString("name"))
                .put("email", "").put("bio", "").put("location", "").put("website", "").put("isMaker", false)
                .put("featured", false).put("balance", 0).put("session", "r" + UUID.randomUUID().toString().replace("-", ""))
                .put("provider", provider).put("providerId", pid).put("picture", b.optString("picture")).put("auth", b);
        addUser(u);
        addNotification(id, "USWEL", "Welcome, " + name(u) + "! Start by exploring the guides.", null, null, System.currentTimeMillis());
        return new JSONObject().put("objectId", id).put("sessionToken", u.getString("session")).put("isNew", true);
    }

    private boolean usernameTaken(String username, String self) {
        for (JSONObject u : users.values()) {
            if (username.equalsIgnoreCase(u.optString("username")) && !self.equals(u.optString("id"))) return true;
        }
        return false;
    }

    private JSONObject guideList(JSONObject q) throws JSONException {
        final String type = q.optString("type"), with = q.optString("with");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject g : guides.values()) {
            if (type.equals("category") && has(g, "categories", with) || type.equals("topic") && has(g, "topics", with)
                    || type.equals("material") && has(g, "materials", with) || type.equals("recent") || type.equals("trending")
                    || type.equals("seasonality") && with.equalsIgnoreCase(g.optString("season"))) {
                list.add(g);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                int byLikes = type.equals("trending") ? likers(y) - likers(x) : 0;
                return byLikes != 0 ? byLikes : Long.compare(y.optLong("time"), x.optLong("time"));
            }
        });
        JSONArray results = new JSONArray();
        for (JSONObject g : page(list, q, 10)) results.put(guideItem(g));
        return new JSONObject().put("results", results);
    }

    private static boolean has(JSONObject o, String key, String value) {
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equalsIgnoreCase(value)) return true;
        return false;
    }

    private int likers(JSONObject g) {
        return pairs(likes, 1, g.optString("id")).size();
    }

    private JSONObject guideItem(JSONObject g) throws JSONException {
        JSONArray steps = g.getJSONArray("steps");
        return new JSONObject().put("id", g.getString("id")).put("title", g.getString("title"))
                .put("cover", steps.length() > 0 ? steps.getJSONObject(0).getString("id") : "")
                .put("numLikes", likers(g)).put("uid", g.getString("uid"));
    }

    private JSONObject guideDetail(JSONObject g) throws JSONException {
        JSONObject o = names(guideItem(g), users.get(g.getString("uid")));
        int n = 0;
        for (JSONObject c : comments) if (c.getString("gid").equals(g.getString("id"))) n++;
        return o.put("nameId", g.getString("nameId")).put("numComments", n)
                .put("supplies", g.getJSONArray("supplies")).put("steps", g.getJSONArray("steps"));
    }

    private JSONObject commentList(JSONObject g) throws JSONException {
        JSONArray results = new JSONArray();
        for (JSONObject c : comments) {
            JSONObject u = users.get(c.getString("uid"));
            if (c.getString("gid").equals(g.getString("id")) && u != null) {
                results.put(names(new JSONObject().put("id", u.getString("id")), u).put("content", c.getString("content")));
            }
        }
        return new JSONObject().put("results", results);
    }

    private JSONObject userList(JSONObject q) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : users.values()) if (!q.optString("type").equals("featured") || u.optBoolean("featured")) list.add(u);
        return new JSONObject().put("results", userItems(page(list, q, 25)));
    }

    private JSONArray userItems(List<JSONObject> list) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject u : list) a.put(names(new JSONObject().put("id", u.getString("id")), u));
        return a;
    }

    /** Display keys of a user: fullName when it is set (else the list shows username), username and isMaker. */
    private static JSONObject names(JSONObject o, JSONObject u) throws JSONException {
        if (u == null) return o;
        if (!u.optString("fullName").isEmpty()) o.put("fullName", u.getString("fullName"));
        return o.put("username", u.optString("username")).put("isMaker", u.optBoolean("isMaker"));
    }

    private static String name(JSONObject u) {
        return u.optString("fullName").isEmpty() ? u.optString("username") : u.optString("fullName");
    }

    private JSONObject profile(JSONObject u) throws JSONException {
        String id = u.getString("id");
        int numGuides = 0, numDrafts = 0;
        for (JSONObject g : guides.values()) if (g.getString("uid").equals(id)) numGuides++;
        for (JSONObject d : drafts.values()) if (d.getString("uid").equals(id)) numDrafts++;
        return new JSONObject().put("id", id).put("username", u.optString("username")).put("fullName", u.optString("fullName"))
                .put("website", u.optString("website")).put("bio", u.optString("bio")).put("location", u.optString("location"))
                .put("isMaker", u.optBoolean("isMaker")).put("numFollowers", pairs(follows, 1, id).size())
                .put("numFollowing", pairs(follows, 0, id).size()).put("numGuides", numGuides).put("numDrafts", numDrafts)
                .put("numLikes", pairs(likes, 0, id).size());
    }

    private JSONObject user(String m, JSONObject u, JSONObject b) throws Exception {
        String id = u.getString("id");
        if (m.equals("PUT")) {
            if (b.has("username") && usernameTaken(b.getString("username"), id)) throw new Fail(409, "That username is already taken.");
            for (String key : new String[] {"username", "fullName", "website", "bio", "email", "location", "password"}) {
                if (b.has(key)) u.put(key, b.getString(key));
            }
        } else if (m.equals("DELETE")) {
            users.remove(id);
            for (Iterator<String> i = likes.iterator(); i.hasNext(); ) if (i.next().startsWith(id + " ")) i.remove();
            for (Iterator<String> i = follows.iterator(); i.hasNext(); ) if ((" " + i.next() + " ").contains(" " + id + " ")) i.remove();
            for (Iterator<JSONObject> i = comments.iterator(); i.hasNext(); ) if (i.next().getString("uid").equals(id)) i.remove();
            for (Iterator<JSONObject> i = notifications.iterator(); i.hasNext(); ) if (i.next().getString("to").equals(id)) i.remove();
            for (Iterator<JSONObject> i = drafts.values().iterator(); i.hasNext(); ) if (i.next().getString("uid").equals(id)) i.remove();
            tokens.values().remove(id);
            return new JSONObject().put("removed", id);
        }
        return profile(u);
    }

    private static List<String> pairs(Set<String> set, int side, String id) {
        List<String> result = new ArrayList<String>();
        for (String s : set) {
            String[] ab = s.split(" ");
            if (ab[side].equals(id)) result.add(ab[1 - side]);
        }
        return result;
    }

    private Object userSub(HttpExchange ex, String m, JSONObject u, String sub, JSONObject q, JSONObject b) throws Exception {
        String id = u.getString("id");
        if (sub.equals("social")) {
            return new JSONObject().put("likes", new JSONArray(pairs(likes, 0, id))).put("following", new JSONArray(pairs(follows, 0, id)));
        }
        if (sub.equals("activity")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = notifications.size() - 1; i >= 0; i--) if (notifications.get(i).getString("to").equals(id)) list.add(notifications.get(i));
            JSONArray results = new JSONArray();
            for (JSONObject n : page(list, q, 50)) {
                results.put(new JSONObject().put("code", n.getString("code")).put("content", n.getString("content"))
                        .put("gid", n.opt("gid")).put("uid", n.opt("uid")));
            }
            return new JSONObject().put("results", results);
        }
        if (sub.equals("activity-new-count")) {
            int count = 0;
            for (JSONObject n : notifications) if (n.getString("to").equals(id) && n.getLong("time") > u.getLong("watermark")) count++;
            return new JSONObject().put("count", count);
        }
        if (sub.equals("activity-raise-watermark") && m.equals("POST")) {
            u.put("watermark", Math.max(u.getLong("watermark"), b.optLong("watermark", System.currentTimeMillis())));
            return new JSONObject().put("watermark", u.getLong("watermark"));
        }
        if (sub.equals("picture") && m.equals("POST")) {
            String data = b.optString("picture").replaceAll("\\s", "");
            try {
                images.put("users/user_" + id + ".png", Base64.getDecoder().decode(data));
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "The picture is not valid base64.");
            }
            return new JSONObject().put("url", host(ex) + "static/users/user_" + id + ".png");
        }
        if (sub.equals("drafts")) {
            JSONArray results = new JSONArray();
            for (JSONObject d : drafts.values()) {
                if (!d.getString("uid").equals(id)) continue;
                String cover = "";
                JSONArray steps = d.getJSONArray("steps");
                for (int i = 0; i < steps.length(); i++) if (steps.getJSONObject(i).optBoolean("isCover")) cover = steps.getJSONObject(i).getString("id");
                results.put(new JSONObject().put("id", d.getString("id")).put("title", d.getString("title"))
                        .put("cover", cover).put("inreview", d.getBoolean("inreview")));
            }
            return new JSONObject().put("results", results);
        }
        String c = sub.toLowerCase();
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (c.equals("followers") || c.equals("following")) {
            for (String other : pairs(follows, c.equals("followers") ? 1 : 0, id)) list.add(users.get(other));
            Collections.reverse(list);
            return new JSONObject().put("results", userItems(page(list, q, 25)));
        }
        if (c.equals("likes")) {
            for (String gid : pairs(likes, 0, id)) if (guides.containsKey(gid)) list.add(guides.get(gid));
            Collections.reverse(list);
        } else if (c.equals("guides")) {
            for (JSONObject g : guides.values()) if (g.getString("uid").equals(id)) list.add(g);
        } else {
            throw new Fail(404, "A user has no collection named " + sub + ".");
        }
        JSONArray results = new JSONArray();
        for (JSONObject g : page(list, q, 10)) results.put(guideItem(g));
        return new JSONObject().put("results", results);
    }

    private Object userAct(String m, JSONObject u, String verb, String target, JSONObject b) throws Exception {
        String id = u.getString("id");
        long now = System.currentTimeMillis();
        boolean add = m.equals("POST");
        if (!add && !m.equals("DELETE")) throw new Fail(405, "Use POST or DELETE.");
        if (verb.equals("like")) {
            JSONObject g = get(guides, target, "guide");
            if (add ? likes.add(id + " " + target) : likes.remove(id + " " + target)) {
                if (add) addNotification(g.getString("uid"), "GULIK", name(u) + " liked your guide \"" + g.getString("title") + "\".", target, id, now);
            }
            return new JSONObject().put("numLikes", likers(g));
        }
        if (verb.equals("follow")) {
            JSONObject other = get(users, target, "user");
            if (target.equals(id)) throw new Fail(400, "You can't follow yourself.");
            if (add ? follows.add(id + " " + target) : follows.remove(id + " " + target)) {
                if (add) addNotification(target, "SOFOL", name(u) + " started following you.", null, id, now);
            }
            return new JSONObject().put("numFollowers", pairs(follows, 1, other.getString("id")).size());
        }
        if (verb.equals("comment")) {
            JSONObject g = get(guides, target, "guide");
            String content = b.optString("content");
            if (add) {
                if (content.trim().isEmpty()) throw new Fail(400, "A comment needs some text.");
                comments.add(new JSONObject().put("gid", target).put("uid", id).put("content", content).put("time", now));
                addNotification(g.getString("uid"), "SOCOM", name(u) + " commented on \"" + g.getString("title") + "\": " + content, target, id, now);
            } else {
                for (Iterator<JSONObject> i = comments.iterator(); i.hasNext(); ) {
                    JSONObject c = i.next();
                    if (c.getString("gid").equals(target) && c.getString("uid").equals(id) && c.getString("content").equals(content)) {
                        i.remove();
                        break;
                    }
                }
            }
            return new JSONObject().put("numComments", guideDetail(g).getInt("numComments"));
        }
        throw new Fail(404, "Unknown action " + verb + ".");
    }

    private static <T> List<T> page(List<T> list, JSONObject q, int limit) {
        int skip = Math.max(0, q.optInt("skip", 0));
        return list.subList(Math.min(skip, list.size()), Math.min(list.size(), skip + Math.max(0, q.optInt("limit", limit))));
    }

    // ---------------------------------------------------------------------------------------------------- drafts

    private Object draftRoute(String m, String[] p, JSONObject b) throws Exception {
        if (p.length == 2 && m.equals("DELETE")) {
            JSONObject d = drafts.get(p[1]);
            if (d != null && d.getBoolean("inreview")) throw new Fail(409, "A draft in review can't be removed.");
            drafts.remove(p[1]);
            return new JSONObject().put("removed", p[1]);
        }
        JSONObject d = get(drafts, p[1], "draft");
        if (p.length == 2 && m.equals("PUT")) {
            if (b.has("title")) d.put("title", b.getString("title"));
            if (b.has("supplies")) d.put("supplies", b.getJSONArray("supplies"));
        } else if (p.length == 3 && p[2].equals("submit") && m.equals("POST")) {
            d.put("inreview", true);
        } else if (p.length == 4 && p[2].equals("steps") && !m.equals("GET")) {
            JSONArray steps = d.getJSONArray("steps");
            String sid = p[3];
            JSONObject step = null;
            for (int i = 0; i < steps.length(); i++) if (steps.getJSONObject(i).getString("id").equals(sid)) step = steps.getJSONObject(i);
            if (m.equals("DELETE")) {
                List<JSONObject> kept = new ArrayList<JSONObject>();
                for (int i = 0; i < steps.length(); i++) if (steps.getJSONObject(i) != step) kept.add(steps.getJSONObject(i));
                d.put("steps", new JSONArray(kept));
                return new JSONObject().put("removed", sid);
            }
            if (step == null) {
                steps.put(step = new JSONObject().put("id", sid).put("content", "").put("isCover", false).put("sequence", steps.length()));
            }
            if (b.has("content")) step.put("content", b.getString("content"));
            if (b.has("isCover")) step.put("isCover", b.getBoolean("isCover"));
            if (b.has("sequence")) step.put("sequence", b.getInt("sequence"));
            List<JSONObject> sorted = new ArrayList<JSONObject>();
            for (int i = 0; i < steps.length(); i++) sorted.add(steps.getJSONObject(i));
            Collections.sort(sorted, new Comparator<JSONObject>() {
                public int compare(JSONObject x, JSONObject y) {
                    return x.optInt("sequence") - y.optInt("sequence");
                }
            });
            d.put("steps", new JSONArray(sorted));
            return step;
        } else if (!(p.length == 2 && m.equals("GET"))) {
            throw new Fail(404, "Unknown draft call " + m + " " + String.join("/", p) + ".");
        }
        return draft(d);
    }

    private static JSONObject draft(JSONObject d) throws JSONException {
        return new JSONObject().put("id", d.getString("id")).put("title", d.getString("title")).put("inreview", d.getBoolean("inreview"))
                .put("supplies", d.getJSONArray("supplies")).put("steps", d.getJSONArray("steps"));
    }

    // ---------------------------------------------------------------------------------------------------- other hosts

    private JSONObject twitterUser(HttpExchange ex, String id) throws Exception {
        String name = null, screenName = null;
        for (int i = 0; i < twitter.length(); i++) {
            if (twitter.getJSONObject(i).getString("id").equals(id)) {
                name = twitter.getJSONObject(i).getString("name");
                screenName = twitter.getJSONObject(i).getString("screenName");
            }
        }
        for (JSONObject u : users.values()) {
            if ("twitter".equals(u.optString("provider")) && id.equals(u.optString("providerId"))) {
                name = u.optString("fullName");
                screenName = u.optString("username");
            }
        }
        // Twitter reports an unknown user as a JSON errors object. Here the 404 body is the
        // plain-text sentence carried by Fail.
        if (name == null) throw new Fail(404, "No Twitter account has the id " + id + ".");
        if (!images.containsKey("users/tw_" + id + ".png")) images.put("users/tw_" + id + ".png", png("tw" + id));
        return new JSONObject().put("id_str", id).put("name", name).put("screen_name", screenName)
                .put("profile_image_url", host(ex) + "static/users/tw_" + id + ".png");
    }

    private JSONObject parse(HttpExchange ex, String m, String[] p, String body) throws Exception {
        if (p.length != 2) throw new Fail(404, "Unknown store path " + String.join("/", p) + ".");
        if (p[0].equals("User")) {
            JSONObject u = users.get(p[1]);
            if (p[1].equals("me")) {
                String session = ex.getRequestHeaders().getFirst("Session");
                for (JSONObject each : users.values()) if (each.has("session") && each.getString("session").equals(session)) u = each;
            }
            if (u == null) throw new Fail(404, "There is no user " + p[1] + ".");
            JSONObject o = new JSONObject().put("id", u.getString("id"));
            for (String key : new String[] {"username", "fullName", "bio", "email", "location", "website"}) o.put(key, u.optString(key));
            return o.put("isMaker", u.optBoolean("isMaker")).put("channels", u.getJSONArray("channels")).put("notifications",
                    new JSONObject().put("class", "Notifications").put("id", "n_" + u.getString("id")));
        }
        String key = p[0] + "/" + p[1];
        JSONObject o = parseObjects.get(key);
        if (m.equals("PUT")) {
            // Parse's REST API answers an update of an object id it does not hold with an
            // object-not-found error. Here a PUT to a missing class and id creates the object
            // first, then merges the body into it.
            if (o == null) parseObjects.put(key, o = new JSONObject().put("id", p[1]));
            JSONObject b = new JSONObject(body);
            for (Iterator<String> i = b.keys(); i.hasNext(); ) {
                String k = i.next();
                if (!k.equals("id")) o.put(k, b.get(k));
            }
        }
        if (o == null) throw new Fail(404, "There is no " + p[0] + " " + p[1] + ".");
        return o;
    }

    private void web(HttpExchange ex, String rest, JSONObject q) throws Exception {
        if (rest.startsWith("me-") && rest.endsWith("/cashout-details")) {
            JSONObject u = get(users, rest.substring(3, rest.indexOf('/')), "user");
            int numGuides = 0, numLikes = 0;
            for (JSONObject g : guides.values()) {
                if (g.getString("uid").equals(u.getString("id"))) {
                    numGuides++;
                    numLikes += likers(g);
                }
            }
            html(ex, "Earnings of " + name(u), "<p>Balance: $" + String.format("%.2f", u.optDouble("balance", 0))
                    + "</p><p>Published guides: " + numGuides + "</p><p>Likes on your guides: " + numLikes + "</p>");
            return;
        }
        for (JSONObject g : guides.values()) {
            if (rest.equals(g.getString("nameId")) || rest.endsWith("/" + g.getString("id"))) {
                StringBuilder steps = new StringBuilder();
                JSONArray a = g.getJSONArray("steps");
                for (int i = 0; i < a.length(); i++) steps.append("<li>").append(esc(a.getJSONObject(i).getString("content"))).append("</li>");
                JSONObject author = users.get(g.getString("uid"));
                html(ex, g.getString("title"), "<p>by " + esc(author == null ? "" : name(author)) + "</p><ol>" + steps + "</ol>");
                return;
            }
        }
        html(ex, "Crafts guides", "<p>" + esc(rest) + "</p><p>" + guides.size() + " guides to explore.</p>");
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------------------------------------------- helpers

    private void image(HttpExchange ex, String key) throws Exception {
        byte[] b = images.get(key);
        if (b == null) throw new Fail(404, "No image " + key + ".");
        // Every key is served as image/png, whatever bytes were put under it. S3 would return the
        // Content-Type stored with the object.
        send(ex, 200, "image/png", b);
    }

    private static JSONObject get(Map<String, JSONObject> map, String id, String what) throws Fail {
        JSONObject o = map.get(id);
        if (o == null) throw new Fail(404, "There is no " + what + " " + id + ".");
        return o;
    }

    private static String host(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    private static String slug(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String dec(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static JSONObject form(String s) throws Exception {
        JSONObject o = new JSONObject();
        if (s == null) return o;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) o.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    /** A 64x64 solid colour PNG; the colour comes from the seed text, so each image has its own. */
    static byte[] png(String seed) throws IOException {
        int h = seed.hashCode() * 0x9E3779B1, size = 64;
        byte[] row = new byte[1 + size * 3];
        for (int x = 0; x < size; x++) {
            row[1 + x * 3] = (byte) (h >>> 16 | 0x40);
            row[2 + x * 3] = (byte) (h >>> 8 | 0x40);
            row[3 + x * 3] = (byte) (h | 0x40);
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
        for (int y = 0; y < size; y++) deflate.write(row);
        deflate.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(data, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(data, "IDAT", pixels.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
