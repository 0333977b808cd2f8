/*
 * Builds request addresses as strings and sends nothing itself. Each method joins a base, api for
 * plain calls or secure for the three calls that also send a password, with the method name,
 * ".asp?" and its query parameters. enc is applied only to values that can hold free text or
 * structured text; ids, counts, flags and tokens are appended as given. Where a value must stay
 * out of the address, Body builds the matching JSON POST body.
 */
package com.app.utils;

import android.app.Activity;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Every server address the app calls. Each method returns the full URL of one call; the ones that
 * take an Activity add the logged-in user's id (uid) from the preferences. Values that can hold
 * free text are URL-encoded here, unless the caller encodes them itself.
 */
public class URLs {

    /**
     * WebUrl and API both derive from HOST, so changing the host moves the web pages and the plain
     * calls together.
     */
    private static final String HOST = "http://api-host.example/";
    private static final String API = HOST + "api/";
    /** The calls that carry a password go over https, with the password in their POST body (see Body). */
    private static final String SECURE_API = "https://api-host.example/api/";

    /** Base of the public web pages (ProfileInfo.getUserWebLink appends "profil_view.asp"). */
    public static String WebUrl = HOST;

    /** POST: sets the profile banner from an uploaded picture (WCF, x, y, w, h, url, ratio). */
    public static String Banner_Url = API + "Banner_Url.asp";

    /**
     * The trailing "?" is part of the base, so each caller writes its first parameter without a
     * separator and the rest with "&"; a call with no parameters ends in a bare "?".
     */
    private static String api(String method) {
        return API + method + ".asp?";
    }

    /**
     * Same host over https; only GetLoginUrl, SignUp and UpdateProfile use this base.
     */
    private static String secure(String method) {
        return SECURE_API + method + ".asp?";
    }

    /**
     * Reads the stored user id with an empty default, so before log-in the address carries "uid="
     * with no value.
     */
    private static String uid(Activity activity) {
        return "uid=" + Utils.getPref(activity, PreferenceField.userId, "");
    }

