package server;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The server's data, in memory, started from stubs/server/seed.json. */
final class Store {

    static final int SHOW_ACTIVE = 1, SHOW_DEACTIVATED = 4, SHOW_DELETED = 5, SHOW_BANNED = 18;

    // ---- places and fixed lists (seed)
    static final class Country { long id; String code, name; }
    static final class State { long id; long co_id; String name, abv; }
    static final class Region { long id; long state_id; String name, abv, lat, lng; long timezone; }
    static final class City { long id; long region_id; String name; }
    static final class Item { long id; String type; }
    static final class Filter { int id; String text, image; }
    static final class Gif { String id, tags, color; int uses; }

    static final class Member {
        long id;
        String login, email, password, fbId = "";
        int gender;
        String dob;
        long cityId;
        String desc = "", line = "";
        int status = 1, pref = 1;
        String photoColor = "#607d8b";
        List<String> gallery = new ArrayList<>();
        int show = SHOW_ACTIVE;
        /** seed: membership days left at start (negative: it ended that many days ago) */
        int privDays;
        // set by the server
        String passKey, mailKey, session, photo = "", banner = "";
        long created, lastSeen, privUntil, nameChanged;
        boolean needTuto;
        int visitsCount;
        // home wall preferences (updateProfilePreferences)
        int homeGender = 2, homeAgeFrom = 13, homeAgeTo = 99;
        long homeArea, homeCountry;
        // search settings sent with UpdateProfile (shout feed, GetSetting)
        int setGender = 2, setAgeFrom = 13, setAgeTo = 99, setFilter = 0;
        // privacy (SecurityView's kinds): 3 profile, 2 messages, 1 friends -> {ageFrom, ageTo, gender 0 both/1 women/2 men, friendsOnly}
        Map<Integer, int[]> secure = new HashMap<>();
        boolean notifyPush = true, notifyEmail = true, notifySms = false;
        Set<Long> favorites = new LinkedHashSet<>();
        Set<Long> blocked = new LinkedHashSet<>();
        Set<String> invitedPhones = new LinkedHashSet<>();
        List<Device> devices = new ArrayList<>();
        long shoutBanUntil;
        long spotlightAt;
        long shakeAt;
        int goldChests, silverChests;
        long silverUntil;
        String deleteReason = "";
    }

    static final class Device { String androidId, os, token, appVer; long updated; }

    static final class Photo {
        long ptId, ppId, owner, created;
        String name;
        int views;
        Map<Long, Integer> votes = new LinkedHashMap<>();
        Map<Long, Long> voteDates = new LinkedHashMap<>();
    }

    static final class Alert {
        long id, to, from, date;
        int type;
        String custom = "", custom2 = "", customId = "";
        boolean read;
    }

    static final class Message {
        long id, from, to, date, readDate;
        String text, attach = "", attachName = "";
        Set<Long> deletedFor = new LinkedHashSet<>();
        boolean reported;
    }

    static final class Conversation {
        long id, a, b;
        Set<Long> hiddenFor = new LinkedHashSet<>();
    }

    static final class Shout {
        long id, owner, date;
        String text;
        Set<Long> likes = new LinkedHashSet<>();
        Set<Long> reports = new LinkedHashSet<>();
    }

    static final class Poll {
        long id, owner, date;
        String question;
        String[] answers = new String[8];
        Map<Long, Integer> votes = new LinkedHashMap<>();
        Set<Long> reports = new LinkedHashSet<>();
    }

    static final class Report { String kind; long by, target; String detail; long date; }

    static final class Seed {
        List<Country> countries;
        List<State> states;
        List<Region> regions;
        List<City> cities;
        List<Item> maritalStatus, sexPreferences;
        List<Filter> appFilters;
        List<Gif> gifs;
        Map<String, String> adSettings;
        List<Member> members;
        List<long[]> friends, requests, visits, favorites;
        List<Map<String, Object>> profileVotes, messages, shouts, polls;
    }

