/*
 * Stand-in for the app's backend: the server behind http/RetrofitApi.java at RetrofitClient.BASE_URL, which
 * cannot be had here. It is built from the app's own calls: JDK HttpServer and Gson, all state in memory,
 * every answer computed from the requests received.
 *
 * Choices the app leaves open, made here:
 * - vipStatus "none" means no VIP (model.VipStatus.NONE_VIP); "v1".."v3" last month*30 days.
 * - verified is "unverified" until /id-verification sets "pending"; the review approves it ("verified")
 *   after verifyReviewMs.
 * - 1000 coins convert to $1; only whole thousands are converted, the rest stays.
 * - Spin and scratch: 5 rounds each, then locked for gameLockMs (1 hour); the rewarded ad has a 5 minute
 *   cooldown. Unlock times are sent as milliseconds remaining, 0 when open.
 * - Ad orders are charged in full from totalBalance, start "pending" and run after adReviewMs; each view costs
 *   CPV from the order, at most dallyBudget a day, and finishes when the budget or the duration runs out.
 *   A logged-in viewer earns AD_VIEW_COINS a view; for in-stream ads the publisher earns CREATOR_SHARE of the
 *   CPV in totalBalance and earnedAsCreator. The app never says which video showed the ad, so Video.earned stays 0.
 * - Cashfree orders can never be paid here: verify-order turns an ACTIVE order into "EXPIRED". add-money credits
 *   only a PAID order of the user and amount, once.
 * - Seeded and uploaded files are served at /files/NAME; URLs are built from the Host of each request.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    public static final String NONE_VIP = "none", NOT_VERIFIED = "unverified";
    public static final String HOUSE_1 = "6294830eab6ec7d986ec335e", HOUSE_2 = "6294686dab6ec7d986ec2f54";
    public static final int COINS_PER_DOLLAR = 1000, GAME_ROUNDS = 5, AD_VIEW_COINS = 2;
    public static final double CPV = 0.05, CREATOR_SHARE = 0.4;
    static final String SELF = "http://backend.self/", COOKIE = "sid";
    static final int SESSION_AGE = 30 * 24 * 3600;
    static final Gson GSON = new Gson();

    /** Timings; tests may shorten them. */
    public long gameLockMs = 60 * 60_000L, rewardCooldownMs = 5 * 60_000L, adReviewMs = 60_000L,
            verifyReviewMs = 60_000L;

    public static class User {
        public String _id, userId, pubId, name, gender, birthday, profilePhoto, referralCode, parentUserId, createdAt;
        public String vipStatus = NONE_VIP, verified = NOT_VERIFIED;
        public boolean hasParent, verifiedBag, block;
        public long referrals, followers, following, totalLikes, videos;
        public long coins, todayCoins, todayDisplayAdsCoins, todayWatchAdsCoins, lifeCoins;
        public double totalBalance;
        public long earnedAsCreator, totalAdsShowing;
        public transient double earned;
        public transient long vipUntil, verifySent;
        public transient String day, fcmToken;
    }

    public static class Video {
        public String _id, userId, userName, profilePhoto, title, banner, video, createdAt;
        public long likes;
        public boolean verified, adsEnable;
        public double earned;
    }

    public static class Comment {
        public String _id, videoId, userId, userName, profilePhoto, massage, createdAt;
    }

    public static class Music {
        public String src, title;
        public int duration;
    }

    public static class AdOrder {
        public String _id, user, adName, status, adType, goal, headline, description, bannerImage, link, mainUrl,
                buttonLabel, gender, todayDate, createdAt;
        public long clicks, views, totalBalance, totalBudget, dallyBudget, duration, todayViews, todayClicks;
        public double todayBalance, cpv;
        public transient double balance;
        public transient long created, started;
        public transient List<String> targetedAge;
    }

    public static class Game {
        public int spinCount = GAME_ROUNDS, scratchCardCount = GAME_ROUNDS;
        public long spinUnlockAt, scratchUnlockAt, rewardAt;
    }

    public static class History {
        public String from, date, status;
        public int amount;
        public transient String user, type;
    }

    public static class Withdrawal {
        public String orderId, user, upi, date, status = "PENDING";
        public double amount;
    }

    public static class Verification {
        public String user, country, name, birthday, city, postalCode, address, date;
        public List<String> govDocument;
    }

    public static class Order {
        public String order_id, payment_session_id, user, customerId, customerPhone, status = "ACTIVE";
        public double amount;
        public boolean credited;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Set<String> guests = new LinkedHashSet<>();
    /** session token -> user _id */
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, Video> videos = new LinkedHashMap<>();
    /** pairs "a b": user a likes video b, follows user b, blocks user b */
    public final Set<String> likes = new LinkedHashSet<>(), follows = new LinkedHashSet<>(), blocks = new LinkedHashSet<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Music> music = new ArrayList<>();
    public final Map<String, AdOrder> ads = new LinkedHashMap<>();
    public final Map<String, Game> games = new HashMap<>();
    public final List<History> coinHistory = new ArrayList<>(), moneyHistory = new ArrayList<>();
    public final Map<String, Withdrawal> withdrawals = new LinkedHashMap<>();
    public final List<Verification> verifications = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    final Random rnd = new Random();
    HttpServer http;
    ExecutorService pool;

    public BackendServer() {
        house(HOUSE_1, "official@house.local", "trendify", "Trendify Official",
                new int[]{0xE53935, 0x8E24AA}, "Welcome to Trendify", "Make your first video");
        house(HOUSE_2, "creators@house.local", "trendify_creators", "Trendify Creators",
                new int[]{0x1E88E5, 0x43A047}, "Tips for creators", "Earn with your videos");
        String[] titles = {"Morning Beat", "Night Drive", "Summer Loop"};
        int[] secs = {15, 30, 20};
        for (int i = 0; i < titles.length; i++) {
            Music m = new Music();
            m.title = titles[i];
            m.duration = secs[i];
            m.src = SELF + "files/" + store(mp3(secs[i]), "mp3");
            music.add(m);
        }
    }

    private void house(String id, String login, String pubId, String name, int[] colors, String... titles) {
        User u = newUser(id, login, pubId, name, "other", "2022-05-30");
        u.verified = "verified";
        u.verifiedBag = true;
        users.put(id, u);
        for (int i = 0; i < titles.length; i++)
            addVideo(u, titles[i], SELF + "files/" + store(png(90, 160, colors[i]), "png"), SELF + "files/" + store(mp4(), "mp4"));
    }

    // ---- lifecycle and test access

    public static BackendServer start() {
        return start(0);
    }

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    public synchronized User userByLogin(String loginId) {
        return users.values().stream().filter(u -> loginId.equals(u.userId)).findFirst().orElse(null);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // ---- HTTP plumbing

    static class Err extends RuntimeException {
        final int code;

        Err(int code, String massage) {
            super(massage);
            this.code = code;
        }
    }

    static Err bad(String m) {
        return new Err(400, m);
    }

    static class Part {
        String name, filename, type;
        byte[] data;
    }

    class Req {
        final String method, path, host, contentType;
        final byte[] body;
        final Map<String, List<String>> query;
        String token, setCookie;
        JsonObject json;
        Map<String, List<String>> form;
        Map<String, Part> parts;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "127.0.0.1:" + http.getAddress().getPort() : h;
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            body = ex.getRequestBody().readAllBytes();
            query = parseForm(ex.getRequestURI().getRawQuery());
            String c = ex.getRequestHeaders().getFirst("Cookie");
            if (c != null)
                for (String kv : c.split(";")) {
                    String[] p = kv.trim().split("=", 2);
                    if (p.length == 2 && p[0].equals(COOKIE) && !p[1].isEmpty()) token = p[1];
                }
        }

        String q(String k) {
            List<String> l = query.get(k);
            return l == null ? null : l.get(0);
        }

        long ql(String k, long def) {
            String v = q(k);
            return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
        }

        JsonObject json() {
            if (json == null) {
                String s = new String(body, UTF_8).trim();
                JsonElement e = s.isEmpty() ? new JsonObject() : JsonParser.parseString(s);
                if (!e.isJsonObject()) throw bad("JSON object expected");
                json = e.getAsJsonObject();
            }
            return json;
        }

        List<String> fl(String k) {
            if (form == null) form = parseForm(new String(body, UTF_8));
            return form.getOrDefault(k, Collections.emptyList());
        }

        String f(String k) {
            List<String> l = fl(k);
            return l.isEmpty() ? null : l.get(0);
        }

        Part part(String k) {
            if (parts == null) parts = multipart(body, contentType);
            Part p = parts.get(k);
            if (p == null || p.data.length == 0) throw bad("Multipart part '" + k + "' is required");
            return p;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && (ex.getRequestMethod().equals("GET") || ex.getRequestMethod().equals("HEAD"))) {
                byte[] b = files.get(path.substring(7));
                if (b != null) {
                    ex.getResponseHeaders().set("Content-Type", mime(path));
                    boolean head = ex.getRequestMethod().equals("HEAD");
                    ex.sendResponseHeaders(200, head ? -1 : b.length);
                    if (!head) ex.getResponseBody().write(b);
                    return;
                }
            }
            Req r = new Req(ex);
            int code = 200;
            Object out;
            try {
                synchronized (this) {
                    out = route(r);
                }
            } catch (Err e) {
                code = e.code;
                out = Map.of("massage", e.getMessage());
            } catch (RuntimeException e) {
                code = 400;
                out = Map.of("massage", "Bad request: " + e);
            }
            byte[] b = GSON.toJson(out).replace(SELF, "http://" + r.host + "/").getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            ex.sendResponseHeaders(code, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } finally {
            ex.close();
        }
    }

    Object route(Req r) {
        switch (r.method + " " + r.path) {
            case "POST /guest-login": return guestLogin();
            case "POST /login": return login(r);
            case "POST /logout": return logout(r);
            case "GET /user": return shown(touch(found(users.get(r.q("id")), "User not found")), r);
            case "GET /find-user-id": return Map.of("exist", pubIdTaken(r.q("id")));
            case "POST /upload-login-prof": return upload(r, false);
            case "POST /upload": return upload(r, true);
            case "PATCH /update-user": return updateUser(r);
            case "POST /id-verification": return idVerification(r);
            case "PATCH /fcm-token": return fcmToken(r);
            case "GET /video": return ownVideos(r);
            case "GET /all-videos": return allVideos(r);
            case "POST /video": return postVideo(r);
            case "DELETE /video": return deleteVideo(r);
            case "PATCH /set-video-ads": return setVideoAds(r);
            case "POST /like": return like(r);
            case "POST /follow": return follow(r);
            case "PATCH /following-list": return followingOf(me(r)._id);
            case "POST /block": return block(r);
            case "GET /search": return search(r);
            case "GET /find-users": return findUsers(r);
            case "GET /comment": return getComments(r);
            case "POST /comment": return postComment(r);
            case "GET /music": return page(music, r.ql("skip", 0), r.ql("count", 20));
            case "GET /ads": return getAds(r);
            case "PATCH /ads": return updateAd(r);
            case "POST /ads": return postAd(r);
            case "GET /advertising": return advertising(r);
            case "GET /meta": return meta(r);
            case "GET /game": return gameView(game(me(r)));
            case "PATCH /game": return playGame(r);
            case "PATCH /coins": return coins(r);
            case "GET /coins-history": return history(coinHistory, me(r), r.q("requestType"), "income", "convert");
            case "GET /money-history":
                return history(moneyHistory, me(r), r.q("requestType"), "recharge-history", "withdraw-history");
            case "POST /withdrawal-request": return withdrawalRequest(r);
            case "GET /withdrawal-status": return withdrawalStatus(r);
            case "PATCH /add-money": return addMoney(r);
            case "POST /vip-status": return vipStatus(r);
            case "POST /payment/cashfree/create-order": return createOrder(r);
            case "GET /payment/cashfree/verify-order": return verifyOrder(r);
            default: throw new Err(404, "Not found: " + r.method + " " + r.path);
        }
    }

    // ---- accounts

    User meOpt(Req r) {
        String id = r.token == null ? null : sessions.get(r.token);
        User u = id == null ? null : users.get(id);
        return u == null ? null : touch(u);
    }

    User me(Req r) {
        User u = meOpt(r);
        if (u == null) throw new Err(401, "Please login first");
        if (u.block) throw new Err(403, "Currently your account is blocked");
        return u;
    }

    /** Daily counters reset on a new day; an expired VIP falls back to none; a reviewed verification passes. */
    User touch(User u) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.day)) {
            u.day = today;
            u.todayCoins = u.todayDisplayAdsCoins = u.todayWatchAdsCoins = 0;
        }
        if (!NONE_VIP.equals(u.vipStatus) && u.vipUntil > 0 && System.currentTimeMillis() > u.vipUntil) {
            u.vipStatus = NONE_VIP;
            u.vipUntil = 0;
        }
        if ("pending".equals(u.verified) && System.currentTimeMillis() - u.verifySent >= verifyReviewMs)
            u.verified = "verified";
        return u;
    }

    /** Others' login ids (phone numbers, e-mails) are not handed out. */
    User shown(User u, Req r) {
        if (u == meOpt(r)) return u;
        User c = GSON.fromJson(GSON.toJson(u), User.class);
        c.userId = null;
        // the app adds the viewer's own follow to the count it shows (ViewUserProfileActivity)
        if (meOpt(r) != null && follows.contains(meOpt(r)._id + " " + u._id)) c.followers--;
        return c;
    }

    Object guestLogin() {
        String id = newId();
        guests.add(id);
        return Map.of("id", id);
    }

    Object login(Req r) {
        JsonObject j = r.json();
        String type = str(j, "requestType"), login = str(j, "userId");
        if (blank(login)) throw bad("userId is required");
        User u = userByLogin(login.trim());
        if ("login".equals(type)) {
            if (u == null) return new JsonObject();
            touch(u);
            if (!u.block) session(r, u);
            return u;
        }
        if (!"singup".equals(type)) throw bad("Unknown requestType");
        if (u != null) throw new Err(409, "An account already exists for " + login);
        String name = str(j, "name"), pubId = str(j, "pubId"), gender = gender(str(j, "gender"));
        if (blank(name)) throw bad("Name is required");
        if (blank(pubId)) throw bad("User id is required");
        if (pubIdTaken(pubId.trim())) throw new Err(409, "User id already taken");
        String birthday = date(str(j, "birthday")), ref = str(j, "parentReferralCode");
        User parent = null;
        if (!blank(ref)) {
            parent = users.values().stream().filter(x -> ref.trim().equalsIgnoreCase(x.referralCode)).findFirst()
                    .orElseThrow(() -> bad("Invalid referral code"));
        }
        u = newUser(newId(), login.trim(), pubId.trim(), name.trim(), gender, birthday);
        u.profilePhoto = blank(str(j, "profilePhotoUrl")) ? null : str(j, "profilePhotoUrl");
        if (parent != null) {
            u.parentUserId = parent._id;
            u.hasParent = true;
            parent.referrals++;
        }
        users.put(u._id, u);
        session(r, u);
        return u;
    }

    void session(Req r, User u) {
        if (r.token != null) sessions.remove(r.token);
        String t = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        sessions.put(t, u._id);
        r.setCookie = COOKIE + "=" + t + "; Max-Age=" + SESSION_AGE + "; Path=/; HttpOnly";
    }

    Object logout(Req r) {
        boolean had = r.token != null && sessions.remove(r.token) != null;
        r.setCookie = COOKIE + "=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/; HttpOnly";
        return Map.of("loggedOut", had);
    }

    User newUser(String id, String login, String pubId, String name, String gender, String birthday) {
        User u = new User();
        u._id = id;
        u.userId = login;
        u.pubId = pubId;
        u.name = name;
        u.gender = gender;
        u.birthday = birthday;
        u.createdAt = Instant.now().toString();
        u.day = LocalDate.now().toString();
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(abc.charAt(rnd.nextInt(abc.length())));
            u.referralCode = sb.toString();
        } while (users.values().stream().anyMatch(x -> x.referralCode.equals(u.referralCode)));
        return u;
    }

    boolean pubIdTaken(String pubId) {
        return pubId != null && users.values().stream().anyMatch(u -> pubId.trim().equalsIgnoreCase(u.pubId));
    }

    Object upload(Req r, boolean needLogin) {
        if (needLogin) me(r);
        String type = r.q("type");
        if (!"image".equals(type) && !(needLogin && "video".equals(type))) throw bad("Unsupported type: " + type);
        Part p = r.part("file");
        return Map.of("url", SELF + "files/" + store(p.data, ext(p.filename, type)));
    }

    Object updateUser(Req r) {
        User u = me(r);
        JsonObject j = r.json();
        String name = j.has("name") ? str(j, "name") : u.name;
        if (blank(name)) throw bad("Name is required");
        String birthday = j.has("birthday") ? date(str(j, "birthday")) : u.birthday;
        String gender = j.has("gender") ? gender(str(j, "gender")) : u.gender;
        u.name = name.trim();
        u.birthday = birthday;
        u.gender = gender;
        if (j.has("profilePhoto")) u.profilePhoto = blank(str(j, "profilePhoto")) ? null : str(j, "profilePhoto");
        return u;
    }

    Object idVerification(Req r) {
        User u = me(r);
        if ("pending".equals(u.verified) || "verified".equals(u.verified))
            throw new Err(409, "Verification already " + u.verified);
        Verification v = new Verification();
        v.user = u._id;
        v.country = need(r.f("country"), "country");
        v.name = need(r.f("name"), "name");
        v.birthday = date(r.f("birthday"));
        v.city = need(r.f("city"), "city");
        v.postalCode = need(r.f("postalCode"), "postalCode");
        v.address = need(r.f("address"), "address");
        v.govDocument = new ArrayList<>(r.fl("govDocument"));
        if (v.govDocument.size() != 2 || v.govDocument.stream().anyMatch(BackendServer::blank))
            throw bad("Front and back of the document are required");
        v.date = stamp();
        verifications.add(v);
        u.verified = "pending";
        u.verifySent = System.currentTimeMillis();
        return Map.of("verified", u.verified);
    }

    Object fcmToken(Req r) {
        User u = me(r);
        u.fcmToken = need(r.f("token"), "token");
        return Map.of("saved", true);
    }

    // ---- videos and social

    Video vid(Video v) {
        User o = users.get(v.userId);
        if (o != null) {
            v.userName = o.name;
            v.profilePhoto = o.profilePhoto;
            v.verified = o.verifiedBag;
        }
        return v;
    }

    /** Newest first, the same order for /video and /all-videos?requestType=user. */
    List<Video> videoList(Predicate<Video> p) {
        List<Video> l = videos.values().stream().filter(p).map(this::vid).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    Video addVideo(User u, String title, String banner, String video) {
        Video v = new Video();
        v._id = newId();
        v.userId = u._id;
        v.title = title;
        v.banner = banner;
        v.video = video;
        v.createdAt = Instant.now().toString();
        videos.put(v._id, v);
        u.videos++;
        return vid(v);
    }

    Object ownVideos(Req r) {
        String id = need(r.q("_id"), "_id");
        List<Video> l = page(videoList(v -> v.userId.equals(id)), r.ql("skip", 0), r.ql("count", 12));
        if (l.isEmpty()) throw new Err(404, "Videos not found");
        return l;
    }

    Object allVideos(Req r) {
        String type = r.q("requestType");
        List<Video> l;
        if ("user".equals(type)) {
            String uid = need(r.q("userId"), "userId");
            l = videoList(v -> v.userId.equals(uid));
        } else if ("following".equals(type) || "for-me".equals(type) || type == null) {
            User viewer = "following".equals(type) ? me(r) : meOpt(r);
            String vid = viewer == null ? "" : viewer._id;
            l = videoList(v -> {
                User o = users.get(v.userId);
                return o != null && !o.block && !blocks.contains(vid + " " + v.userId)
                        && (!"following".equals(type) || follows.contains(vid + " " + v.userId));
            });
        } else throw bad("Unknown requestType: " + type);
        // the feed adds the viewer's own like to the count it shows (VideoViewAdapter.setLikeButton)
        User viewer = meOpt(r);
        return page(l, r.ql("skip", 0), r.ql("count", 20)).stream().map(v -> {
            if (viewer == null || !likes.contains(viewer._id + " " + v._id)) return v;
            Video c = GSON.fromJson(GSON.toJson(v), Video.class);
            c.likes--;
            return c;
        }).collect(Collectors.toList());
    }

    Object postVideo(Req r) {
        User u = me(r);
        Part video = r.part("video"), image = r.part("image");
        String title = r.q("title") == null ? "" : r.q("title").trim();
        return addVideo(u, title, SELF + "files/" + store(image.data, ext(image.filename, "image")),
                SELF + "files/" + store(video.data, ext(video.filename, "video")));
    }

    Video ownVideo(User u, String id) {
        Video v = found(videos.get(id), "Video not found");
        if (!v.userId.equals(u._id)) throw new Err(403, "This is not your video");
        return v;
    }

    Object deleteVideo(Req r) {
        User u = me(r);
        Video v = ownVideo(u, r.q("video_id"));
        videos.remove(v._id);
        likes.removeIf(k -> k.endsWith(" " + v._id));
        comments.removeIf(c -> c.videoId.equals(v._id));
        u.videos--;
        u.totalLikes -= v.likes;
        return Map.of("status", "deleted", "video_id", v._id);
    }

    Object setVideoAds(Req r) {
        User u = me(r);
        JsonObject j = r.json();
        Video v = ownVideo(u, str(j, "videoId"));
        if (NONE_VIP.equals(u.vipStatus)) throw new Err(403, "Upgrade to VIP to show ads on your videos");
        if (!j.has("enable")) throw bad("enable is required");
        v.adsEnable = j.get("enable").getAsBoolean();
        return vid(v);
    }

    Object like(Req r) {
        User u = me(r);
        JsonObject j = r.json();
        Video v = found(videos.get(str(j, "targetVideoId")), "Video not found");
        boolean like = j.has("isRequestTypeLike") && j.get("isRequestTypeLike").getAsBoolean();
        User owner = users.get(v.userId);
        String k = u._id + " " + v._id;
        int d = like ? (likes.add(k) ? 1 : 0) : (likes.remove(k) ? -1 : 0);
        v.likes += d;
        if (owner != null) owner.totalLikes += d;
        return Map.of("likes", v.likes, "liked", like);
    }

    Object follow(Req r) {
        User u = me(r);
        JsonObject j = r.json();
        User t = found(users.get(str(j, "targetUserId")), "User not found");
        if (t == u) throw bad("You cannot follow yourself");
        boolean f = j.has("isRequestTypeFollow") && j.get("isRequestTypeFollow").getAsBoolean();
        String k = u._id + " " + t._id;
        int d = f ? (follows.add(k) ? 1 : 0) : (follows.remove(k) ? -1 : 0);
        u.following += d;
        t.followers += d;
        return followingOf(u._id);
    }

    List<String> followingOf(String id) {
        return follows.stream().filter(k -> k.startsWith(id + " ")).map(k -> k.substring(id.length() + 1))
                .collect(Collectors.toList());
    }

    Object block(Req r) {
        User u = me(r);
        JsonObject j = r.json();
        User t = found(users.get(str(j, "targetId")), "User not found");
        if (t == u) throw bad("You cannot block yourself");
        boolean b = j.has("isBlockRequest") && j.get("isBlockRequest").getAsBoolean();
        if (b) blocks.add(u._id + " " + t._id);
        else blocks.remove(u._id + " " + t._id);
        return Map.of("targetId", t._id, "status", b ? "blocked" : "unblocked");
    }

    Object search(Req r) {
        String s = r.q("search") == null ? "" : r.q("search").trim().toLowerCase();
        if (s.isEmpty()) return Collections.emptyList();
        return users.values().stream().filter(u -> !u.block && (u.name.toLowerCase().contains(s)
                || u.pubId.toLowerCase().contains(s))).limit(50).map(u -> shown(u, r)).collect(Collectors.toList());
    }

    Object findUsers(Req r) {
        User u = me(r);
        String type = r.q("requestType");
        List<User> l;
        if ("following".equals(type))
            l = followingOf(u._id).stream().map(users::get).collect(Collectors.toList());
        else if ("followers".equals(type))
            l = users.values().stream().filter(x -> follows.contains(x._id + " " + u._id)).collect(Collectors.toList());
        else if ("referrals".equals(type))
            l = users.values().stream().filter(x -> u._id.equals(x.parentUserId)).collect(Collectors.toList());
        else if ("blocked".equals(type))
            l = users.values().stream().filter(x -> blocks.contains(u._id + " " + x._id)).collect(Collectors.toList());
        else throw bad("Unknown requestType: " + type);
        l = page(l, r.ql("skip", 0), r.ql("limit", 20));
        if (l.isEmpty()) throw new Err(404, "No result");
        return l.stream().map(x -> shown(x, r)).collect(Collectors.toList());
    }

    Object getComments(Req r) {
        String id = r.q("videoId");
        List<Comment> l = comments.stream().filter(c -> c.videoId.equals(id)).collect(Collectors.toList());
        Collections.reverse(l);
        return page(l, r.ql("skip", 0), r.ql("limit", 20));
    }

    Object postComment(Req r) {
        User u = me(r);
        JsonObject j = r.json();
        Video v = found(videos.get(str(j, "videoId")), "Video not found");
        Comment c = new Comment();
        c._id = newId();
        c.videoId = v._id;
        c.userId = u._id;
        c.massage = need(str(j, "massage"), "massage").trim();
        c.userName = blank(str(j, "userName")) ? u.name : str(j, "userName");
        c.profilePhoto = blank(str(j, "profilePhoto")) ? u.profilePhoto : str(j, "profilePhoto");
        c.createdAt = Instant.now().toString();
        comments.add(c);
        return c;
    }

    // ---- ads

    void refresh(AdOrder a) {
        String today = LocalDate.now().toString();
        if (!today.equals(a.todayDate)) {
            a.todayDate = today;
            a.todayViews = a.todayClicks = 0;
            a.todayBalance = 0;
        }
        long now = System.currentTimeMillis();
        if ("pending".equals(a.status) && now - a.created >= adReviewMs) {
            a.status = "running";
            a.started = now;
        }
        if ("running".equals(a.status) && (a.balance < a.cpv - 1e-9 || now > a.started + a.duration * 86_400_000L))
            a.status = "finished";
        a.totalBalance = Math.round(a.balance);
    }

    Object getAds(Req r) {
        String type = need(r.q("adType"), "adType");
        User viewer = meOpt(r);
        List<Map<String, String>> l = new ArrayList<>();
        for (AdOrder a : ads.values()) {
            refresh(a);
            if (!"running".equals(a.status) || !a.adType.equals(type) || a.todayBalance + a.cpv > a.dallyBudget + 1e-9)
                continue;
            if (viewer != null && !"all".equals(a.gender) && !a.gender.equals(viewer.gender)) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("_id", a._id);
            m.put("adType", a.adType);
            m.put("headline", a.headline);
            m.put("description", a.description);
            m.put("bannerImage", a.bannerImage);
            m.put("link", a.link);
            m.put("mainUrl", a.mainUrl);
            m.put("buttonLabel", a.buttonLabel);
            l.add(m);
        }
        return page(l, r.ql("skip", 0), r.ql("count", 1));
    }

    Object updateAd(Req r) {
        JsonObject j = r.json();
        AdOrder a = found(ads.get(str(j, "ads_id")), "Ad not found");
        refresh(a);
        String action = str(j, "actionType");
        if ("click".equals(action)) {
            a.clicks++;
            a.todayClicks++;
            return Map.of("clicks", a.clicks);
        }
        if (!"view".equals(action)) throw bad("Unknown actionType: " + action);
        long coins = 0;
        if ("running".equals(a.status) && a.todayBalance + a.cpv <= a.dallyBudget + 1e-9) {
            a.views++;
            a.todayViews++;
            a.balance = money(a.balance - a.cpv);
            a.todayBalance = money(a.todayBalance + a.cpv);
            User pub = users.get(str(j, "publisher_id"));
            if ("in_stream_ad".equals(a.adType) && pub != null && !pub._id.equals(a.user)) {
                double share = a.cpv * CREATOR_SHARE;
                pub.totalBalance = money(pub.totalBalance + share);
                pub.earned += share;
                pub.earnedAsCreator = (long) (pub.earned + 1e-9);
                pub.totalAdsShowing++;
            }
            User viewer = meOpt(r);
            if (viewer != null && !viewer.block) {
                coins = AD_VIEW_COINS;
                earn(viewer, coins, "Display ad", 2);
            }
            refresh(a);
        }
        return Map.of("coins", coins, "views", a.views);
    }

    Object postAd(Req r) {
        User u = me(r);
        JsonObject j = r.json();
        AdOrder a = new AdOrder();
        a.adType = str(j, "adType");
        if (!"video_ad".equals(a.adType) && !"in_stream_ad".equals(a.adType)) throw bad("Unknown adType: " + a.adType);
        a.headline = need(str(j, "headline"), "headline");
        a.link = need(str(j, "link"), "link");
        if (!a.link.startsWith("https://")) throw bad("The link must start with https://");
        a.buttonLabel = need(str(j, "buttonLabel"), "buttonLabel");
        a.mainUrl = need(str(j, "mainUrl"), "mainUrl");
        a.bannerImage = need(str(j, "bannerImage"), "bannerImage");
        a.gender = blank(str(j, "gender")) ? "all" : str(j, "gender").toLowerCase();
        if (!a.gender.matches("all|male|female")) throw bad("Unknown gender: " + a.gender);
        a.duration = whole(j, "duration");
        a.dallyBudget = whole(j, "dallyBudget");
        a.totalBudget = whole(j, "totalBudget");
        if (a.duration < 1 || a.duration > 180) throw bad("Duration must be 1 to 180 days");
        if (a.dallyBudget < 10 || a.dallyBudget > 10000) throw bad("Daily budget must be 10 to 10000");
        if (a.totalBudget != a.dallyBudget * a.duration) throw bad("Total budget must be daily budget x duration");
        if (a.totalBudget > u.totalBalance + 1e-9) throw new Err(402, "Insufficient balance");
        a._id = newId();
        a.user = u._id;
        a.adName = blank(str(j, "adName")) ? "AD_" + System.currentTimeMillis() : str(j, "adName");
        a.description = str(j, "description") == null ? "" : str(j, "description");
        a.goal = str(j, "goal");
        a.targetedAge = new ArrayList<>();
        if (j.has("targetedAge") && j.get("targetedAge").isJsonArray())
            j.getAsJsonArray("targetedAge").forEach(e -> a.targetedAge.add(e.getAsString()));
        a.status = "pending";
        a.cpv = CPV;
        a.balance = a.totalBudget;
        a.created = System.currentTimeMillis();
        a.createdAt = Instant.now().toString();
        u.totalBalance = money(u.totalBalance - a.totalBudget);
        ads.put(a._id, a);
        refresh(a);
        return a;
    }

    Object advertising(Req r) {
        User u = me(r);
        String type = r.q("adsType"), status = r.q("status");
        List<AdOrder> l = new ArrayList<>();
        for (AdOrder a : ads.values()) {
            refresh(a);
            if (a.user.equals(u._id) && (type == null || type.equals(a.adType))
                    && (status == null || "all".equals(status) || status.equals(a.status))) l.add(a);
        }
        Collections.reverse(l);
        return l;
    }

    Object meta(Req r) {
        User u = me(r);
        Map<String, Long> m = new LinkedHashMap<>();
        for (String t : new String[]{"in_stream_ad", "video_ad"}) {
            long count = 0, views = 0;
            double spend = 0;
            for (AdOrder a : ads.values())
                if (a.user.equals(u._id) && a.adType.equals(t)) {
                    refresh(a);
                    count++;
                    views += a.views;
                    spend += a.totalBudget - a.balance;
                }
            m.put(t + "_count", count);
            m.put(t + "_views", views);
            m.put(t + "_spend", Math.round(spend));
        }
        m.put("total_videos", u.videos);
        m.put("total_ad_showing", u.totalAdsShowing);
        m.put("earned_as_creator", u.earnedAsCreator);
        return m;
    }

    // ---- coins, game, money

    void earn(User u, long coins, String from, int kind) {
        u.coins += coins;
        u.todayCoins += coins;
        u.lifeCoins += coins;
        if (kind == 1) u.todayWatchAdsCoins += coins;
        if (kind == 2) u.todayDisplayAdsCoins += coins;
        row(coinHistory, u, "income", from, coins, "success");
    }

    History row(List<History> list, User u, String type, String from, long amount, String status) {
        History h = new History();
        h.user = u._id;
        h.type = type;
        h.from = from;
        h.amount = (int) amount;
        h.status = status;
        h.date = stamp();
        list.add(h);
        return h;
    }

    Object history(List<History> list, User u, String type, String... types) {
        if (!Arrays.asList(types).contains(type)) throw bad("Unknown requestType: " + type);
        List<History> l = list.stream().filter(h -> h.user.equals(u._id) && h.type.equals(type)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    Game game(User u) {
        return games.computeIfAbsent(u._id, k -> new Game());
    }

    Map<String, Object> gameView(Game g) {
        long now = System.currentTimeMillis();
        if (g.spinCount == 0 && now >= g.spinUnlockAt) g.spinCount = GAME_ROUNDS;
        if (g.scratchCardCount == 0 && now >= g.scratchUnlockAt) g.scratchCardCount = GAME_ROUNDS;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("spinLocked", g.spinCount == 0);
        m.put("scratchLocked", g.scratchCardCount == 0);
        m.put("spinUnlockTime", g.spinCount == 0 ? g.spinUnlockAt - now : 0L);
        m.put("scratchCardUnlockTime", g.scratchCardCount == 0 ? g.scratchUnlockAt - now : 0L);
        m.put("rewardUnlockTime", g.rewardAt > now ? g.rewardAt - now : 0L);
        m.put("spinCount", g.spinCount);
        m.put("scratchCardCount", g.scratchCardCount);
        return m;
    }

    Object playGame(Req r) {
        User u = me(r);
        Game g = game(u);
        gameView(g);
        JsonObject j = r.json();
        long coins = whole(j, "coins");
        if (coins < 1 || coins > 100) throw bad("coins must be 1 to 100");
        String type = str(j, "type");
        long now = System.currentTimeMillis();
        if ("spin".equals(type)) {
            if (g.spinCount == 0) throw new Err(403, "Spin is locked");
            if (--g.spinCount == 0) g.spinUnlockAt = now + gameLockMs;
            earn(u, coins, "Spin", 0);
        } else if ("scratch-card".equals(type)) {
            if (g.scratchCardCount == 0) throw new Err(403, "Scratch card is locked");
            if (--g.scratchCardCount == 0) g.scratchUnlockAt = now + gameLockMs;
            earn(u, coins, "Scratch card", 0);
        } else if ("ads-reword-5-min".equals(type)) {
            if (g.rewardAt > now) throw new Err(403, "Try again later");
            g.rewardAt = now + rewardCooldownMs;
            earn(u, coins, "Watch ads", 1);
        } else throw bad("Unknown type: " + type);
        return gameView(g);
    }

    Object coins(Req r) {
        User u = me(r);
        if (!"convert".equals(str(r.json(), "requestType"))) throw bad("Unknown requestType");
        if (u.coins < COINS_PER_DOLLAR) throw bad("At least " + COINS_PER_DOLLAR + " coins are needed");
        long dollars = u.coins / COINS_PER_DOLLAR;
        u.coins -= dollars * COINS_PER_DOLLAR;
        u.totalBalance = money(u.totalBalance + dollars);
        row(coinHistory, u, "convert", "Converted to $" + dollars, dollars * COINS_PER_DOLLAR, "success");
        return u;
    }

    Object withdrawalRequest(Req r) {
        User u = me(r);
        JsonObject j = r.json();
        double amount = j.has("amount") ? j.get("amount").getAsDouble() : 0;
        String upi = str(j, "paytmNumber");
        if (!"verified".equals(u.verified)) throw new Err(403, "Verify your identity first");
        if (NONE_VIP.equals(u.vipStatus)) throw new Err(403, "Withdrawal needs VIP");
        if (amount < 20 || amount > 500) throw bad("Amount must be 20 to 500");
        if (amount > u.totalBalance + 1e-9) throw new Err(402, "Insufficient balance");
        if (blank(upi)) throw bad("UPI id is required");
        Withdrawal w = new Withdrawal();
        w.orderId = "wd_" + newId();
        w.user = u._id;
        w.upi = upi.trim();
        w.amount = amount;
        w.date = stamp();
        withdrawals.put(w.orderId, w);
        u.totalBalance = money(u.totalBalance - amount);
        row(moneyHistory, u, "withdraw-history", "UPI " + w.upi, Math.round(amount), "pending");
        return Map.of("orderId", w.orderId, "status", w.status);
    }

    Object withdrawalStatus(Req r) {
        User u = me(r);
        Withdrawal w = withdrawals.get(r.q("orderId"));
        if (w == null || !w.user.equals(u._id)) throw new Err(404, "Withdrawal not found");
        return Map.of("orderId", w.orderId, "status", w.status);
    }

    Object addMoney(Req r) {
        User u = me(r);
        long amount = whole(r.json(), "amount");
        Order paid = orders.values().stream().filter(o -> "PAID".equals(o.status) && !o.credited
                && u._id.equals(o.user) && o.amount == amount).findFirst().orElse(null);
        if (paid == null) throw new Err(402, "No paid order of $" + amount);
        if (u.totalBalance + amount >= 1e7) throw bad("Balance limit reached");
        paid.credited = true;
        u.totalBalance = money(u.totalBalance + amount);
        row(moneyHistory, u, "recharge-history", "Recharge", amount, "success");
        return u;
    }

    Object vipStatus(Req r) {
        User u = me(r);
        JsonObject j = r.json();
        String status = str(j, "status");
        long month = whole(j, "month");
        if (!"v1".equals(status) && !"v2".equals(status) && !"v3".equals(status)) throw bad("Unknown status: " + status);
        if (month != 1 && month != 3 && month != 6) throw bad("month must be 1, 3 or 6");
        if (whole(j, "prices") < 1) throw bad("prices is required");
        u.vipStatus = status;
        u.vipUntil = System.currentTimeMillis() + month * 30 * 86_400_000L;
        return u;
    }

    Object createOrder(Req r) {
        long amount = Long.parseLong(need(r.f("orderAmount"), "orderAmount").trim());
        if (amount < 1) throw bad("orderAmount must be positive");
        Order o = new Order();
        o.order_id = "order_" + newId();
        o.payment_session_id = "session_" + newId();
        User u = meOpt(r);
        o.user = u == null ? null : u._id;
        o.customerId = need(r.f("customerId"), "customerId");
        o.customerPhone = need(r.f("customerPhone"), "customerPhone");
        o.amount = amount / 100.0;
        orders.put(o.order_id, o);
        return Map.of("order_id", o.order_id, "payment_session_id", o.payment_session_id,
                "order_amount", o.amount, "order_status", o.status);
    }

    Object verifyOrder(Req r) {
        Order o = found(orders.get(r.q("orderId")), "Order not found");
        if ("ACTIVE".equals(o.status)) o.status = "EXPIRED"; // no payment can be made here
        return Map.of("order_id", o.order_id, "status", o.status);
    }

    // ---- small helpers

    static <T> T found(T t, String massage) {
        if (t == null) throw new Err(404, massage);
        return t;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String need(String s, String name) {
        if (blank(s)) throw bad(name + " is required");
        return s;
    }

    static String str(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long whole(JsonObject j, String k) {
        JsonElement e = j.get(k);
        if (e == null || e.isJsonNull()) throw bad(k + " is required");
        double d = e.getAsDouble();
        if (d != Math.rint(d)) throw bad(k + " must be a whole number");
        return (long) d;
    }

    static String gender(String g) {
        g = g == null ? "" : g.trim().toLowerCase();
        if (!g.matches("male|female|other")) throw bad("Gender must be male, female or other");
        return g;
    }

    /** Accepts D/M/YYYY, YYYY/M/D, YYYY-MM-DD and ISO date-times; stores YYYY-MM-DD. */
    static String date(String s) {
        try {
            String[] p = s.split("T")[0].trim().split("[/-]");
            int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
            return (p[0].length() == 4 ? LocalDate.of(a, b, c) : LocalDate.of(c, b, a)).toString();
        } catch (RuntimeException e) {
            throw bad("Invalid birthday: " + s);
        }
    }

    static double money(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String stamp() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, rnd.nextLong());
    }

    static <T> List<T> page(List<T> l, long skip, long count) {
        int from = (int) Math.min(Math.max(skip, 0), l.size());
        return new ArrayList<>(l.subList(from, (int) Math.min(l.size(), from + Math.max(count, 0))));
    }

    static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=", 2);
            m.computeIfAbsent(URLDecoder.decode(p[0], UTF_8), k -> new ArrayList<>())
                    .add(p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
        return m;
    }

    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (bi < 0) throw bad("multipart/form-data expected");
        String b = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + b).getBytes(ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start), hdrEnd = indexOf(body, crlf2, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            Part p = new Part();
            for (String line : new String(body, start, hdrEnd - start, UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) p.type = line.substring(13).trim();
                if (lower.startsWith("content-disposition:"))
                    for (String attr : line.split(";")) {
                        String[] kv = attr.trim().split("=", 2);
                        if (kv.length < 2) continue;
                        String v = kv[1].replace("\"", "");
                        if (kv[0].equals("name")) p.name = v;
                        if (kv[0].equals("filename")) p.filename = v;
                    }
            }
            p.data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            if (p.name != null) parts.put(p.name, p);
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] t, int from) {
        outer:
        for (int i = from; i <= a.length - t.length; i++) {
            if (a[i] != t[0]) continue;
            for (int k = 1; k < t.length; k++) if (a[i + k] != t[k]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- files

    String store(byte[] data, String ext) {
        String name = newId() + "." + ext;
        files.put(name, data);
        return name;
    }

    static String ext(String filename, String type) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String e = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
        return e.matches("[a-z0-9]{1,5}") ? e : "video".equals(type) ? "mp4" : "jpg";
    }

    static String mime(String path) {
        String e = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (e) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "webp": return "image/webp";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "webm": return "video/webm";
            case "mp3": return "audio/mpeg";
            default: return "application/octet-stream";
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (w * 3 + 1)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(ISO_8859_1);
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Just an MP4 "ftyp" box: enough bytes to serve, not a playable clip. */
    static byte[] mp4() {
        return ByteBuffer.allocate(24).putInt(24).put("ftypisom".getBytes(ISO_8859_1)).putInt(0x200)
                .put("isommp41".getBytes(ISO_8859_1)).array();
    }

    /** Silent MPEG-1 Layer III, 32 kbit/s mono 44.1 kHz: 104-byte frames of 1152 samples. */
    static byte[] mp3(int seconds) {
        int frames = seconds * 44100 / 1152;
        byte[] b = new byte[frames * 104];
        for (int i = 0; i < frames; i++) {
            b[i * 104] = (byte) 0xFF;
            b[i * 104 + 1] = (byte) 0xFB;
            b[i * 104 + 2] = 0x10;
            b[i * 104 + 3] = (byte) 0xC0;
        }
        return b;
    }
}