    /** A POST body of names and values, for what must stay out of an address: a password or a token. */
    public static JSONObject Body(String... namesAndValues) {
        // Names and values alternate: Body("pass", "x") gives {"pass":"x"}. A trailing name with
        // no value is skipped, because the loop needs i + 1 to be in range.
        JSONObject body = new JSONObject();
        try {
            // If put throws, filling stops and the body keeps only the pairs put before the
            // failure.
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) body.put(namesAndValues[i], namesAndValues[i + 1]);
        } catch (JSONException ignored) {
        }
        return body;
    }

    private static String enc(String value) {
        try {
            // Null becomes an empty string, so a missing value goes out as an empty parameter, not
            // the word null. Spaces become "+", and "&" and "=" are escaped so free text cannot
            // split the query: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            // On an encoding error the value is returned unencoded.
            return value;
        }
    }

    // Accounts and log-in

    /** POST, with Body("pass", the password or the social log-in's token). */
    public static String GetLoginUrl(String logType, String user) {
        // logType carries one of Constant's login kinds as text.
        return secure("GetLoginUrl") + "logType=" + enc(logType) + "&user=" + enc(user);
    }

    /** Creates an account; answers like GetLoginUrl. POST, with Body("pass", the password). */
    public static String SignUp(String login, String email, String gender, String day,
                                String month, String year, String city) {
        // Every field is encoded, so a city such as "New York" is sent as New+York.
        return secure("SignUp") + "login=" + enc(login) + "&email=" + enc(email)
                + "&gender=" + enc(gender) + "&day=" + enc(day) + "&month=" + enc(month) + "&year=" + enc(year)
                + "&city=" + enc(city);
    }

    public static String Send_Password(String email) {
        // No uid is added: only the encoded email identifies the account, and a "+" in the address
        // survives as %2B.
        return api("Send_Password") + "email=" + enc(email);
    }

    public static String Profile_Logout(String userId) {
        return api("Profile_Logout") + "userId=" + userId;
    }

    public static String DeleteProfile(String userId, String reason, String deviceInfo) {
        // Only reason and deviceInfo are encoded; the id is appended as given.
        return api("DeleteProfile") + "userId=" + userId + "&reason=" + enc(reason) + "&deviceInfo=" + enc(deviceInfo);
    }

    public static String DeactivateProfile(String userId) {
        return api("DeactivateProfile") + "userId=" + userId;
    }

    public static String ProfileReactivation(String uid) {
        // Unlike the other account calls, the parameter here is named uid.
        return api("ProfileReactivation") + "uid=" + uid;
    }

    public static String updateUserName(String userId, String newLogin) {
        // Only the new login is encoded.
        return api("updateUserName") + "userId=" + userId + "&newLogin=" + enc(newLogin);
    }

    /** A password change sends Body("curPass", the current one, "newPass", the new one) by POST. */
    public static String UpdateProfile(String userId, String area, String email,
                                       String city, String day, String year, String month, String sex,
                                       String ageFrom, String ageTo, String prefSex, String filter, String desc,
                                       String line, String status, String pref, double lat, double lon) {
        // lat and lon go through Java's double formatting, so a value below 0.001 is written in
        // exponent form: 0.0001 becomes 1.0E-4.
        return secure("UpdateProfile") + "userId=" + userId
                + "&area=" + enc(area) + "&email=" + enc(email) + "&city=" + enc(city) + "&day=" + enc(day)
                + "&year=" + enc(year) + "&month=" + enc(month) + "&sex=" + enc(sex) + "&ageFrom=" + enc(ageFrom)
                + "&ageTo=" + enc(ageTo) + "&prefSex=" + enc(prefSex) + "&filter=" + enc(filter)
                + "&desc=" + enc(desc) + "&line=" + enc(line) + "&status=" + enc(status) + "&pref=" + enc(pref)
                + "&lat=" + lat + "&lon=" + lon;
    }

    // Server state

    public static String GetPing() {
        // No uid is added, so the call can be made before anyone is logged in.
        return api("GetPing");
    }

    public static String GetSystemPath() {
        // Constant holds the path defaults stored when this call fails.
        return api("GetSystemPath");
    }

    public static String GetGlobaleSettings() {
        // Source of the ad settings held in Constant's GlobalAd fields.
        return api("GetGlobaleSettings");
    }

    public static String gGetAppFilters() {
        return api("gGetAppFilters");
    }

    // Devices and push channels

    public static String GetDevice(Activity activity) {
        // The device is identified by the platform's ANDROID_ID, read from the secure settings
        // each time this address is built.
        return api("GetDevice") + uid(activity) + "&androidId="
                + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String SetProfileDevice(String userId, String androidId, String os, String token, String appVer) {
        // Registers the push token for this user and device; none of the values is encoded.
        return api("SetProfileDevice") + "userId=" + userId + "&androidId=" + androidId + "&os=" + os
                + "&token=" + token + "&appVer=" + appVer;
    }

    public static String UpdateProfileDevice(String userId, String androidId, String token) {
        // Sends the same user id and ANDROID_ID pair as SetProfileDevice, with only the token to
        // change.
        return api("UpdateProfileDevice") + "userId=" + userId + "&androidId=" + androidId + "&token=" + token;
    }

    public static String DeleteDevice(String userId, String androidId) {
        // The same userId and androidId pair as in SetProfileDevice names the device to drop.
        return api("DeleteDevice") + "userId=" + userId + "&androidId=" + androidId;
    }

    public static String GetPushChannel(String userId, String to_id) {
        return api("GetPushChannel") + "userId=" + userId + "&to_id=" + to_id;
    }

    public static String GetPushChannelServer(String userId) {
        return api("GetPushChannelServer") + "userId=" + userId;
    }

    // Profiles, preferences, settings

    public static String GetProfileInfo(String userId) {
        return api("GetProfileInfo") + "userId=" + userId;
    }

    public static String getIxdaNiaProfile(Activity activity, String id) {
        // id is the profile being looked at; the viewer's uid comes from the preferences.
        return api("getIxdaNiaProfile") + uid(activity) + "&id=" + id;
    }

    public static String getProfilePreferences(Activity activity) {
        return api("getProfilePreferences") + uid(activity);
    }

    public static String updateProfilePreferences(Activity activity, String json) {
        // The json text is encoded whole, so its braces, quotes and colons survive inside the
        // query.
        return api("updateProfilePreferences") + uid(activity) + "&json=" + enc(json);
    }

    public static String getProfileSecure(Activity activity) {
        return api("getProfileSecure") + uid(activity);
    }

    public static String setProfileSecure(Activity activity, String kind, String ageFrom, String ageTo,
                                          String gender, String membersOnly) {
        // Unlike updateProfilePreferences, these filter values are appended without encoding.
        return api("setProfileSecure") + uid(activity) + "&kind=" + kind + "&ageFrom=" + ageFrom
                + "&ageTo=" + ageTo + "&gender=" + gender + "&membersOnly=" + membersOnly;
    }

    public static String GetSetting(String userId) {
        return api("GetSetting") + "userId=" + userId;
    }

    public static String getNotificationSettings(Activity activity) {
        return api("getNotificationSettings") + uid(activity);
    }

    public static String updateNotifications(Activity activity, String id, String value) {
        return api("updateNotifications") + uid(activity) + "&id=" + id + "&value=" + value;
    }

    public static String getCommunications(Activity activity) {
        return api("getCommunications") + uid(activity);
    }

    public static String getMeritalStatus() {
        return api("getMeritalStatus");
    }

    public static String getSexPreference() {
        return api("getSexPreference");
    }

    public static String updateProfileVisited(Activity activity, String id) {
        return api("updateProfileVisited") + uid(activity) + "&id=" + id;
    }

    public static String profileVote(Activity activity, String id, String type) {
        return api("profileVote") + uid(activity) + "&id=" + id + "&type=" + type;
    }

    public static String getProfileActions(Activity activity, String id) {
        return api("getProfileActions") + uid(activity) + "&id=" + id;
    }

    public static String gReportUser(Activity activity, String id, String reason) {
        // Only the free-text reason is encoded.
        return api("gReportUser") + uid(activity) + "&id=" + id + "&reason=" + enc(reason);
    }

    public static String deleteBanner(Activity activity) {
        return api("deleteBanner") + uid(activity);
    }

    public static String AddProfileShake(String userId) {
        return api("AddProfileShake") + "userId=" + userId;
    }

    // Photos and uploads (POST, multipart)

    public static String Profile_Pic_Upload() {
        // The address carries no parameters; everything, ids included, travels in the multipart
        // body (see CustomMultipartEntity).
        return api("Profile_Pic_Upload");
    }

    public static String Profile_msg_Upload() {
        return api("Profile_msg_Upload");
    }

    /** The caller appends the user id. */
    public static String Profile_Banner_Upload() {
        // Ends with an empty "uid=" so the id the caller appends becomes its value: for id 42 the
        // address ends in "uid=42".
        return api("Profile_Banner_Upload") + "uid=";
    }

    public static String getProfilePhotos(Activity activity, String profileId) {
        return api("getProfilePhotos") + uid(activity) + "&profileId=" + profileId;
    }

    public static String getProfilePhotoInfos(Activity activity, String pt_id, String pp_id) {
        // A photo is named here by two ids, pt_id and pp_id; the other photo calls except
        // photoReport need only pt_id.
        return api("getProfilePhotoInfos") + uid(activity) + "&pt_id=" + pt_id + "&pp_id=" + pp_id;
    }

    public static String getPhotoActions(Activity activity, String pt_id, String voteType) {
        return api("getPhotoActions") + uid(activity) + "&pt_id=" + pt_id + "&voteType=" + voteType;
    }

    public static String addPhotoActions(Activity activity, String profileId, String pt_id, String voteType) {
        // voteType carries one of Constant's photo vote types, 1 to 4, as text.
        return api("addPhotoActions") + uid(activity) + "&profileId=" + profileId + "&pt_id=" + pt_id
                + "&voteType=" + voteType;
    }

    public static String setProfilePicture(Activity activity, String pt_id) {
        return api("setProfilePicture") + uid(activity) + "&pt_id=" + pt_id;
    }

    public static String deletePhoto(Activity activity, String pt_id) {
        return api("deletePhoto") + uid(activity) + "&pt_id=" + pt_id;
    }

    public static String photoReport(Activity activity, String profileId, String pp_id, String pt_id, String photo) {
        // photo is the only encoded value.
        return api("photoReport") + uid(activity) + "&profileId=" + profileId + "&pp_id=" + pp_id
                + "&pt_id=" + pt_id + "&photo=" + enc(photo);
    }

    // Friends, requests, favourites, blocks

    public static String getContacts(Activity activity, String profileId) {
        // Two overloads build the same call: this one names a single profile, while the other
        // filters by type and encoded search text and pages with top and skip.
        return api("getContacts") + uid(activity) + "&profileId=" + profileId;
    }

    public static String getContacts(Activity activity, String type, String search, String top, String skip) {
        return api("getContacts") + uid(activity) + "&type=" + type + "&search=" + enc(search) + "&top=" + top
                + "&skip=" + skip;
    }

    public static String addContact(Activity activity, String id) {
        return api("addContact") + uid(activity) + "&id=" + id;
    }

    public static String AddFriendship(String to_id, Activity activity) {
        // The argument order is reversed compared with its neighbours: the target id first, the
        // Activity second.
        return api("AddFriendship") + uid(activity) + "&to_id=" + to_id;
    }

    public static String deleteFriend(Activity activity, String id) {
        return api("deleteFriend") + uid(activity) + "&id=" + id;
    }

    public static String getFavorites(Activity activity, String top, String skip) {
        return api("getFavorites") + uid(activity) + "&top=" + top + "&skip=" + skip;
    }

    public static String addFavorite(Activity activity, String id) {
        return api("addFavorite") + uid(activity) + "&id=" + id;
    }

    public static String deleteFavorite(Activity activity, String id) {
        return api("deleteFavorite") + uid(activity) + "&id=" + id;
    }

    public static String checkBlocked(Activity activity, String id) {
        return api("checkBlocked") + uid(activity) + "&id=" + id;
    }

    public static String checkBlockedProfiles(Activity activity) {
        return api("checkBlockedProfiles") + uid(activity);
    }

    public static String profileBlock(Activity activity, String id) {
        return api("profileBlock") + uid(activity) + "&id=" + id;
    }

    public static String profileUnblock(Activity activity, String id) {
        return api("profileUnblock") + uid(activity) + "&id=" + id;
    }

    public static String profileBlockedFrom(Activity activity) {
        return api("profileBlockedFrom") + uid(activity);
    }

    public static String getBlockedProfiles(Activity activity) {
        return api("getBlockedProfiles") + uid(activity);
    }

    public static String gGetProfileBlocked(String userId) {
        return api("gGetProfileBlocked") + "userId=" + userId;
    }

    // Alerts and counters

    public static String GetNotifications(Activity activity, String type, String top, String skip) {
        return api("GetNotifications") + uid(activity) + "&type=" + type + "&top=" + top + "&skip=" + skip;
    }

    public static String getAlertCounts(Activity activity) {
        return api("getAlertCounts") + uid(activity);
    }

    public static String getGlobalCount(Activity activity) {
        return api("getGlobalCount") + uid(activity);
    }

    // Conversations and messages

    public static String getConversation(Activity activity, String top, String skip, String filter) {
        return api("getConversation") + uid(activity) + "&top=" + top + "&skip=" + skip + "&filter=" + filter;
    }

    public static String getMessage(Activity activity, String to_id, String top, String skip) {
        return api("getMessage") + uid(activity) + "&to_id=" + to_id + "&top=" + top + "&skip=" + skip;
    }

    public static String sendMessage(Activity activity, String to_id, String msg, String attach, String attachName) {
        // msg, attach and attachName are all encoded, so a message containing "&" or "#" stays one
        // value, and a null attach goes out as an empty attach=.
        return api("sendMessage") + uid(activity) + "&to_id=" + to_id + "&msg=" + enc(msg) + "&attach=" + enc(attach)
                + "&attachName=" + enc(attachName);
    }

    public static String updateProfileMsgNbr(Activity activity, String to_id) {
        return api("updateProfileMsgNbr") + uid(activity) + "&to_id=" + to_id;
    }

    public static String hideConversation(Activity activity, String id) {
        return api("hideConversation") + uid(activity) + "&id=" + id;
    }

    public static String deleteConversation(Activity activity, String id) {
        return api("deleteConversation") + uid(activity) + "&id=" + id;
    }

    public static String reportMessage(Activity activity, String flag, String to_id, String lastMsgId) {
        return api("reportMessage") + uid(activity) + "&flag=" + flag + "&to_id=" + to_id + "&lastMsgId=" + lastMsgId;
    }

    public static String GiphySearch(String query) {
        // The search text is encoded; GiphyTrending takes no query.
        return api("GiphySearch") + "query=" + enc(query);
    }

    public static String GiphyTrending() {
        return api("GiphyTrending");
    }

    // Shout-outs and the wall

    public static String gGetShouts(String userId, String top, String skip) {
        // The user id is passed in rather than read through uid, as in the poll calls below.
        return api("gGetShouts") + "userId=" + userId + "&top=" + top + "&skip=" + skip;
    }

    /** The caller URL-encodes the message. */
    public static String gSendShout(String userId, String urlEncodedMsg) {
        // msg is appended untouched, so encoding it again here would double-encode it: a caller's
        // "a+b" for "a b" would go out as a%2Bb.
        return api("gSendShout") + "userId=" + userId + "&msg=" + urlEncodedMsg;
    }

    public static String InsertShoutLike(Activity activity, String shoutId) {
        return api("InsertShoutLike") + uid(activity) + "&shoutId=" + shoutId;
    }

    public static String ReportShout(Activity activity, String shoutId, String proId) {
        return api("ReportShout") + uid(activity) + "&shoutId=" + shoutId + "&proId=" + proId;
    }

    public static String userBlockedFromShouts(String userId) {
        return api("userBlockedFromShouts") + "userId=" + userId;
    }

    public static String getMainWall(Activity activity, String top, String skip, String keyword) {
        return api("getMainWall") + uid(activity) + "&top=" + top + "&skip=" + skip + "&keyword=" + enc(keyword)
                + "&filter=" + Utils.getPref(activity, PreferenceField.wallMainFilter, "1");
    }

    public static String getSpotlight(String userId, int top, int skip) {
        // top and skip are ints here, appended as digits, unlike the string paging arguments of
        // the other list calls.
        return api("getSpotlight") + "userId=" + userId + "&top=" + top + "&skip=" + skip;
    }

    /** Puts the user in the spotlight list that getSpotlight returns. */
    public static String addSpotlight(String userId) {
        // The parameter is named uid, while getSpotlight sends the same id as userId.
        return api("addSpotlight") + "uid=" + userId;
    }

    /** Triggers an event on a Pusher channel; data is the app's key-_!=value-_!,... encoding. */
    public static String sendPusherMessage(String channel, String event, String data) {
        // All three values are encoded: "!", "=" and "," are escaped while "-" and "_" stay, so
        // "a-_!=1" is sent as a-_%21%3D1 and still arrives as one parameter value.
        return api("sendPusherMessage") + "channel=" + enc(channel) + "&event=" + enc(event) + "&data=" + enc(data);
    }

    // Polls

    public static String createPollURL(String userId, String json) {
        // The poll is sent as JSON text, encoded whole as in updateProfilePreferences.
        return api("createPollURL") + "userId=" + userId + "&json=" + enc(json);
    }

    public static String getPollListURL(String userId) {
        return api("getPollListURL") + "userId=" + userId;
    }

    public static String getToQuizList(String userId, String profileId) {
        return api("getToQuizList") + "userId=" + userId + "&profileId=" + profileId;
    }

    public static String getQuiz(String userId, String pq_id) {
        // This and the poll calls after it name the poll by pq_id and take the user id directly.
        return api("getQuiz") + "userId=" + userId + "&pq_id=" + pq_id;
    }

    public static String getQuizResult(String userId, String pq_id) {
        return api("getQuizResult") + "userId=" + userId + "&pq_id=" + pq_id;
    }

    public static String giveQuizVotes(String userId, String pq_id, String choice) {
        return api("giveQuizVotes") + "userId=" + userId + "&pq_id=" + pq_id + "&choice=" + choice;
    }

    public static String deleteQuiz(String userId, String pq_id) {
        return api("deleteQuiz") + "userId=" + userId + "&pq_id=" + pq_id;
    }

    public static String addQuizReport(String userId, String pq_id) {
        return api("addQuizReport") + "userId=" + userId + "&pq_id=" + pq_id;
    }

    // Places

    public static String GetCities(String search) {
        // The search text is encoded.
        return api("GetCities") + "search=" + enc(search);
    }

    public static String GetRegion(String stateId) {
        // stateId is appended as given, unlike the search text of GetCities.
        return api("GetRegion") + "stateId=" + stateId;
    }

    public static String filterCountries(Activity activity) {
        return api("filterCountries") + uid(activity);
    }

    public static String filterStates(Activity activity, String countryId) {
        return api("filterStates") + uid(activity) + "&countryId=" + countryId;
    }

    public static String filterAreas(Activity activity, String countryId, String stateId) {
        // Each level narrows by the ids of the levels above it: countries, then states of a
        // country, then areas of a state.
        return api("filterAreas") + uid(activity) + "&countryId=" + countryId + "&stateId=" + stateId;
    }

    // Search and members

    public static String searchUsers(Activity activity, String keyword, String skip, String top) {
        // The arguments come skip before top, the reverse of getFavorites and GetNotifications, so
        // callers must pass them in this order.
        return api("searchUsers") + uid(activity) + "&keyword=" + enc(keyword) + "&skip=" + skip + "&top=" + top;
    }

    public static String getPopularMembers(Activity activity, String skip, String top, String gender) {
        // Takes skip before top, as searchUsers does.
        return api("getPopularMembers") + uid(activity) + "&skip=" + skip + "&top=" + top + "&gender=" + gender;
    }

    public static String addPopularUsers(Activity activity, String id) {
        return api("addPopularUsers") + uid(activity) + "&id=" + id;
    }

    // Support, invites and rewards

    public static String SendToZen(String user, String email, String subject, String msg, String version) {
        // Every field, the app version included, is encoded, so a subject containing "?" or "&"
        // stays one value.
        return api("SendToZen") + "user=" + enc(user) + "&email=" + enc(email) + "&subject=" + enc(subject)
                + "&msg=" + enc(msg) + "&version=" + enc(version);
    }

    public static String addPhoneInvite(Activity activity, String phone) {
        // The phone number is encoded, so a leading "+" is sent as %2B instead of turning into a
        // space.
        return api("addPhoneInvite") + uid(activity) + "&phone=" + enc(phone);
    }

    public static String getSilverChestReward(String userId) {
        return api("getSilverChestReward") + "userId=" + userId;
    }

    /** The chest rewards recorded for the user (CheckRewardResponse). */
    public static String checkReward(String userId) {
        // The parameter is named uid, as in addSpotlight and Profile_Banner_Upload.
        return api("checkReward") + "uid=" + userId;
    }

    public static String sendRedeem(String userId, String inApp) {
        // inApp is encoded; the user id is not.
        return api("sendRedeem") + "userId=" + userId + "&inApp=" + enc(inApp);
    }
}