    final Seed seed;
    final Map<Long, Member> members = new LinkedHashMap<>();
    final Map<String, Photo> photosByName = new LinkedHashMap<>();
    final Map<Long, Photo> photos = new LinkedHashMap<>();
    /** key "a:b" (a asks b) -> date */
    final Map<String, Long> requests = new LinkedHashMap<>();
    /** key "min:max" -> date */
    final Map<String, Long> friends = new LinkedHashMap<>();
    /** profile votes: key "from:to:type" (type 2 vote, 20 wink) -> date */
    final Map<String, Long> profileVotes = new LinkedHashMap<>();
    /** latest visit: key "from:to" -> date */
    final Map<String, Long> visits = new LinkedHashMap<>();
    final List<Alert> alerts = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final List<Shout> shouts = new ArrayList<>();
    final Map<Long, Poll> polls = new LinkedHashMap<>();
    final List<Report> reports = new ArrayList<>();
    final List<Map<String, Object>> outbox = new ArrayList<>();
    final List<Map<String, Object>> payments = new java.util.concurrent.CopyOnWriteArrayList<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** invite links made through the link service: short code -> the link's data (JSON) */
    final Map<String, String> links = new ConcurrentHashMap<>();
    /** The Instagram stand-in's access tokens: token -> member id. */
    final Map<String, Long> instagramTokens = new HashMap<>();
    final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    Store(Seed seed) {
        this.seed = seed;
        long now = System.currentTimeMillis();
        for (Member m : seed.members) {
            m.passKey = key();
            m.mailKey = key();
            m.created = now - 30L * 86400000L;
            m.lastSeen = now - m.id * 3600000L % (5 * 86400000L);
            if (m.secure == null) m.secure = new HashMap<>();
            if (m.privDays != 0) m.privUntil = now + m.privDays * 86400000L;
            members.put(m.id, m);
            boolean first = true;
            List<String> colours = new ArrayList<>();
            colours.add(m.photoColor);
            colours.addAll(m.gallery);
            for (String c : colours) {
                Photo p = addPhoto(m, Images.portrait(c, 240), "png");
                if (first) m.photo = p.name;
                first = false;
            }
        }
        ids.set(Math.max(ids.get(), maxMemberId() + 1000));
        for (long[] f : seed.friends) friends.put(pair(f[0], f[1]), now - 86400000L);
        for (long[] r : seed.requests) requests.put(r[0] + ":" + r[1], now - 3600000L);
        for (long[] v : seed.visits) visits.put(v[0] + ":" + v[1], now - 7200000L);
        for (long[] f : seed.favorites) members.get(f[0]).favorites.add(f[1]);
        for (Map<String, Object> v : seed.profileVotes) {
            profileVotes.put(num(v.get("from")) + ":" + num(v.get("to")) + ":" + num(v.get("type")), now - 5400000L);
        }
        long t = now - 3 * 3600000L;
        for (Map<String, Object> mm : seed.messages) {
            Message msg = new Message();
            msg.id = ids.incrementAndGet();
            msg.from = num(mm.get("from"));
            msg.to = num(mm.get("to"));
            msg.text = (String) mm.get("text");
            msg.date = t += 60000L;
            msg.readDate = Boolean.TRUE.equals(mm.get("unread")) ? 0 : msg.date + 30000L;
            messages.add(msg);
            conversation(msg.from, msg.to);
        }
        t = now - 2 * 3600000L;
        for (Map<String, Object> s : seed.shouts) {
            Shout sh = new Shout();
            sh.id = ids.incrementAndGet();
            sh.owner = num(s.get("owner"));
            sh.text = (String) s.get("text");
            sh.date = t += 600000L;
            shouts.add(sh);
        }
        t = now - 86400000L;
        for (Map<String, Object> p : seed.polls) {
            Poll poll = new Poll();
            poll.id = ids.incrementAndGet();
            poll.owner = num(p.get("owner"));
            poll.question = (String) p.get("question");
            @SuppressWarnings("unchecked") List<String> answers = (List<String>) p.get("answers");
            for (int i = 0; i < 8; i++) poll.answers[i] = i < answers.size() ? answers.get(i) : "";
            poll.date = t += 3600000L;
            polls.put(poll.id, poll);
        }
        // The sample picture NewsFeedAdapter names.
        files.put("profile_pics/195_sample.jpg", Images.portrait("#9e9e9e", 195));
        for (Gif g : seed.gifs) {
            files.put("gifs/" + g.id + ".gif", Images.badge(g.color, 200, "gif"));
            files.put("gifs/" + g.id + "_s.gif", Images.badge(g.color, 100, "gif"));
        }
    }

    static Store load(Path seedFile) {
        try (InputStream in = Files.newInputStream(seedFile)) {
            Seed seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
            return new Store(seed);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + seedFile, e);
        }
    }

    private static long num(Object o) {
        return ((Number) o).longValue();
    }

    private long maxMemberId() {
        long max = 0;
        for (long id : members.keySet()) max = Math.max(max, id);
        return max;
    }

    String key() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    static String pair(long a, long b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    Photo addPhoto(Member owner, byte[] bytes, String ext) {
        Photo p = new Photo();
        p.ptId = nextId();
        p.ppId = nextId();
        p.owner = owner.id;
        p.created = System.currentTimeMillis();
        p.name = "pro_" + p.ptId + "_" + owner.id + "." + ext;
        files.put("profile_pics/" + p.name, bytes);
        photos.put(p.ptId, p);
        photosByName.put(p.name, p);
        return p;
    }

    List<Photo> photosOf(long owner) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) if (p.owner == owner) list.add(p);
        return list;
    }

    Conversation conversation(long a, long b) {
        String k = pair(a, b);
        Conversation c = conversations.get(k);
        if (c == null) {
            c = new Conversation();
            c.id = nextId();
            c.a = Math.min(a, b);
            c.b = Math.max(a, b);
            conversations.put(k, c);
        }
        return c;
    }

    Conversation conversationById(long id) {
        for (Conversation c : conversations.values()) if (c.id == id) return c;
        return null;
    }

    // ---- places
    City city(long id) {
        for (City c : seed.cities) if (c.id == id) return c;
        return null;
    }

    Region region(long id) {
        for (Region r : seed.regions) if (r.id == id) return r;
        return null;
    }

    State state(long id) {
        for (State s : seed.states) if (s.id == id) return s;
        return null;
    }

    Country country(long id) {
        for (Country c : seed.countries) if (c.id == id) return c;
        return null;
    }

    /** {cityId, regionId, stateId, countryId} of a member's city. */
    long[] place(Member m) {
        City c = city(m.cityId);
        Region r = c == null ? null : region(c.region_id);
        State s = r == null ? null : state(r.state_id);
        return new long[]{c == null ? 0 : c.id, r == null ? 0 : r.id, s == null ? 0 : s.id, s == null ? 0 : s.co_id};
    }

    String cityName(Member m) {
        City c = city(m.cityId);
        return c == null ? "" : c.name;
    }

    String regionName(Member m) {
        Region r = region(place(m)[1]);
        return r == null ? "" : r.name;
    }

    String stateName(Member m) {
        State s = state(place(m)[2]);
        return s == null ? "" : s.name;
    }

    String countryName(Member m) {
        Country c = country(place(m)[3]);
        return c == null ? "" : c.name;
    }

    String itemType(List<Item> items, long id) {
        for (Item i : items) if (i.id == id) return i.type;
        return "";
    }
}
