package server;

import server.Store.Alert;
import server.Store.Conversation;
import server.Store.Device;
import server.Store.Member;
import server.Store.Message;
import server.Store.Photo;
import server.Store.Poll;
import server.Store.Report;
import server.Store.Shout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Every address of com.app.utils.URLs (http://api-host.example/api/&lt;Name&gt;.asp), computed from
 * the Store. Answers have the shapes of the app's model classes (com.sydalor.object).
 */
final class Api {

    static final String HOST = "http://api-host.example/";
    static final String PROFILE_PICS = "http://storage.example/profile_pics/";
    static final String MESSAGE_PICS = "http://storage.example/message_pics/";
    static final String BANNERS = "http://storage.photos.example/profile_banners/";
    static final String GIFS = "http://storage.example/gifs/";
    static final String PUSHER_HOST = "ws.pusherapp.com";

    // Alert types (GetAlertResponse.Alerts.type)
    static final int A_VISIT = 1, A_VOTE = 2, A_SHOUT_LIKE = 24, A_WINK = 36, A_POLL = 43, A_PHOTO = 52,
            A_FRIEND_REQUEST = 11, A_FRIEND_ACCEPT = 12;
    static final String[] VOTE_LABELS = {"", "OMG", "Hot", "Cute", "Wow"};
    static final long DAY = 86400000L;

    interface Trigger {
        void send(String channel, String event, String jsonData);
    }

    private final Store s;
    private final Trigger pusher;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    Api(Store store, Trigger pusher) {
        this.s = store;
        this.pusher = pusher;
        seedAlerts();
        accounts();
        profiles();
        photos();
        relations();
        alertsAndCounters();
        messaging();
        shouts();
        polls();
        places();
        misc();
    }

    /** The answer of one address, or null when the name is unknown. */
    synchronized Object handle(String name, Req r) {
        Function<Req, Object> f = routes.get(name);
        return f == null ? null : f.apply(r);
    }

    void on(String name, Function<Req, Object> f) {
        routes.put(name, f);
    }

    // ------------------------------------------------------------------ helpers

    /** The member whose session key is given (uid, userId, uid appended by the banner upload, WCF). */
    Member session(String key) {
        if (key == null || key.isEmpty()) return null;
        for (Member m : s.members.values()) {
            if (key.equals(m.session) && m.show != Store.SHOW_DELETED && m.show != Store.SHOW_BANNED) return m;
        }
        return null;
    }

    private Member me(Req r) {
        Member m = session(r.get("uid"));
        if (m == null) m = session(r.get("userId"));
        if (m == null) m = session(r.get("WCF"));
        if (m != null) m.lastSeen = System.currentTimeMillis();
        return m;
    }

    /** A member named by a profile id, or by a session key. */
    private Member member(String ref) {
        long id = J.toLong(ref, -1);
        if (id > 0 && s.members.containsKey(id)) return s.members.get(id);
        return session(ref);
    }

    private static Map<String, Object> noSession(Map<String, Object> body) {
        return J.d(body, 1, "Your session has expired. Please log in again.");
    }

    private boolean active(Member m) {
        return m != null && m.show == Store.SHOW_ACTIVE;
    }

    private boolean blockedEither(Member a, Member b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    /** Members a viewer may see in lists: active, not the viewer, no block either way. */
    private boolean listable(Member viewer, Member m) {
        return active(m) && (viewer == null || (m.id != viewer.id && !blockedEither(viewer, m)));
    }

    private boolean areFriends(long a, long b) {
        return s.friends.containsKey(Store.pair(a, b));
    }

    private int age(Member m) {
        return J.age(m.dob);
    }

    /** A member's privacy rule (the app's kinds: 3 profile, 2 messages, 1 friend requests) admits the other. */
    private boolean admits(Member owner, int kind, Member other) {
        int[] rule = owner.secure.get(kind);
        if (rule == null) return true;
        if (rule[3] == 1 && !areFriends(owner.id, other.id)) return false;
        int a = age(other);
        if (rule[0] > 0 && a < rule[0]) return false;
        if (rule[1] > 0 && a > rule[1]) return false;
        // SecurityView's gender positions: 0 both, 1 women, 2 men (member gender 1 woman, 0 man)
        return rule[2] == 0 || other.gender == (rule[2] == 1 ? 1 : 0);
    }

    private boolean privileged(Member m) {
        return m.privUntil > System.currentTimeMillis();
    }

    private void addPrivilegedDays(Member m, int days) {
        long base = Math.max(System.currentTimeMillis(), m.privUntil);
        m.privUntil = base + days * DAY;
    }

    private String location(Member m) {
        return s.cityName(m) + ", " + s.stateName(m);
    }

    private static <T> List<T> page(List<T> all, String top, String skip) {
        int t = J.toInt(top, 20), k = J.toInt(skip, 0);
        if (t <= 0) t = 20;
        if (k < 0) k = 0;
        if (k >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(k, Math.min(all.size(), k + t)));
    }

    private static Map<String, Object> sample(int code, String desc, int success) {
        return J.d(J.o("__type", "sample", "success", success), code, desc);
    }

    private static Map<String, Object> ok() {
        return sample(0, "", 1);
    }

    private Map<String, Object> userCard(Member m) {
        long[] p = s.place(m);
        return J.o("id", m.id, "login", m.login, "pic", m.photo, "gender", m.gender, "age", age(m),
                "country", s.countryName(m), "state", s.stateName(m), "city", s.cityName(m),
                "location", location(m), "co_id", p[3]);
    }

    private Map<String, Object> contact(Member m) {
        return J.o("c_id", m.id, "c_location", location(m), "c_login", m.login, "c_pic", m.photo,
                "c_gender", m.gender, "c_age", age(m), "c_country", s.countryName(m),
                "c_state", s.stateName(m), "c_city", s.cityName(m));
    }

    private Map<String, Object> wallUser(Member m) {
        return J.o("__type", "user", "pic_nbr", "" + s.photosOf(m.id).size(), "pic", m.photo, "id", m.id,
                "login", m.login, "age", age(m), "country", s.countryName(m), "state", s.stateName(m),
                "city", s.cityName(m), "gender", m.gender, "s_delimiter", 0, "location", location(m));
    }

    /** How many "from:to[suffix]" keys name m as "to". */
    private static int received(Collection<String> keys, Member m, String suffix) {
        int n = 0;
        for (String k : keys) if (k.endsWith(":" + m.id + suffix)) n++;
        return n;
    }

    /** 2 same city, 1 same state, 0 farther. */
    private int near(Member me, Member m) {
        long[] a = s.place(me), b = s.place(m);
        return me.cityId == m.cityId ? 2 : a[2] == b[2] ? 1 : 0;
    }

    // ------------------------------------------------------------------ pusher

    private void trigger(String channel, String event, Map<String, Object> data) {
        if (pusher != null) pusher.send(channel, event, J.json(data));
    }

    private void alertPush(Member to, Map<String, Object> data) {
        trigger("notification_" + to.id, "new_alert", data);
    }

    /** A member came online: each friend's "bottom_notification" channel hears it. */
    void cameOnline(Member m) {
        for (String k : s.friends.keySet()) {
            String[] ab = k.split(":");
            long a = Long.parseLong(ab[0]), b = Long.parseLong(ab[1]);
            long other = a == m.id ? b : b == m.id ? a : -1;
            if (other > 0) trigger("bottom_notification_" + other, "friend_online", J.o("pro_id", "" + m.id));
        }
    }

    // ------------------------------------------------------------------ alerts

    private Alert addAlert(Member to, Member from, int type, String custom, String custom2, String customId, boolean collapse) {
        long now = System.currentTimeMillis();
        if (collapse) {
            for (Alert a : s.alerts) {
                if (a.to == to.id && a.from == from.id && a.type == type && a.customId.equals(customId)) {
                    a.date = now;
                    a.read = false;
                    a.custom = custom;
                    alertPush(to, J.o("date", J.date(now), "alert", "1"));
                    return a;
                }
            }
        }
        Alert a = new Alert();
        a.id = s.nextId();
        a.to = to.id;
        a.from = from.id;
        a.type = type;
        a.custom = custom;
        a.custom2 = custom2;
        a.customId = customId;
        a.date = now;
        s.alerts.add(a);
        alertPush(to, J.o("date", J.date(now), "alert", "1"));
        return a;
    }

    private void seedAlerts() {
        for (Map.Entry<String, Long> v : s.visits.entrySet()) {
            String[] ab = v.getKey().split(":");
            seedAlert(Long.parseLong(ab[1]), Long.parseLong(ab[0]), A_VISIT, "", v.getValue());
        }
        for (Map.Entry<String, Long> v : s.profileVotes.entrySet()) {
            String[] k = v.getKey().split(":");
            int type = Integer.parseInt(k[2]);
            seedAlert(Long.parseLong(k[1]), Long.parseLong(k[0]), type == 20 ? A_WINK : A_VOTE, "", v.getValue());
        }
    }

    private void seedAlert(long to, long from, int type, String custom, long date) {
        Alert a = new Alert();
        a.id = s.nextId();
        a.to = to;
        a.from = from;
        a.type = type;
        a.custom = custom;
        a.date = date;
        s.alerts.add(a);
    }

    // ------------------------------------------------------------------ accounts

    private void accounts() {
        on("GetPing", r -> J.o("d", "pong " + J.date(System.currentTimeMillis())));

        on("GetLoginUrl", r -> {
            String type = r.get("logType"), user = r.get("user").trim(), pass = r.get("pass");
            Member found = null;
            if (type.equals("2")) {
                // Facebook: the id of a linked account and its access token.
                for (Member m : s.members.values()) {
                    if (m.fbId != null && !m.fbId.isEmpty() && m.fbId.equals(user) && !pass.isEmpty()) found = m;
                }
                if (found == null) return loginError(1, "No account is linked to this Facebook profile.", "");
            } else if (type.equals("3")) {
                return loginError(1, "Twitter log-in is not available.", "");
            } else {
                for (Member m : s.members.values()) {
                    if (m.login.equalsIgnoreCase(user) || m.email.equalsIgnoreCase(user)) found = m;
                }
                // the saved pair of a phone whose member changed the username since (AccountActivity)
                for (Member m : s.members.values()) if (found == null && pass.equals(m.passKey)) found = m;
                if (found == null || !(pass.equals(found.password) || pass.equals(found.passKey))) {
                    return loginError(1, "Wrong username or password.", "");
                }
            }
            if (found.show == Store.SHOW_DELETED) return loginError(2, "This account has been deleted.", "5");
            if (found.show == Store.SHOW_BANNED) {
                return loginError(3, "This account was deleted for not following the terms of use.", "18");
            }
            return loginAnswer(found);
        });

        on("SignUp", r -> {
            String login = r.get("login").trim(), email = r.get("email").trim(), pass = r.get("pass");
            if (login.length() < 3 || login.length() > 20 || !login.matches("[A-Za-z0-9_.\\-]+")) {
                return loginError(4, "Usernames have 3 to 20 letters, digits, '.', '-' or '_'.", "");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return loginError(5, "Please enter a valid email.", "");
            if (pass.length() < 4) return loginError(6, "The password needs at least 4 characters.", "");
            for (Member m : s.members.values()) {
                if (m.login.equalsIgnoreCase(login)) return loginError(2, "This username is already taken.", "");
                if (m.email.equalsIgnoreCase(email)) return loginError(3, "An account already uses this email.", "");
            }
            int gender = J.toInt(r.get("gender"), -1);
            if (gender != 0 && gender != 1) return loginError(7, "Please choose a gender.", "");
            String dob = String.format(Locale.US, "%02d/%02d/%04d", J.toInt(r.get("month"), 0),
                    J.toInt(r.get("day"), 0), J.toInt(r.get("year"), 0));
            if (J.parseDay(dob) == 0 || J.age(dob) < 12) return loginError(8, "Please enter your birthday.", "");
            long city = J.toLong(r.get("city"), 0);
            if (s.city(city) == null) return loginError(9, "Please choose your city.", "");
            Member m = new Member();
            m.id = s.nextId();
            m.login = login;
            m.email = email;
            m.password = pass;
            m.gender = gender;
            m.dob = dob;
            m.cityId = city;
            m.passKey = s.key();
            m.mailKey = s.key();
            m.created = System.currentTimeMillis();
            m.needTuto = true;
            m.homeGender = gender == 0 ? 1 : 0;
            s.members.put(m.id, m);
            return loginAnswer(m);
        });

        on("Send_Password", r -> {
            String email = r.get("email").trim();
            for (Member m : s.members.values()) {
                if (m.email.equalsIgnoreCase(email) && m.show != Store.SHOW_DELETED && m.show != Store.SHOW_BANNED) {
                    m.password = s.key().substring(0, 8);
                    mail(m.email, "Your new password", "Your new password is " + m.password);
                    return J.d(J.o("success", 1));
                }
            }
            return J.d(J.o("success", 0), 1, "No account uses this email.");
        });

        on("Profile_Logout", r -> {
            Member m = me(r);
            if (m == null) return noSession(J.o("success", 0));
            m.session = null;
            return J.d(J.o("success", 1));
        });

        on("DeactivateProfile", r -> {
            Member m = me(r);
            if (m == null) return noSession(J.o("success", 0));
            m.show = Store.SHOW_DEACTIVATED;
            return J.d(J.o("success", 1));
        });

        on("ProfileReactivation", r -> {
            Member m = me(r);
            if (m == null) return noSession(J.o("success", 0));
            if (m.show == Store.SHOW_DEACTIVATED) m.show = Store.SHOW_ACTIVE;
            return J.d(J.o("success", 1));
        });

        on("DeleteProfile", r -> {
            Member m = me(r);
            if (m == null) return noSession(J.o("success", 0));
            m.show = Store.SHOW_DELETED;
            m.deleteReason = r.get("reason") + " / " + r.get("deviceInfo");
            m.session = null;
            m.devices.clear();
            return J.d(J.o("success", 1));
        });

        on("updateUserName", r -> {
            Member m = me(r);
            if (m == null) return noSession(J.o("success", 0));
            String login = r.get("newLogin").trim();
            if (login.equalsIgnoreCase(m.login)) return J.d(J.o("success", 1));
            if (m.nameChanged > 0 && System.currentTimeMillis() - m.nameChanged < 15 * DAY) {
                return J.d(J.o("success", 0), 2, "You can change your username once every 15 days.");
            }
            if (login.length() < 3 || login.length() > 20 || !login.matches("[A-Za-z0-9_.\\-]+")) {
                return J.d(J.o("success", 1), 4, "Usernames have 3 to 20 letters, digits, '.', '-' or '_'.");
            }
            for (Member o : s.members.values()) {
                if (o.id != m.id && o.login.equalsIgnoreCase(login)) {
                    return J.d(J.o("success", 1), 3, "This username is already taken.");
                }
            }
            m.login = login;
            m.nameChanged = System.currentTimeMillis();
            return J.d(J.o("success", 1));
        });

        on("UpdateProfile", r -> {
            Member m = member(r.get("userId"));
            if (m == null || session(r.get("userId")) == null) return noSession(J.o("success", 0));
            String cur = r.get("curPass"), np = r.get("newPass");
            if (!np.isEmpty()) {
                if (!cur.equals(m.password)) return J.d(J.o("success", 0), 2, "The current password is not correct.");
                if (np.length() < 4) return J.d(J.o("success", 0), 3, "The password needs at least 4 characters.");
                m.password = np;
            }
            String email = r.get("email").trim();
            if (!email.isEmpty() && !email.equalsIgnoreCase(m.email)) {
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return J.d(J.o("success", 0), 4, "Please enter a valid email.");
                for (Member o : s.members.values()) {
                    if (o.id != m.id && o.email.equalsIgnoreCase(email)) {
                        return J.d(J.o("success", 0), 5, "An account already uses this email.");
                    }
                }
                m.email = email;
            }
            long city = J.toLong(r.get("city"), 0);
            if (s.city(city) != null) m.cityId = city;
            int day = J.toInt(r.get("day"), 0), month = J.toInt(r.get("month"), 0), year = J.toInt(r.get("year"), 0);
            if (day > 0 && month > 0 && year > 0) {
                String dob = String.format(Locale.US, "%02d/%02d/%04d", month, day, year);
                if (J.parseDay(dob) != 0 && J.age(dob) >= 12) m.dob = dob;
            }
            int sex = J.toInt(r.get("sex"), -1);
            if (sex == 0 || sex == 1) m.gender = sex;
            m.setAgeFrom = J.toInt(r.get("ageFrom"), m.setAgeFrom);
            m.setAgeTo = J.toInt(r.get("ageTo"), m.setAgeTo);
            m.setGender = J.toInt(r.get("prefSex"), m.setGender);
            m.setFilter = J.toInt(r.get("filter"), m.setFilter);
            m.desc = r.get("desc");
            m.line = r.get("line");
            int status = J.toInt(r.get("status"), 0), pref = J.toInt(r.get("pref"), 0);
            if (status > 0) m.status = status;
            if (pref > 0) m.pref = pref;
            return J.d(J.o("success", 1));
        });
    }

    private Map<String, Object> loginError(int code, String desc, String show) {
        return J.d(J.o("__type", "login", "user_id", "", "user_login", "", "user_login_key", "",
                "user_pass_key", "", "user_age", "", "user_gender", "", "user_show", show, "user_pic", "",
                "message_code", 0, "need_auth", 0, "need_tuto", 0), code, desc);
    }

    private Map<String, Object> loginAnswer(Member m) {
        if (m.session == null) m.session = "S" + m.id + "x" + s.key();
        boolean firstTime = m.needTuto;
        m.needTuto = false;
        m.lastSeen = System.currentTimeMillis();
        return J.d(J.o("__type", "login", "user_id", m.session, "user_login", m.login, "user_login_key", m.login,
                "user_pass_key", m.passKey, "user_age", "" + age(m), "user_gender", "" + m.gender,
                "user_show", "" + m.show, "user_pic", m.photo, "message_code", unreadMessages(m),
                "need_auth", 0, "need_tuto", firstTime ? 1 : 0));
    }

    private void mail(String to, String subject, String text) {
        Map<String, Object> mail = J.o("to", to, "subject", subject, "text", text, "date", J.date(System.currentTimeMillis()));
        s.outbox.add(mail);
        System.out.println("[stub-server] mail " + J.json(mail));
    }

    // ------------------------------------------------------------------ profiles

    Map<String, Object> profileInfo(Member m, Member viewer, boolean full) {
        long[] p = s.place(m);
        boolean self = viewer != null && viewer.id == m.id;
        Map<String, Object> o = J.o("__type", "profile",
                "p_id", m.id, "p_login", m.login, "p_gender", m.gender,
                "p_gender_txt", m.gender == 0 ? "Man" : "Woman", "p_age", age(m), "p_photo", m.photo,
                "p_show", m.show);
        if (!full) return o;
        o.put("p_dob", m.dob);
        o.put("p_city_id", p[0]);
        o.put("p_city", s.cityName(m));
        o.put("p_reg_id", p[1]);
        o.put("p_reg", s.regionName(m));
        o.put("p_state_id", p[2]);
        o.put("p_state", s.stateName(m));
        o.put("p_country_id", p[3]);
        o.put("p_country", s.countryName(m));
        o.put("p_desc", m.desc);
        o.put("p_line", m.line);
        o.put("p_email", self ? m.email : "");
        o.put("p_status", m.status);
        o.put("p_statut", m.status);
        o.put("p_status_txt", s.itemType(s.seed.maritalStatus, m.status));
        o.put("p_statut_txt", s.itemType(s.seed.maritalStatus, m.status));
        o.put("p_pref", m.pref);
        o.put("p_pref_txt", s.itemType(s.seed.sexPreferences, m.pref));
        o.put("p_orisexe", m.pref);
        o.put("p_orisexe_txt", s.itemType(s.seed.sexPreferences, m.pref));
        o.put("p_visit", m.visitsCount);
        o.put("p_date", J.date(m.created));
        o.put("p_last_date", J.date(m.lastSeen));
        o.put("p_banner", m.banner);
        o.put("p_priv", privileged(m));
        o.put("p_priv_until", m.privUntil > 0 ? J.date(m.privUntil) : "");
        o.put("p_priv_renew", "");
        o.put("p_sex_SO", m.setGender);
        o.put("p_loc_SO", m.setFilter);
        o.put("p_top_SAF", m.setAgeTo);
        o.put("p_date_SAF", "" + m.setAgeFrom);
        o.put("p_ratio", 0);
        o.put("p_web_id", 0);
        return o;
    }

    private int unreadMessages(Member m) {
        int n = 0;
        for (Message msg : s.messages) {
            if (msg.to == m.id && msg.readDate == 0 && !msg.deletedFor.contains(m.id)) n++;
        }
        return n;
    }

    private void profiles() {
        on("GetProfileInfo", r -> {
            Member viewer = session(r.get("userId"));
            Member m = viewer != null ? viewer : member(r.get("userId"));
            if (m == null) return noSession(J.o("__type", "profile"));
            return J.d(profileInfo(m, viewer, true));
        });

        on("getIxdaNiaProfile", r -> {
            Member viewer = me(r);
            if (viewer == null) return noSession(J.o("__type", "profile"));
            Member m = member(r.get("id"));
            if (m == null) return J.d(J.o("__type", "profile", "p_show", 0, "p_login", "", "p_photo", ""), 2, "This profile does not exist.");
            if (m.id == viewer.id) return J.d(profileInfo(m, viewer, true));
            if (m.blocked.contains(viewer.id)) {
                return J.d(profileInfo(m, viewer, false), 3, "This profile is not available.");
            }
            if (!admits(m, 3, viewer)) {
                int[] rule = m.secure.get(3);
                String why = rule != null && rule[3] == 1 ? "This profile is visible to friends only." : "This profile is not available.";
                return J.d(profileInfo(m, viewer, false), 2, why);
            }
            return J.d(profileInfo(m, viewer, true));
        });

        on("updateProfileVisited", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member m = member(r.get("id"));
            if (m == null || m.id == me.id || blockedEither(me, m)) return sample(2, "", 0);
            m.visitsCount++;
            s.visits.put(me.id + ":" + m.id, System.currentTimeMillis());
            addAlert(m, me, A_VISIT, "", "", "", true);
            return ok();
        });

        on("profileVote", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member m = member(r.get("id"));
            String type = r.get("type");
            if (m == null || m.id == me.id || blockedEither(me, m)) return sample(2, "", 0);
            if (!type.equals("2") && !type.equals("20")) return sample(3, "Unknown vote.", 0);
            String k = me.id + ":" + m.id + ":" + type;
            if (s.profileVotes.containsKey(k)) return sample(2, "Already done.", 0);
            s.profileVotes.put(k, System.currentTimeMillis());
            addAlert(m, me, type.equals("20") ? A_WINK : A_VOTE, "", "", "", true);
            return ok();
        });

        on("getProfileActions", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member m = member(r.get("id"));
            if (m == null) return J.d(J.o("isFriend", false), 2, "This profile does not exist.");
            return J.d(J.o("__type", "actions", "isFriend", areFriends(me.id, m.id),
                    "isMatched", s.profileVotes.containsKey(me.id + ":" + m.id + ":20"),
                    "isVoted", s.profileVotes.containsKey(me.id + ":" + m.id + ":2"),
                    "isFavorite", me.favorites.contains(m.id),
                    "isPendingFriendship", s.requests.containsKey(me.id + ":" + m.id)));
        });

        on("getProfilePreferences", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            return J.d(J.o("__type", "pref", "gender", me.homeGender, "age_to", me.homeAgeTo, "age_fr", me.homeAgeFrom,
                    "area", me.homeArea, "country", me.homeCountry));
        });

        on("updateProfilePreferences", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            try {
                JsonObject o = new JsonParser().parse(r.get("json")).getAsJsonObject();
                if (o.has("age_from")) me.homeAgeFrom = J.toInt(o.get("age_from").getAsString(), me.homeAgeFrom);
                if (o.has("age_to")) me.homeAgeTo = J.toInt(o.get("age_to").getAsString(), me.homeAgeTo);
                if (o.has("gender")) me.homeGender = J.toInt(o.get("gender").getAsString(), me.homeGender);
                if (o.has("area")) me.homeArea = J.toLong(o.get("area").getAsString(), me.homeArea);
                if (o.has("country")) me.homeCountry = J.toLong(o.get("country").getAsString(), me.homeCountry);
            } catch (Exception e) {
                return sample(2, "The preferences could not be read.", 0);
            }
            return ok();
        });

        on("GetSetting", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            return J.d(J.o("__type", "setting", "filter", me.setFilter, "min_age", "13", "max_age", "99",
                    "fr_age", "" + me.setAgeFrom, "to_age", "" + me.setAgeTo, "gender", me.setGender));
        });

        on("getProfileSecure", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            int[] p = rule(me, 3), m = rule(me, 2), f = rule(me, 1);
            return J.d(J.o("__type", "secure",
                    "profile", J.o("age", J.o("min", p[0], "max", p[1]), "gender", p[2], "fr_only", p[3] == 1),
                    "message", J.o("age", J.o("min", m[0], "max", m[1]), "gender", m[2]),
                    "friends", J.o("age", J.o("min", f[0], "max", f[1]), "gender", f[2])));
        });

        on("setProfileSecure", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            int kind = J.toInt(r.get("kind"), 0);
            if (kind < 1 || kind > 3) return sample(2, "Unknown setting.", 0);
            String only = r.get("membersOnly");
            me.secure.put(kind, new int[]{J.toInt(r.get("ageFrom"), 13), J.toInt(r.get("ageTo"), 99),
                    J.toInt(r.get("gender"), 0), only.equals("1") || only.equalsIgnoreCase("true") ? 1 : 0});
            return ok();
        });

        on("getNotificationSettings", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            // NotificationActivity shows a true master flag as switched off: the flags tell what is muted
            return J.d(J.o("master", J.o("push", !me.notifyPush, "email", !me.notifyEmail, "sms", !me.notifySms)));
        });

        on("getCommunications", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            return J.d(J.o("__type", "communication", "push", J.o("id", 1), "email", J.o("id", 2), "sms", J.o("id", 3)));
        });

        on("updateNotifications", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            int id = J.toInt(r.get("id"), 0);
            String v = r.get("value");
            if (id == 1) me.notifyPush = v.isEmpty() ? !me.notifyPush : v.equals("1");
            else if (id == 2) me.notifyEmail = v.isEmpty() ? !me.notifyEmail : v.equals("1");
            else if (id == 3) me.notifySms = v.isEmpty() ? !me.notifySms : v.equals("1");
            else return sample(2, "Unknown notification.", 0);
            return ok();
        });

        on("gReportUser", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member m = member(r.get("id"));
            if (m == null) return sample(2, "This profile does not exist.", 0);
            report("member", me, m.id, r.get("reason"));
            return ok();
        });

        on("deleteBanner", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            me.banner = "";
            return ok();
        });

        on("AddProfileShake", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("count", 0, "shareInfo", J.list()));
            long now = System.currentTimeMillis();
            Member match = null;
            for (Member m : s.members.values()) {
                if (listable(me, m) && now - m.shakeAt < 10 * 60000L && (match == null || m.shakeAt > match.shakeAt)) match = m;
            }
            me.shakeAt = now;
            if (match == null) return J.d(J.o("count", 0, "shareInfo", J.list()), 2, "Nobody else is shaking right now.");
            match.shakeAt = 0;
            me.shakeAt = 0;
            List<Object> list = J.list();
            list.add(J.o("c_id", (int) match.id));
            return J.d(J.o("count", 1, "shareInfo", list));
        });
    }

    private static int[] rule(Member m, int kind) {
        int[] r = m.secure.get(kind);
        return r != null ? r : new int[]{13, 99, 0, 0};
    }

    private void report(String kind, Member by, long target, String detail) {
        Report rep = new Report();
        rep.kind = kind;
        rep.by = by.id;
        rep.target = target;
        rep.detail = detail;
        rep.date = System.currentTimeMillis();
        s.reports.add(rep);
    }

    // ------------------------------------------------------------------ photos

    private Map<String, Object> photoJson(Photo p, Member owner) {
        boolean isProfile = p.name.equals(owner.photo);
        return J.o("pp_id", p.ppId, "pt_id", p.ptId, "type", isProfile ? 1 : 0, "photo", p.name,
                "created_date", J.date(p.created), "isVideo", 0, "isProfile", isProfile ? 1 : 0, "video", "");
    }

    private List<Photo> orderedPhotos(Member m) {
        List<Photo> list = s.photosOf(m.id);
        list.sort((a, b) -> {
            if (a.name.equals(m.photo)) return -1;
            if (b.name.equals(m.photo)) return 1;
            return Long.compare(b.created, a.created);
        });
        return list;
    }

    private void photos() {
        on("getProfilePhotos", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("count", 0, "photos", J.list()));
            Member m = member(r.get("profileId"));
            if (m == null) return J.d(J.o("count", 0, "photos", J.list()), 2, "This profile does not exist.");
            if (m.id != me.id && (m.blocked.contains(me.id) || !admits(m, 3, me))) {
                return J.d(J.o("count", 0, "photos", J.list()), 2, "This profile is not available.");
            }
            List<Object> list = J.list();
            for (Photo p : orderedPhotos(m)) list.add(photoJson(p, m));
            return J.d(J.o("__type", "photos", "count", list.size(), "photos", list));
        });

        on("getProfilePhotoInfos", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Photo p = s.photos.get(J.toLong(r.get("pt_id"), -1));
            if (p == null) return J.d(J.o("view", 0, "user_voted", -1, "description", "", "votes", J.list()), 2, "This photo was deleted.");
            if (p.owner != me.id) p.views++;
            List<Object> votes = J.list();
            for (int t = 1; t <= 4; t++) {
                int n = 0;
                for (int v : p.votes.values()) if (v == t) n++;
                votes.add(J.o("id", t, "type", VOTE_LABELS[t], "count", n));
            }
            Integer mine = p.votes.get(me.id);
            return J.d(J.o("__type", "photoinfo", "view", p.views, "user_voted", mine == null ? -1 : mine,
                    "description", "", "votes", votes));
        });

        on("addPhotoActions", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Photo p = s.photos.get(J.toLong(r.get("pt_id"), -1));
            int type = J.toInt(r.get("voteType"), 0);
            if (p == null) return sample(2, "This photo was deleted.", 0);
            if (type < 1 || type > 4) return sample(3, "Unknown vote.", 0);
            Member owner = s.members.get(p.owner);
            if (owner.id == me.id) return sample(4, "You cannot vote on your own photo.", 0);
            if (blockedEither(me, owner)) return sample(5, "This profile is not available.", 0);
            p.votes.put(me.id, type);
            p.voteDates.put(me.id, System.currentTimeMillis());
            addAlert(owner, me, A_PHOTO, VOTE_LABELS[type], "", "x&gal_pic_id=" + p.ptId + "&gal_pp_id=" + p.ppId, true);
            return ok();
        });

        on("getPhotoActions", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("actions", J.list()));
            Photo p = s.photos.get(J.toLong(r.get("pt_id"), -1));
            int type = J.toInt(r.get("voteType"), 0);
            if (p == null) return J.d(J.o("actions", J.list()), 2, "This photo was deleted.");
            if (p.owner != me.id) return J.d(J.o("actions", J.list()), 3, "Only the owner sees who voted.");
            List<Object> list = J.list();
            for (Map.Entry<Long, Integer> v : p.votes.entrySet()) {
                Member voter = s.members.get(v.getKey());
                if (v.getValue() != type || !listable(me, voter)) continue;
                Map<String, Object> u = userCard(voter);
                u.put("action_date", J.date(p.voteDates.getOrDefault(voter.id, p.created)));
                u.put("isVoted", s.profileVotes.containsKey(me.id + ":" + voter.id + ":2"));
                list.add(u);
            }
            return J.d(J.o("__type", "actions", "actions", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No votes yet." : "");
        });

        on("setProfilePicture", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Photo p = s.photos.get(J.toLong(r.get("pt_id"), -1));
            if (p == null || p.owner != me.id) return sample(2, "This photo was deleted.", 0);
            me.photo = p.name;
            return ok();
        });

        on("deletePhoto", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Photo p = s.photos.get(J.toLong(r.get("pt_id"), -1));
            if (p == null || p.owner != me.id) return sample(2, "This photo was deleted.", 0);
            s.photos.remove(p.ptId);
            s.photosByName.remove(p.name);
            s.files.remove("profile_pics/" + p.name);
            if (p.name.equals(me.photo)) {
                List<Photo> left = orderedPhotos(me);
                me.photo = left.isEmpty() ? "" : left.get(0).name;
            }
            return ok();
        });

        on("photoReport", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Photo p = s.photos.get(J.toLong(r.get("pt_id"), -1));
            if (p == null) return sample(2, "This photo was deleted.", 0);
            report("photo", me, p.ptId, p.name);
            return ok();
        });
    }

    /** A multipart upload (Profile_Pic_Upload, Profile_msg_Upload, Profile_Banner_Upload): PhotoUploadResponse. */
    Map<String, Object> upload(String kind, Req r) {
        Member me = session(r.get("WCF"));
        if (me == null) me = session(r.get("uid"));
        if (me == null) return J.o("result", "", "err_code", 1);
        byte[] data = r.files.get("filename");
        if (data == null && !r.files.isEmpty()) data = r.files.values().iterator().next();
        if (data == null || data.length == 0) return J.o("result", "", "err_code", 2);
        String type = Images.type(data);
        if (!type.startsWith("image/")) return J.o("result", "", "err_code", 3);
        String ext = type.substring(6).replace("jpeg", "jpg");
        switch (kind) {
            case "message": {
                String name = "msg_" + s.nextId() + "_" + me.id + "." + ext;
                s.files.put("message_pics/" + name, data);
                return J.o("result", name, "err_code", 0);
            }
            case "banner": {
                String name = "bnr_" + s.nextId() + "_" + me.id + "." + ext;
                s.files.put("profile_banners/" + name, data);
                return J.o("result", name, "err_code", 0);
            }
            default: {
                long tag = J.toLong(r.get("tag_id"), 0);
                Photo old = tag > 0 ? s.photos.get(tag) : null;
                if (old != null && old.owner == me.id) {
                    // A new crop of an existing photo: the picture is replaced and it becomes the profile photo.
                    s.files.remove("profile_pics/" + old.name);
                    s.photosByName.remove(old.name);
                    old.name = "pro_" + s.nextId() + "_" + me.id + "." + ext;
                    s.files.put("profile_pics/" + old.name, data);
                    s.photosByName.put(old.name, old);
                    old.votes.clear();
                    me.photo = old.name;
                    return J.o("result", old.name, "err_code", 0);
                }
                Photo p = s.addPhoto(me, data, ext);
                boolean gallery = r.get("gallery").equals("1") || r.get("isProfile").equals("gallery");
                if (!gallery || me.photo.isEmpty()) me.photo = p.name;
                return J.o("result", p.name, "err_code", 0);
            }
        }
    }

    /** POST Banner_Url: the uploaded banner (url) becomes the member's banner. */
    Map<String, Object> setBanner(Req r) {
        Member me = session(r.get("WCF"));
        if (me == null) return noSession(J.o());
        String url = r.get("url");
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (!s.files.containsKey("profile_banners/" + name) || !name.endsWith("_" + me.id + name.substring(name.lastIndexOf('.')))) {
            return sample(2, "The banner picture was not found.", 0);
        }
        me.banner = name;
        return ok();
    }

    // ------------------------------------------------------------------ friends, favourites, blocks

    private void relations() {
        on("addContact", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            return friendRequest(me, member(r.get("id")));
        });

        on("AddFriendship", r -> {
            // The inviter of an invite link and the new member become friends at once.
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member m = member(r.get("to_id"));
            if (m == null || m.id == me.id || !active(m)) return sample(2, "This profile is not available.", 0);
            if (blockedEither(me, m)) return sample(3, "This profile is not available.", 0);
            if (areFriends(me.id, m.id)) return sample(2, "You are already friends.", 0);
            s.requests.remove(me.id + ":" + m.id);
            s.requests.remove(m.id + ":" + me.id);
            s.friends.put(Store.pair(me.id, m.id), System.currentTimeMillis());
            addAlert(m, me, A_FRIEND_ACCEPT, "", "", "", true);
            return ok();
        });

        on("deleteFriend", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member m = member(r.get("id"));
            if (m == null) return sample(2, "This profile does not exist.", 0);
            boolean done = s.friends.remove(Store.pair(me.id, m.id)) != null;
            done |= s.requests.remove(me.id + ":" + m.id) != null;
            done |= s.requests.remove(m.id + ":" + me.id) != null;
            return done ? ok() : sample(2, "You are not friends.", 0);
        });

        on("getContacts", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("count", 0, "contact", J.list()));
            if (r.has("profileId")) {
                Member m = member(r.get("profileId"));
                if (m == null) return J.d(J.o("count", 0, "contact", J.list()), 2, "This profile does not exist.");
                List<Object> list = J.list();
                for (Member f : friendsOf(m)) if (f.id == me.id || listable(me, f)) list.add(contact(f));
                return J.d(J.o("__type", "friends", "count", list.size(), "contact", list));
            }
            String type = r.get("type"), search = r.get("search").trim().toLowerCase();
            List<Member> found = new ArrayList<>();
            if (type.equals("0")) {
                List<Map.Entry<String, Long>> reqs = new ArrayList<>(s.requests.entrySet());
                reqs.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                for (Map.Entry<String, Long> e : reqs) {
                    String[] ab = e.getKey().split(":");
                    if (Long.parseLong(ab[1]) == me.id) {
                        Member from = s.members.get(Long.parseLong(ab[0]));
                        if (listable(me, from)) found.add(from);
                    }
                }
            } else {
                for (Member f : friendsOf(me)) if (listable(me, f)) found.add(f);
            }
            List<Object> list = J.list();
            for (Member f : found) {
                if (search.isEmpty() || f.login.toLowerCase().contains(search)) list.add(contact(f));
            }
            List<Object> pageList = page(list, r.get("top"), r.get("skip"));
            return J.d(J.o("__type", "contacts", "contact", pageList), pageList.isEmpty() ? 2 : 0,
                    pageList.isEmpty() ? "No contacts." : "");
        });

        on("getFavorites", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("favorites", J.list()));
            List<Object> list = J.list();
            List<Long> ids = new ArrayList<>(me.favorites);
            Collections.reverse(ids);
            for (long id : ids) {
                Member m = s.members.get(id);
                if (listable(me, m)) list.add(userCard(m));
            }
            List<Object> pageList = page(list, r.get("top"), r.get("skip"));
            return J.d(J.o("__type", "favorites", "favorites", pageList), pageList.isEmpty() ? 2 : 0,
                    pageList.isEmpty() ? "No favorites yet." : "");
        });

        on("addFavorite", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member m = member(r.get("id"));
            if (m == null || m.id == me.id || !active(m)) return sample(3, "This profile is not available.", 0);
            if (!me.favorites.add(m.id)) return sample(2, m.login + " is already in your favorites.", 0);
            return ok();
        });

        on("deleteFavorite", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member m = member(r.get("id"));
            if (m == null || !me.favorites.remove(m.id)) return sample(2, "This member is not in your favorites.", 2);
            return ok();
        });

        on("checkBlocked", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("blocked", 0));
            Member m = member(r.get("id"));
            if (m == null) return J.d(J.o("__type", "block", "blocked", 0), 2, "This profile does not exist.");
            return J.d(J.o("__type", "block", "blocked", blockedEither(me, m) ? 1 : 0));
        });

        on("checkBlockedProfiles", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("id", J.list()));
            List<Object> ids = J.list();
            for (long id : me.blocked) ids.add("" + id);
            return J.d(J.o("__type", "blocked", "id", ids));
        });

        on("gGetProfileBlocked", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("id", J.list()));
            List<Object> ids = J.list();
            for (long id : me.blocked) ids.add(id);
            for (Member m : s.members.values()) if (m.blocked.contains(me.id) && !me.blocked.contains(m.id)) ids.add(m.id);
            return J.d(J.o("__type", "blocked", "id", ids));
        });

        on("profileBlock", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member m = member(r.get("id"));
            if (m == null || m.id == me.id) return sample(2, "This profile does not exist.", 0);
            if (!me.blocked.add(m.id)) return sample(2, "You already blocked this member.", 0);
            s.friends.remove(Store.pair(me.id, m.id));
            s.requests.remove(me.id + ":" + m.id);
            s.requests.remove(m.id + ":" + me.id);
            me.favorites.remove(m.id);
            return ok();
        });

        on("profileUnblock", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member m = member(r.get("id"));
            if (m == null || !me.blocked.remove(m.id)) return sample(2, "This member is not blocked.", 0);
            return ok();
        });

        on("getBlockedProfiles", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("count", 0, "blocked", J.list()));
            List<Object> list = J.list();
            for (long id : me.blocked) if (s.members.get(id) != null) list.add(userCard(s.members.get(id)));
            return J.d(J.o("__type", "blocked", "count", list.size(), "blocked", list), list.isEmpty() ? 2 : 0,
                    list.isEmpty() ? "You have not blocked anyone." : "");
        });

        on("profileBlockedFrom", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("count", 0, "blocked", J.list()));
            List<Object> list = J.list();
            for (Member m : s.members.values()) if (m.blocked.contains(me.id)) list.add(userCard(m));
            return J.d(J.o("__type", "blockedfrom", "count", list.size(), "blocked", list));
        });
    }

    private List<Member> friendsOf(Member m) {
        List<Map.Entry<String, Long>> all = new ArrayList<>(s.friends.entrySet());
        all.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Member> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : all) {
            String[] ab = e.getKey().split(":");
            long a = Long.parseLong(ab[0]), b = Long.parseLong(ab[1]);
            if (a == m.id) list.add(s.members.get(b));
            else if (b == m.id) list.add(s.members.get(a));
        }
        return list;
    }

    private Map<String, Object> friendRequest(Member me, Member m) {
        if (m == null || m.id == me.id || !active(m)) return sample(3, "This profile is not available.", 0);
        if (blockedEither(me, m)) return sample(3, "This profile is not available.", 0);
        if (areFriends(me.id, m.id)) return sample(2, "You are already friends.", 0);
        long now = System.currentTimeMillis();
        if (s.requests.remove(m.id + ":" + me.id) != null) {
            s.friends.put(Store.pair(me.id, m.id), now);
            addAlert(m, me, A_FRIEND_ACCEPT, "", "", "", true);
            return ok();
        }
        if (s.requests.containsKey(me.id + ":" + m.id)) return sample(2, "Your friend request is pending.", 0);
        if (!admits(m, 1, me)) return sample(4, m.login + " does not accept friend requests from you.", 0);
        s.requests.put(me.id + ":" + m.id, now);
        alertPush(m, J.o("date", J.date(now), "alert", "1"));
        return ok();
    }

    // ------------------------------------------------------------------ alerts and counters

    private static boolean inList(String listType, int type) {
        switch (listType) {
            case "1": return type == A_VISIT;
            case "3": return type == A_WINK;
            case "4": return type == A_PHOTO;
            case "6": return type == A_VOTE || type == A_PHOTO || type == A_SHOUT_LIKE;
            case "7": return type == A_POLL;
            case "0": return type != A_FRIEND_ACCEPT;
            default: return false;
        }
    }

    private void alertsAndCounters() {
        on("GetNotifications", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("alerts", J.list()));
            String listType = r.get("type");
            List<Alert> mine = new ArrayList<>();
            for (Alert a : s.alerts) {
                Member from = s.members.get(a.from);
                if (a.to == me.id && inList(listType, a.type) && listable(me, from)) mine.add(a);
            }
            mine.sort((a, b) -> Long.compare(b.date, a.date));
            List<Alert> pageList = page(mine, r.get("top"), r.get("skip"));
            List<Object> list = J.list();
            for (Alert a : pageList) {
                Member from = s.members.get(a.from);
                list.add(J.o("__type", "alert", "id", "" + from.id, "description", alertText(a, from), "type", a.type,
                        "time_since", J.since(a.date), "login", from.login, "pic", from.photo,
                        "last_date", J.date(a.date), "read", a.read ? 1 : 0, "custom", a.custom,
                        "custom2", a.custom2, "custom_id", a.customId, "gender", from.gender,
                        "match", a.type == A_WINK && s.profileVotes.containsKey(me.id + ":" + from.id + ":20") ? 1 : 0));
                a.read = true;
            }
            return J.d(J.o("__type", "alerts", "alerts", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No alerts." : "");
        });

        on("getAlertCounts", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            return J.d(J.o("__type", "counter", "visits", unread(me, A_VISIT), "matches", unread(me, A_WINK),
                    "votes", unread(me, A_VOTE) + unread(me, A_PHOTO) + unread(me, A_SHOUT_LIKE),
                    "photos", unread(me, A_PHOTO), "polls", unread(me, A_POLL)));
        });

        on("getGlobalCount", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            int requests = 0;
            for (String k : s.requests.keySet()) {
                String[] ab = k.split(":");
                if (Long.parseLong(ab[1]) == me.id && listable(me, s.members.get(Long.parseLong(ab[0])))) requests++;
            }
            int favoritedBy = 0;
            for (Member m : s.members.values()) if (m.favorites.contains(me.id) && listable(me, m)) favoritedBy++;
            return J.d(J.o("__type", "counter", "messages", unreadMessages(me), "friends", requests,
                    "friends_approved", unread(me, A_FRIEND_ACCEPT),
                    "alerts", unread(me, A_VISIT) + unread(me, A_WINK) + unread(me, A_VOTE) + unread(me, A_PHOTO) + unread(me, A_SHOUT_LIKE),
                    "favorites", favoritedBy, "polls", unread(me, A_POLL)));
        });
    }

    private int unread(Member me, int type) {
        int n = 0;
        for (Alert a : s.alerts) {
            if (a.to == me.id && a.type == type && !a.read && listable(me, s.members.get(a.from))) n++;
        }
        return n;
    }

    private String alertText(Alert a, Member from) {
        switch (a.type) {
            case A_VISIT: return from.login + " visited your profile";
            case A_VOTE: return from.login + " voted for your profile";
            case A_WINK: return from.login + " winked at you";
            case A_PHOTO: return from.login + " voted " + a.custom + " on your photo";
            case A_SHOUT_LIKE: return from.login + " liked your shout";
            case A_POLL: return from.login + " answered your poll";
            case A_FRIEND_ACCEPT: return from.login + " is now your friend";
            default: return "";
        }
    }

    // ------------------------------------------------------------------ conversations and messages

    private boolean visibleTo(Message msg, Member me) {
        return (msg.from == me.id || msg.to == me.id) && !msg.deletedFor.contains(me.id);
    }

    private String bodyOf(Message msg) {
        return msg.attach.isEmpty() ? msg.text : msg.text + "[!img!]" + msg.attachName + "[!img!]" + msg.attach;
    }

    private void messaging() {
        on("GetPushChannel", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member to = member(r.get("to_id"));
            String toKey = to != null && to.id != me.id ? to.mailKey : "";
            return J.d(J.o("__type", "channel", "msg_fr", me.mailKey, "msg_to", toKey, "enc_fr", me.mailKey,
                    "enc_to", toKey, "fix_fr", "" + me.id, "fix_to", to != null ? "" + to.id : ""));
        });

        on("GetPushChannelServer", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            return J.d(J.o("__type", "channel", "msg_fr", me.mailKey, "msg_to", "", "enc_fr", me.mailKey,
                    "enc_to", "", "fix_fr", "" + me.id, "fix_to", ""));
        });

        on("getConversation", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("conversation", J.list()));
            String filter = r.get("filter");
            List<Object[]> rows = new ArrayList<>();
            for (Conversation c : s.conversations.values()) {
                if (c.a != me.id && c.b != me.id) continue;
                if (c.hiddenFor.contains(me.id)) continue;
                Member other = s.members.get(c.a == me.id ? c.b : c.a);
                if (other == null || blockedEither(me, other)) continue;
                if (filter.equals("1") && !areFriends(me.id, other.id)) continue;
                if (filter.equals("2") && !me.favorites.contains(other.id)) continue;
                Message last = null;
                int unread = 0;
                for (Message msg : s.messages) {
                    if (!visibleTo(msg, me) || (msg.from != other.id && msg.to != other.id)) continue;
                    last = msg;
                    if (msg.to == me.id && msg.readDate == 0) unread++;
                }
                if (last == null) continue;
                rows.add(new Object[]{c, other, last, unread});
            }
            rows.sort((x, y) -> Long.compare(((Message) y[2]).date, ((Message) x[2]).date));
            List<Object> list = J.list();
            for (Object[] row : page(rows, r.get("top"), r.get("skip"))) {
                Conversation c = (Conversation) row[0];
                Member other = (Member) row[1];
                Message last = (Message) row[2];
                list.add(J.o("__type", "conversation", "id", c.id, "fr_pro_id", other.id, "fr_login", other.login,
                        "fr_pic", other.photo, "fr_sex", other.gender, "fr_age", age(other), "last_mess", bodyOf(last),
                        "last_timestamp", J.since(last.date), "isreply", last.from == me.id ? 1 : 0,
                        "last_date", J.date(last.date), "nbr_new", row[3]));
            }
            return J.d(J.o("__type", "conversations", "conversation", list), list.isEmpty() ? 2 : 0,
                    list.isEmpty() ? "No conversations." : "");
        });

        on("getMessage", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("message", J.list()));
            Member other = member(r.get("to_id"));
            if (other == null) return J.d(J.o("message", J.list()), 4, "This profile does not exist.");
            Conversation c = s.conversations.get(Store.pair(me.id, other.id));
            if (c != null && c.hiddenFor.contains(me.id)) return J.d(J.o("message", J.list()), 3, "This conversation is hidden.");
            List<Message> all = new ArrayList<>();
            for (Message msg : s.messages) {
                if (visibleTo(msg, me) && (msg.from == other.id || msg.to == other.id) && msg.from != msg.to) all.add(msg);
            }
            all.sort((a, b) -> Long.compare(b.id, a.id));
            List<Object> list = J.list();
            for (Message msg : page(all, r.get("top"), r.get("skip"))) {
                Member from = s.members.get(msg.from);
                list.add(J.o("__type", "message", "id", msg.id, "ma_date", J.date(msg.date), "mess", msg.text,
                        "show", "1", "show_del", "0", "attach", msg.attach, "attach_name", msg.attachName,
                        "read", msg.readDate > 0 ? "1" : "0", "read_date", msg.readDate > 0 ? J.date(msg.readDate) : "",
                        "abuse", msg.reported ? "1" : "0", "c_type", "", "challenge", 0, "c_answer", 0, "c_answer_date", "",
                        "fr_login", from.login, "fr_id", "" + from.id, "to_id", msg.to, "sex", from.gender, "pic", from.photo));
            }
            return J.d(J.o("__type", "messages", "message", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No messages yet." : "");
        });

        on("sendMessage", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member to = member(r.get("to_id"));
            if (to == null || to.id == me.id || !active(to)) return sample(2, "This member cannot receive messages.", 0);
            if (blockedEither(me, to)) return sample(3, "This member cannot receive messages from you.", 0);
            if (!admits(to, 2, me)) return sample(4, to.login + " does not accept messages from you.", 0);
            String text = r.get("msg");
            if (text.trim().isEmpty() && r.get("attach").isEmpty()) return sample(5, "The message is empty.", 0);
            Message msg = new Message();
            msg.id = s.nextId();
            msg.from = me.id;
            msg.to = to.id;
            msg.text = text;
            msg.attach = r.get("attach");
            msg.attachName = r.get("attachName");
            msg.date = System.currentTimeMillis();
            s.messages.add(msg);
            Conversation c = s.conversation(me.id, to.id);
            c.hiddenFor.clear();
            for (Store.Gif g : s.seed.gifs) if (text.trim().startsWith(GIFS + g.id)) g.uses++;
            trigger("mail_" + to.mailKey, "new_message", J.o("ma_id", "" + msg.id, "timestamp", J.date(msg.date),
                    "fr_pro_id", "" + me.id, "to_pro_id", "" + to.id, "fr_sex", "" + me.gender, "msg", bodyOf(msg),
                    "fr_login", me.login, "fr_pic", me.photo, "fr_age", "" + age(me), "fr_ville", s.cityName(me)));
            return ok();
        });

        on("updateProfileMsgNbr", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member other = member(r.get("to_id"));
            if (other == null) return sample(2, "This profile does not exist.", 0);
            long now = System.currentTimeMillis();
            for (Message msg : s.messages) if (msg.from == other.id && msg.to == me.id && msg.readDate == 0) msg.readDate = now;
            return ok();
        });

        on("hideConversation", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Conversation c = s.conversationById(J.toLong(r.get("id"), -1));
            if (c == null || (c.a != me.id && c.b != me.id)) return sample(2, "This conversation does not exist.", 0);
            c.hiddenFor.add(me.id);
            return ok();
        });

        on("deleteConversation", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            // The lists send the conversation id; the chat sends the other member's id (to_id).
            Conversation c = s.conversationById(J.toLong(r.get("id"), -1));
            Member partner = c == null ? member(r.get("id")) : null;
            if (partner != null) c = s.conversations.get(Store.pair(me.id, partner.id));
            if (c == null || (c.a != me.id && c.b != me.id)) return sample(2, "This conversation does not exist.", 0);
            long other = c.a == me.id ? c.b : c.a;
            for (Message msg : s.messages) {
                if ((msg.from == me.id && msg.to == other) || (msg.from == other && msg.to == me.id)) {
                    msg.deletedFor.add(me.id);
                    if (msg.to == me.id && msg.readDate == 0) msg.readDate = System.currentTimeMillis();
                }
            }
            return ok();
        });

        on("reportMessage", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Member other = member(r.get("to_id"));
            if (other == null) return sample(2, "This profile does not exist.", 0);
            long last = J.toLong(r.get("lastMsgId"), Long.MAX_VALUE);
            int n = 0;
            for (Message msg : s.messages) {
                if (msg.from == other.id && msg.to == me.id && msg.id <= last) {
                    msg.reported = true;
                    n++;
                }
            }
            report("conversation", me, other.id, n + " messages up to " + r.get("lastMsgId"));
            return ok();
        });

        on("sendPusherMessage", r -> {
            // The app's own events (Utils.sendPusherMessage): typing on "global_type_<to>" and an alert
            // nudge on "notification_<to>". The address carries no session, so only these two pass.
            String channel = r.get("channel"), event = r.get("event");
            boolean typing = event.equals("start_typing") && channel.startsWith("global_type_");
            boolean alert = event.equals("new_alert") && channel.startsWith("notification_");
            if (!typing && !alert) return sample(2, "Only typing and alert events are relayed.", 0);
            Member to = s.members.get(J.toLong(channel.substring(channel.lastIndexOf('_') + 1), -1));
            if (to == null) return sample(3, "Unknown channel.", 0);
            Map<String, Object> data = new LinkedHashMap<>();
            for (String pair : r.get("data").split("-_!,")) {
                int eq = pair.indexOf("-_!=");
                if (eq > 0) data.put(pair.substring(0, eq), pair.substring(eq + 4));
            }
            Member from = s.members.get(J.toLong(String.valueOf(data.get("fr_pro_id")), -1));
            if (typing && (from == null || blockedEither(from, to))) return sample(4, "Not relayed.", 0);
            trigger(channel, event, data);
            return ok();
        });

        // Giphy's search looks through its whole catalogue and honours limit and offset. This
        // route answers only from the seeded gifs and ignores paging. A gif is a hit when any word
        // of the query is found in its tags or its id, and an empty query returns every seeded
        // gif.
        on("GiphySearch", r -> {
            String q = r.get("query").trim().toLowerCase();
            List<Object> list = J.list();
            for (Store.Gif g : s.seed.gifs) {
                boolean hit = q.isEmpty();
                for (String word : q.split("\\s+")) if (!word.isEmpty() && (g.tags.contains(word) || g.id.contains(word))) hit = true;
                if (hit) list.add(gif(g));
            }
            // Giphy's answers also carry a pagination object with the count, offset and total.
            // This body has only data and meta, and meta always reports status 200 and "OK".
            return J.o("data", list, "meta", J.o("status", 200, "msg", "OK"));
        });

        on("GiphyTrending", r -> {
            List<Store.Gif> all = new ArrayList<>(s.seed.gifs);
            // Giphy chooses which gifs are trending itself. Here the order comes from how often
            // each seeded gif was sent: sendMessage increments uses when a message starts with
            // that gif's address, and the most used gif comes first.
            all.sort(Comparator.comparingInt((Store.Gif g) -> g.uses).reversed());
            List<Object> list = J.list();
            for (Store.Gif g : all) list.add(gif(g));
            return J.o("data", list, "meta", J.o("status", 200, "msg", "OK"));
        });
    }

    private Map<String, Object> gif(Store.Gif g) {
        // Giphy returns many renditions of each image, each with its real size. This answer has
        // only "original" and "fixed_width_small", with fixed sizes of 200 and 100 pixels whatever
        // the file holds, and the title is the gif's tags.
        return J.o("id", g.id, "title", g.tags, "images", J.o(
                "original", J.o("url", GIFS + g.id + ".gif", "width", "200", "height", "200"),
                "fixed_width_small", J.o("url", GIFS + g.id + "_s.gif", "width", "100", "height", "100")));
    }

    // ------------------------------------------------------------------ shouts and the wall

    private boolean shoutFilterAdmits(Member viewer, Member owner) {
        if (viewer.id == owner.id) return true;
        if (viewer.setGender != 2 && viewer.setGender != owner.gender) return false;
        int a = age(owner);
        if (a < viewer.setAgeFrom || a > viewer.setAgeTo) return false;
        long[] v = s.place(viewer), o = s.place(owner);
        switch (viewer.setFilter) {
            case 2: return v[3] == o[3];
            case 3: return v[2] == o[2];
            case 4: return v[0] == o[0];
            default: return true;
        }
    }

    private Map<String, Object> shoutJson(Shout sh, Member me) {
        Member o = s.members.get(sh.owner);
        long[] p = s.place(o);
        StringBuilder likes = new StringBuilder();
        for (long id : sh.likes) likes.append(likes.length() == 0 ? "" : ",").append(id);
        return J.o("__type", "shout", "id", sh.id, "text", sh.text, "wa_date", J.date(sh.date),
                "date_left", J.since(sh.date), "likes_ids", likes.toString(), "likes_nbr", sh.likes.size(),
                "abuse", sh.reports.contains(me.id) ? "1" : "0", "my_userid", "" + me.id,
                "pro_id", o.id, "pro_login", o.login, "pro_pic", o.photo, "pro_sex", o.gender, "pro_dob", o.dob,
                "pro_ville", s.cityName(o), "pro_c_id", p[0], "pro_reg_id", p[1], "pro_p_id", p[2], "pro_co_id", p[3]);
    }

    /** The live shout line that ShoutOutFragment.GetNewShout splits on "-!_*". */
    private String shoutLine(Shout sh, Member o) {
        long[] p = s.place(o);
        String[] f = new String[28];
        java.util.Arrays.fill(f, "");
        f[0] = "1";
        f[1] = esc(sh.text);
        f[2] = J.date(sh.date);
        f[3] = o.photo;
        f[4] = "" + age(o);
        f[5] = "" + sh.id;
        f[6] = "0";
        f[10] = esc(o.login);
        f[11] = "" + o.gender;
        f[12] = esc(s.cityName(o));
        f[13] = o.dob;
        f[14] = esc(s.stateName(o));
        f[15] = "" + o.id;
        f[16] = esc(s.countryName(o));
        f[24] = "" + p[1];
        f[25] = "" + p[0];
        f[26] = "" + p[2];
        f[27] = p[3] + "--!@2";
        return String.join("-!_*", f);
    }

    private static String esc(String t) {
        return t.replace("-!_*", " ").replace("'", "quote;").replace("&", "and;");
    }

    private Map<String, Object> shoutState(Member me, int success) {
        long left = me.shoutBanUntil - System.currentTimeMillis();
        boolean banned = left > 0;
        return J.d(J.o("__type", "shout", "success", success, "banned", banned,
                "expire", banned ? "" + (-(left / 1000)) : "0", "blocked", banned ? 1 : 0,
                "new_msg", unreadMessages(me), "wall", 1));
    }

    private void shouts() {
        on("userBlockedFromShouts", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            return shoutState(me, 1);
        });

        on("gSendShout", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            if (me.shoutBanUntil > System.currentTimeMillis()) return shoutState(me, 0);
            String text = r.get("msg").trim();
            if (text.isEmpty()) return shoutState(me, 0);
            Shout sh = new Shout();
            sh.id = s.nextId();
            sh.owner = me.id;
            sh.text = text;
            sh.date = System.currentTimeMillis();
            s.shouts.add(sh);
            // A profile an admin has not approved yet (p_show 21) shouts to nobody else, live or listed.
            if (active(me)) trigger("wall_1", "main", J.o("main", shoutLine(sh, me)));
            return shoutState(me, 1);
        });

        on("gGetShouts", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("shout", J.list()));
            List<Shout> all = new ArrayList<>();
            for (Shout sh : s.shouts) {
                Member o = s.members.get(sh.owner);
                if ((o.id == me.id || listable(me, o)) && shoutFilterAdmits(me, o)) all.add(sh);
            }
            all.sort((a, b) -> Long.compare(b.date, a.date));
            List<Object> list = J.list();
            for (Shout sh : page(all, r.get("top"), r.get("skip"))) list.add(shoutJson(sh, me));
            return J.d(J.o("__type", "shouts", "shout", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No shouts yet." : "");
        });

        on("InsertShoutLike", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Shout sh = shout(J.toLong(r.get("shoutId"), -1));
            if (sh == null) return sample(2, "This shout was deleted.", 0);
            if (!sh.likes.add(me.id)) return sample(2, "You already like this shout.", 0);
            Member owner = s.members.get(sh.owner);
            if (owner.id != me.id) {
                Alert a = addAlertQuiet(owner, me, A_SHOUT_LIKE, sh.text, "" + sh.id, "" + sh.id);
                alertPush(owner, J.o("date", J.date(a.date), "alert", "1", "shout_id", "" + sh.id, "shout_user", "" + me.id));
            }
            return ok();
        });

        on("ReportShout", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Shout sh = shout(J.toLong(r.get("shoutId"), -1));
            if (sh == null) return sample(2, "This shout was deleted.", 0);
            if (!sh.reports.add(me.id)) return sample(2, "You already reported this shout.", 0);
            report("shout", me, sh.id, sh.text);
            // Three members reporting an author's shouts keep the author from shouting for a day.
            Member owner = s.members.get(sh.owner);
            java.util.Set<Long> reporters = new java.util.HashSet<>();
            for (Shout o : s.shouts) if (o.owner == owner.id) reporters.addAll(o.reports);
            if (reporters.size() >= 3 && owner.shoutBanUntil < System.currentTimeMillis()) {
                owner.shoutBanUntil = System.currentTimeMillis() + DAY;
            }
            return ok();
        });

        on("getMainWall", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("users", J.list()));
            String keyword = r.get("keyword").trim().toLowerCase();
            List<Member> all = new ArrayList<>();
            for (Member m : s.members.values()) {
                if (!listable(me, m) || !admits(m, 3, me)) continue;
                if (!keyword.isEmpty()) {
                    if (!m.login.toLowerCase().contains(keyword)) continue;
                } else {
                    if (me.homeGender != 2 && m.gender != me.homeGender) continue;
                    int a = age(m);
                    if (a < me.homeAgeFrom || a > me.homeAgeTo) continue;
                    long[] p = s.place(m);
                    if (me.homeCountry > 0 && p[3] != me.homeCountry) continue;
                    if (me.homeArea > 0 && p[1] != me.homeArea && p[2] != me.homeArea) continue;
                }
                all.add(m);
            }
            // the home filter (pref wallMainFilter): 3 new, 4 awesome, 5 nearby, 6 popular, else last connected
            String filter = r.get("filter");
            if (filter.equals("3")) all.sort((a, b) -> a.created != b.created ? Long.compare(b.created, a.created) : Long.compare(b.id, a.id));
            else if (filter.equals("4")) all.sort((a, b) -> Integer.compare(received(s.profileVotes.keySet(), b, ":2"), received(s.profileVotes.keySet(), a, ":2")));
            else if (filter.equals("5")) all.sort((a, b) -> Integer.compare(near(me, b), near(me, a)));
            else if (filter.equals("6")) all.sort((a, b) -> Integer.compare(received(s.visits.keySet(), b, ""), received(s.visits.keySet(), a, "")));
            else all.sort((a, b) -> Long.compare(b.lastSeen, a.lastSeen));
            List<Object> list = J.list();
            for (Member m : page(all, r.get("top"), r.get("skip"))) list.add(wallUser(m));
            return J.d(J.o("__type", "wall", "users", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No members found." : "");
        });

        on("getSpotlight", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("users", J.list()));
            long now = System.currentTimeMillis();
            List<Member> all = new ArrayList<>();
            for (Member m : s.members.values()) {
                if ((m.id == me.id || listable(me, m)) && now - m.spotlightAt < DAY) all.add(m);
            }
            all.sort((a, b) -> Long.compare(b.spotlightAt, a.spotlightAt));
            List<Object> list = J.list();
            for (Member m : page(all, r.get("top"), r.get("skip"))) list.add(wallUser(m));
            return J.d(J.o("__type", "spotlight", "users", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "Nobody in the spotlight." : "");
        });

        on("addSpotlight", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            if (me.photo.isEmpty()) return sample(2, "Add a profile photo first.", 0);
            me.spotlightAt = System.currentTimeMillis();
            return ok();
        });
    }

    private Alert addAlertQuiet(Member to, Member from, int type, String custom, String custom2, String customId) {
        for (Alert a : s.alerts) {
            if (a.to == to.id && a.from == from.id && a.type == type && a.customId.equals(customId)) {
                a.date = System.currentTimeMillis();
                a.read = false;
                return a;
            }
        }
        Alert a = new Alert();
        a.id = s.nextId();
        a.to = to.id;
        a.from = from.id;
        a.type = type;
        a.custom = custom;
        a.custom2 = custom2;
        a.customId = customId;
        a.date = System.currentTimeMillis();
        s.alerts.add(a);
        return a;
    }

    private Shout shout(long id) {
        for (Shout sh : s.shouts) if (sh.id == id) return sh;
        return null;
    }

    // ------------------------------------------------------------------ polls

    private Map<String, Object> quizItem(Poll p, Member me) {
        Member o = s.members.get(p.owner);
        Integer mine = p.votes.get(me.id);
        return J.o("__type", "quiz", "pq_id", p.id, "pq_question", p.question, "pq_date", J.date(p.date),
                "pq_voted", mine == null ? 0 : mine, "pq_answers", p.votes.size(), "pro_pic_url", o.photo);
    }

    private Map<String, Object> quiz(Poll p, boolean withVotes) {
        Member o = s.members.get(p.owner);
        Map<String, Object> q = J.o("__type", "quiz", "pq_id", "" + p.id, "pq_question", p.question,
                "pq_date", J.date(p.date), "pro_pic_url", o.photo, "pq_pro_id", "" + o.id, "pro_login", o.login,
                "pro_age", "" + age(o), "pro_country", s.countryName(o), "pro_city", s.cityName(o), "pro_state", s.stateName(o),
                "Nbr_Answers", p.votes.size());
        for (int i = 0; i < 8; i++) {
            q.put("pq_a" + (i + 1), p.answers[i]);
            int n = 0;
            if (withVotes) for (int v : p.votes.values()) if (v == i + 1) n++;
            q.put("pq_v" + (i + 1), n);
        }
        return q;
    }

    private void polls() {
        on("createPollURL", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("success", 0));
            Poll p = new Poll();
            try {
                JsonObject o = new JsonParser().parse(r.get("json")).getAsJsonObject();
                p.question = o.has("qquestion") && !o.get("qquestion").isJsonNull() ? o.get("qquestion").getAsString().trim() : "";
                int n = 0;
                for (int i = 1; i <= 8; i++) {
                    String k = "qanswer" + i;
                    String a = o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString().trim() : "";
                    if (!a.isEmpty()) p.answers[n++] = a;
                }
                for (int i = n; i < 8; i++) p.answers[i] = "";
                if (p.question.isEmpty()) return J.d(J.o("success", 0), 2, "Please write a question.");
                if (n < 2) return J.d(J.o("success", 0), 3, "A poll needs at least two answers.");
            } catch (Exception e) {
                return J.d(J.o("success", 0), 4, "The poll could not be read.");
            }
            p.id = s.nextId();
            p.owner = me.id;
            p.date = System.currentTimeMillis();
            s.polls.put(p.id, p);
            return J.d(J.o("success", 1));
        });

        on("getPollListURL", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("quizlist", J.list()));
            return J.d(J.o("__type", "quizlist", "quizlist", pollsOf(me, me)));
        });

        on("getToQuizList", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("quizlist", J.list()));
            // No profile: the polls of every other member the viewer may see (the polls tab's page to vote on).
            Member m = r.get("profileId").isEmpty() ? null : member(r.get("profileId"));
            if (!r.get("profileId").isEmpty() && (m == null || (m.id != me.id && !listable(me, m)))) return J.d(J.o("quizlist", J.list()), 2, "This profile is not available.");
            List<Object> list = pollsOf(m, me);
            return J.d(J.o("__type", "quizlist", "quizlist", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No polls." : "");
        });

        on("getQuiz", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Poll p = s.polls.get(J.toLong(r.get("pq_id"), -1));
            if (p == null) return J.d(J.o(), 2, "This poll was deleted.");
            return J.d(quiz(p, p.owner == me.id || p.votes.containsKey(me.id)));
        });

        on("getQuizResult", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Poll p = s.polls.get(J.toLong(r.get("pq_id"), -1));
            if (p == null) return J.d(J.o(), 2, "This poll was deleted.");
            return J.d(quiz(p, true));
        });

        on("giveQuizVotes", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Poll p = s.polls.get(J.toLong(r.get("pq_id"), -1));
            int choice = J.toInt(r.get("choice"), 0);
            if (p == null) return sample(2, "This poll was deleted.", 0);
            if (choice < 1 || choice > 8 || p.answers[choice - 1].isEmpty()) return sample(3, "Unknown answer.", 0);
            if (p.votes.containsKey(me.id)) return sample(2, "You already answered this poll.", 0);
            p.votes.put(me.id, choice);
            Member owner = s.members.get(p.owner);
            if (owner.id != me.id) addAlert(owner, me, A_POLL, p.question, "" + p.id, "" + p.id, false);
            return ok();
        });

        on("deleteQuiz", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("success", 0));
            Poll p = s.polls.get(J.toLong(r.get("pq_id"), -1));
            if (p == null || p.owner != me.id) return J.d(J.o("success", 0), 2, "This poll was deleted.");
            s.polls.remove(p.id);
            s.alerts.removeIf(a -> a.type == A_POLL && a.custom2.equals("" + p.id));
            return J.d(J.o("success", 1));
        });

        on("addQuizReport", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Poll p = s.polls.get(J.toLong(r.get("pq_id"), -1));
            if (p == null) return sample(2, "This poll was deleted.", 0);
            if (!p.reports.add(me.id)) return sample(2, "You already reported this poll.", 0);
            report("poll", me, p.id, p.question);
            return ok();
        });
    }

    private List<Object> pollsOf(Member owner, Member viewer) {
        List<Poll> list = new ArrayList<>();
        for (Poll p : s.polls.values()) {
            if (owner == null ? p.owner != viewer.id && listable(viewer, s.members.get(p.owner)) && !p.reports.contains(viewer.id)
                    : p.owner == owner.id && (viewer.id == owner.id || !p.reports.contains(viewer.id))) list.add(p);
        }
        list.sort((a, b) -> Long.compare(b.date, a.date));
        List<Object> out = J.list();
        for (Poll p : list) out.add(quizItem(p, viewer));
        return out;
    }

    // ------------------------------------------------------------------ places and fixed lists

    private void places() {
        on("GetCities", r -> {
            String q = r.get("search").trim().toLowerCase();
            List<Object> list = J.list();
            for (Store.City c : s.seed.cities) {
                if (!q.isEmpty() && !c.name.toLowerCase().startsWith(q)) continue;
                Store.State st = s.state(s.region(c.region_id).state_id);
                list.add(J.o("city", c.name, "city_id", c.id, "province", st.name, "province_id", st.id));
            }
            return J.d(J.o("cities", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No city found." : "");
        });

        on("GetRegion", r -> {
            long state = J.toLong(r.get("stateId"), -1);
            List<Object> list = J.list();
            for (Store.Region g : s.seed.regions) if (g.state_id == state) list.add(J.o("region", g.name, "region_id", g.id));
            return J.d(J.o("regions", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No region found." : "");
        });

        on("filterCountries", r -> {
            List<Object> list = J.list();
            for (Store.Country c : s.seed.countries) list.add(J.o("__type", "country", "id", c.id, "code", c.code, "name", c.name, "countryId", c.id));
            return J.d(J.o("__type", "countries", "countries", list));
        });

        on("filterStates", r -> {
            long co = J.toLong(r.get("countryId"), -1);
            List<Object> list = J.list();
            for (Store.State st : s.seed.states) {
                if (st.co_id == co) list.add(J.o("__type", "state", "id", st.id, "co_id", "" + st.co_id, "name", st.name, "abv", st.abv));
            }
            return J.d(J.o("__type", "states", "states", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No state found." : "");
        });

        on("filterAreas", r -> {
            long st = J.toLong(r.get("stateId"), -1), co = J.toLong(r.get("countryId"), -1);
            List<Object> list = J.list();
            for (Store.Region g : s.seed.regions) {
                Store.State state = s.state(g.state_id);
                if (g.state_id == st || (st <= 0 && state.co_id == co)) {
                    list.add(J.o("__type", "area", "id", g.id, "state_id", g.state_id, "co_id", "" + state.co_id,
                            "timezone", g.timezone, "name", g.name, "abv", g.abv, "lat", g.lat, "lng", g.lng));
                }
            }
            return J.d(J.o("__type", "areas", "areas", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No area found." : "");
        });

        on("getMeritalStatus", r -> {
            List<Object> list = J.list();
            for (Store.Item i : s.seed.maritalStatus) list.add(J.o("id", i.id, "type", i.type));
            return J.d(J.o("status", list));
        });

        on("getSexPreference", r -> {
            List<Object> list = J.list();
            for (Store.Item i : s.seed.sexPreferences) list.add(J.o("__type", "pref", "id", i.id, "type", i.type));
            return J.d(J.o("pref", list));
        });

        on("gGetAppFilters", r -> {
            List<Object> list = J.list();
            for (Store.Filter f : s.seed.appFilters) list.add(J.o("__type", "filter", "id", f.id, "text", f.text, "image", f.image));
            return J.d(J.o("__type", "filters", "filter", list));
        });
    }

    // ------------------------------------------------------------------ the rest

    private void misc() {
        on("GetSystemPath", r -> J.d(J.o("__type", "path", "picture", PROFILE_PICS, "pusher", PUSHER_HOST,
                "base", HOST + "api/", "message", MESSAGE_PICS, "MyLOLpusher", PUSHER_HOST, "banner", BANNERS)));

        on("GetGlobaleSettings", r -> {
            Map<String, Object> ad = new LinkedHashMap<>(s.seed.adSettings);
            return J.d(ad);
        });

        on("GetDevice", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("found", 0));
            String id = r.get("androidId");
            for (Device d : me.devices) if (d.androidId.equals(id)) return J.d(J.o("found", 1));
            return J.d(J.o("found", 0));
        });

        on("SetProfileDevice", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Device d = device(me, r.get("androidId"), true);
            d.os = r.get("os");
            d.token = r.get("token");
            d.appVer = r.get("appVer");
            return ok();
        });

        on("UpdateProfileDevice", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            Device d = device(me, r.get("androidId"), false);
            if (d == null) return sample(2, "This device is not registered.", 0);
            d.token = r.get("token");
            return ok();
        });

        on("DeleteDevice", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("success", 0));
            boolean removed = me.devices.removeIf(d -> d.androidId.equals(r.get("androidId")));
            return J.d(J.o("success", removed ? 1 : 0), removed ? 0 : 2, removed ? "" : "This device is not registered.");
        });

        on("SendToZen", r -> {
            String email = r.get("email").trim(), subject = r.get("subject").trim(), msg = r.get("msg").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || subject.isEmpty() || msg.isEmpty()) {
                return sample(2, "Email, subject and message are needed.", 0);
            }
            mail("support@api-host.example", "[" + r.get("version") + "] " + subject,
                    "From " + r.get("user") + " <" + email + ">: " + msg);
            return ok();
        });

        on("addPhoneInvite", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            String phone = r.get("phone").replaceAll("[^0-9+]", "");
            if (phone.length() < 5) return sample(3, "Not a phone number.", 0);
            if (!me.invitedPhones.add(phone)) return sample(2, "You have already invited this friend.", 0);
            // Each new contact invited by SMS adds 5 privileged days (SignUpInviteListView.add5Days).
            addPrivilegedDays(me, 5);
            return ok();
        });

        on("addPopularUsers", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            return friendRequest(me, member(r.get("id")));
        });

        on("getPopularMembers", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("users", J.list()));
            int gender = J.toInt(r.get("gender"), 2);
            List<Member> all = new ArrayList<>();
            for (Member m : s.members.values()) {
                if (listable(me, m) && (gender == 2 || m.gender == gender) && !m.photo.isEmpty()) all.add(m);
            }
            all.sort((a, b) -> Integer.compare(popularity(b), popularity(a)));
            List<Object> list = J.list();
            for (Member m : page(all, r.get("top"), r.get("skip"))) {
                list.add(J.o("__type", "user", "age", age(m), "id", m.id, "gender", m.gender, "pic", m.photo, "login", m.login));
            }
            return J.d(J.o("__type", "popular", "users", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No members found." : "");
        });

        on("searchUsers", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("users", J.list()));
            String q = r.get("keyword").trim().toLowerCase();
            List<Member> all = new ArrayList<>();
            for (Member m : s.members.values()) {
                if (listable(me, m) && (q.isEmpty() || m.login.toLowerCase().contains(q))) all.add(m);
            }
            all.sort((a, b) -> Long.compare(b.lastSeen, a.lastSeen));
            List<Object> list = J.list();
            for (Member m : page(all, r.get("top"), r.get("skip"))) {
                Map<String, Object> u = userCard(m);
                boolean pending = s.requests.containsKey(me.id + ":" + m.id) || areFriends(me.id, m.id);
                u.put("request", pending ? "1" : "0");
                list.add(u);
            }
            return J.d(J.o("__type", "users", "users", list), list.isEmpty() ? 2 : 0, list.isEmpty() ? "No member found." : "");
        });

        on("getSilverChestReward", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("success", 0));
            // Each invite link shared (SignUpInviteView, three buttons) opens a silver chest: one privileged day.
            if (me.silverChests >= 3) return J.d(J.o("success", 0, "silver_chest_used", me.silverChests), 2, "All silver chests are open.");
            me.silverChests++;
            addPrivilegedDays(me, 1);
            me.silverUntil = me.privUntil;
            return J.d(J.o("success", 1, "silver_chest_used", me.silverChests));
        });

        on("sendRedeem", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o("success", 0));
            String inApp = r.get("inApp");
            int days = inApp.equals("treasure_chest_15") ? 15 : inApp.equals("treasure_chest_30") ? 30 : 0;
            if (days == 0) return sample(3, "Unknown reward.", 0);
            // The golden chest opens once per member.
            if (me.goldChests > 0) return sample(2, "The golden chest was already opened.", 0);
            me.goldChests++;
            addPrivilegedDays(me, days);
            return ok();
        });

        on("checkReward", r -> {
            Member me = me(r);
            if (me == null) return noSession(J.o());
            boolean silverExpired = me.silverChests > 0 && me.silverUntil < System.currentTimeMillis();
            return J.d(J.o("__type", "reward", "gold_chest_used", me.goldChests > 0 ? 1 : 0,
                    "silver_chest_used", me.silverChests, "skipped_expire_days", 0, "silver_expired", silverExpired));
        });
    }

    private int popularity(Member m) {
        int n = m.visitsCount;
        for (String k : s.profileVotes.keySet()) if (k.split(":")[1].equals("" + m.id)) n += 2;
        for (Member o : s.members.values()) if (o.favorites.contains(m.id)) n += 3;
        return n;
    }

    private Device device(Member me, String androidId, boolean create) {
        for (Device d : me.devices) if (d.androidId.equals(androidId)) return d;
        if (!create) return null;
        Device d = new Device();
        d.androidId = androidId;
        me.devices.add(d);
        return d;
    }

    /** The public web page of a profile (ProfileInfo.getUserWebLink). */
    String profilePage(String uid) {
        Member m = member(uid);
        if (m == null || !active(m)) return "<html><body><p>This profile is not available.</p></body></html>";
        return "<html><head><meta charset=\"utf-8\"><title>" + html(m.login) + "</title></head><body>"
                + "<img src=\"" + PROFILE_PICS + "big_" + m.photo + "\" width=\"240\"><h1>" + html(m.login) + ", " + age(m)
                + "</h1><p>" + html(location(m)) + "</p><p>" + html(m.line) + "</p></body></html>";
    }

    static String html(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
