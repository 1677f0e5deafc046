// Stand-in for the app's own backend (not available here): a small working replacement serving the app's endpoints on localhost.
package com.symenix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** Auth (/auth), segments (/auth/*segments), property bags (/user) and point redemption (/rewards). */
final class AccountService {
    private static final Pattern UUID_EMAIL = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final String NO_DOB = "1/1/1753";
    private final Store store;
    private final JsonObject rewards;
    private final JsonArray segments;

    AccountService(Store store, File dataDir) {
        this.store = store;
        this.rewards = Json.load(dataDir, "rewards.json");
        this.segments = Json.arr(Json.load(dataDir, "segments.json"), "segments");
    }

    /** The caller's account from the HWA_CK token; 401 when missing or unknown. */
    Store.User user(Call c) {
        Store.User u = store.byToken(c.header("HWA_CK"));
        if (u == null) {
            throw ApiError.unauthorized();
        }
        return u;
    }

    void auth(Call c) throws IOException {
        String op = c.seg(1).toLowerCase(Locale.US);
        synchronized (store) {
            switch (op) {
                case "adduser": addUser(c); break;
                case "login": login(c); break;
                case "edituser": editUser(c); break;
                case "linkwithfacebook": link(c, false); break;
                case "unlinkwithfacebook": link(c, true); break;
                case "resetpassword": resetPassword(c); break;
                case "listsegments": listSegments(c); break;
                case "getsegments": userSegments(c); break;
                case "addsegments": changeSegments(c, 1); break;
                case "removesegments": changeSegments(c, 2); break;
                case "replacesegments": changeSegments(c, 3); break;
                default: throw ApiError.notFound(12, "Unknown auth operation " + c.seg(1));
            }
            store.save();
        }
    }

    private void addUser(Call c) throws IOException {
        JsonObject b = c.jsonObject();
        Store.User u;
        if (b.has("facebook")) {
            JsonObject fb = Json.obj(b, "facebook");
            String fbId = required(fb, "id"), fbToken = required(fb, "token");
            if (store.byFacebook(fbId) != null) {
                throw ApiError.conflict(5, "This Facebook account is already registered.");
            }
            u = store.create();
            u.authSource = 1;
            u.facebookId = fbId;
            u.facebookToken = fbToken;
            u.email = fbId + "@facebook.com";
        } else {
            String email = required(b, "email").trim(), password = required(b, "password");
            birthDate(Json.str(b, "dateOfBirth"));
            if (store.byEmail(email) != null) {
                throw ApiError.conflict(5, "The email address is already registered.");
            }
            boolean anonymous = UUID_EMAIL.matcher(email).matches();
            if (!anonymous && !email.contains("@")) {
                throw new ApiError(400, 12, "email", "The email address is not valid.");
            }
            u = store.create();
            u.email = email;
            u.anonymous = anonymous;
            Store.setPassword(u, password);
            profile(u, b);
        }
        int bonus = Json.num(rewards, "signupBonus", 0);
        u.points = bonus;
        u.earned = bonus;
        authReply(c, u);
    }

    private void login(Call c) throws IOException {
        JsonObject b = c.jsonObject();
        String login = required(b, "email"), password = Json.str(b, "password");
        Store.User u;
        if (Json.num(b, "authSource", 0) == 1) {
            u = store.byFacebook(login);
            if (u == null) {
                throw ApiError.notFound(6, "No user is registered with this Facebook account.");
            }
            if (password == null || password.isEmpty()) {
                throw new ApiError(400, 9, "password", "The Facebook token is missing.");
            }
            u.facebookToken = password;
        } else {
            u = store.byEmail(login.trim());
            if (u == null) {
                throw ApiError.notFound(6, "User not found.");
            }
            if (!Store.checkPassword(u, password)) {
                throw new ApiError(400, 9, "password", "The password is incorrect.");
            }
        }
        authReply(c, u, Json.num(b, "authSource", 0));
    }

    private void authReply(Call c, Store.User u) throws IOException {
        authReply(c, u, u.authSource);
    }

    private void authReply(Call c, Store.User u, int authSource) throws IOException {
        String token = store.issueToken(u);
        JsonObject d = new JsonObject();
        d.addProperty("authSource", authSource);
        d.addProperty("userType", u.anonymous ? 2 : 1);
        d.addProperty("isVerified", !u.anonymous);
        d.addProperty("id", String.valueOf(u.id));
        d.addProperty("facebookId", u.facebookId);
        d.addProperty("firstName", u.firstName);
        d.addProperty("lastName", u.lastName);
        d.addProperty("token", token);
        d.addProperty("email", u.email);
        d.addProperty("phone", u.phone);
        d.addProperty("zipCode", u.zipCode);
        d.addProperty("dateOfBirth", u.dateOfBirth == null ? NO_DOB : u.dateOfBirth);
        d.addProperty("gender", u.gender);
        d.addProperty("streetAddress", u.streetAddress);
        JsonObject o = Json.ok(d);
        o.addProperty("objectId", u.id);
        c.ex.getResponseHeaders().set("HWA_CK", token);
        c.ok(o);
    }

    private void editUser(Call c) throws IOException {
        Store.User u = user(c);
        JsonObject b = c.jsonObject();
        String id = Json.str(b, "id");
        if (id != null && !id.equals(String.valueOf(u.id))) {
            throw ApiError.badRequest(99993, "A user can only edit their own account.");
        }
        birthDate(Json.str(b, "dateOfBirth"));
        String email = Json.str(b, "email");
        if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase(u.email)) {
            Store.User other = store.byEmail(email.trim());
            if (other != null) {
                throw ApiError.conflict(5, "The email address is already registered.");
            }
            u.email = email.trim();
        }
        String password = Json.str(b, "password");
        if (password != null && !password.isEmpty()) {
            Store.setPassword(u, password);
        }
        u.anonymous = UUID_EMAIL.matcher(u.email).matches();
        profile(u, b);
        JsonObject o = Json.ok();
        o.addProperty("objectId", u.id);
        c.ok(o);
    }

    private void profile(Store.User u, JsonObject b) {
        if (b.has("firstName")) u.firstName = Json.str(b, "firstName");
        if (b.has("lastName")) u.lastName = Json.str(b, "lastName");
        if (b.has("gender")) u.gender = Json.str(b, "gender");
        if (b.has("StreetAddress")) u.streetAddress = Json.str(b, "StreetAddress");
        if (b.has("zipCode")) u.zipCode = Json.str(b, "zipCode");
        if (b.has("phone")) u.phone = Json.str(b, "phone");
        if (b.has("dateOfBirth")) u.dateOfBirth = birthDate(Json.str(b, "dateOfBirth"));
    }

    /** Accepts the app's M/d/yyyy (and ISO forms) and stores the M/d/yyyy the profile reads back. */
    private static String birthDate(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        for (String f : new String[] {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "M/d/yyyy"}) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(f, Locale.US);
                in.setLenient(false);
                return new SimpleDateFormat("M/d/yyyy", Locale.US).format(in.parse(s.trim()));
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new ApiError(400, 12, "dateOfBirth", "The date of birth is not valid: " + s);
    }

    private void link(Call c, boolean unlink) throws IOException {
        Store.User u = user(c);
        JsonObject b = c.jsonObject();
        if (Json.num(b, "authSource", 0) != 1) {
            throw ApiError.badRequest(12, "Only Facebook (authSource 1) accounts can be linked.");
        }
        String id = Json.str(b, "id");
        if (id != null && !id.equals(String.valueOf(u.id))) {
            throw ApiError.badRequest(99993, "A user can only link their own account.");
        }
        String fbId = required(b, "externalId");
        if (unlink) {
            if (!fbId.equals(u.facebookId)) {
                throw ApiError.badRequest(14, "This Facebook account is not linked to this user.");
            }
            u.facebookId = null;
            u.facebookToken = null;
        } else {
            Store.User owner = store.byFacebook(fbId);
            if (owner == u) {
                throw ApiError.conflict(13, "This Facebook account is already linked to this user.");
            }
            if (owner != null || u.facebookId != null) {
                throw ApiError.conflict(15, "This Facebook account is already linked to another account.");
            }
            u.facebookId = fbId;
            u.facebookToken = Json.str(b, "externaltoken");
        }
        c.ok(Json.ok());
    }

    private void resetPassword(Call c) throws IOException {
        String email = required(c.jsonObject(), "email").trim();
        Store.User u = store.byEmail(email);
        if (u == null || u.anonymous) {
            throw ApiError.notFound(6, "No account uses this email address.");
        }
        String temp = Store.randomCode(10);
        Store.setPassword(u, temp);
        store.resets.put(u.email.toLowerCase(Locale.US), temp);
        c.ok(Json.ok());
    }

    private void listSegments(Call c) throws IOException {
        Store.User u = user(c);
        JsonArray list = new JsonArray();
        for (JsonElement e : segments) {
            JsonObject s = e.getAsJsonObject();
            if (Json.bool(s, "isVisibleToUser") && !Json.bool(s, "isDeleted")) {
                JsonObject copy = s.deepCopy();
                copy.addProperty("isSelected", u.segments.contains(Json.num(s, "id", 0)));
                list.add(copy);
            }
        }
        c.ok(Json.page(list, Math.max(1, c.intSeg(2, 1)), c.intSeg(3, 0)));
    }

    private void userSegments(Call c) throws IOException {
        JsonArray ids = new JsonArray();
        for (int id : user(c).segments) {
            ids.add(id);
        }
        c.ok(Json.page(ids, 1, 0));
    }

    /** op 1 add, 2 remove, 3 replace; body {"segmentIds":[..]}, {"data":[..]}, [..] or "1,2". */
    private void changeSegments(Call c, int op) throws IOException {
        Store.User u = user(c);
        List<Integer> ids = new ArrayList<Integer>();
        JsonElement b;
        try {
            b = c.json();
        } catch (ApiError e) {
            b = null;
        }
        JsonArray arr = b == null ? null : b.isJsonArray() ? b.getAsJsonArray()
                : b.isJsonObject() ? (b.getAsJsonObject().has("segmentIds") ? Json.arr(b.getAsJsonObject(), "segmentIds") : Json.arr(b.getAsJsonObject(), "data")) : null;
        if (arr != null) {
            for (JsonElement e : arr) ids.add(e.getAsInt());
        } else {
            for (String s : c.text().replaceAll("[\\[\\]\"]", "").split(",")) {
                if (!s.trim().isEmpty()) ids.add(Integer.parseInt(s.trim()));
            }
        }
        for (int id : ids) {
            JsonObject s = segment(id);
            if (Json.bool(s, "isReadOnly")) {
                throw ApiError.badRequest(12, "Segment " + id + " cannot be changed by the user.");
            }
        }
        if (op == 3) u.segments.clear();
        if (op == 2) u.segments.removeAll(ids); else u.segments.addAll(ids);
        c.ok(Json.ok());
    }

    private JsonObject segment(int id) {
        for (JsonElement e : segments) {
            JsonObject s = e.getAsJsonObject();
            if (Json.num(s, "id", 0) == id && !Json.bool(s, "isDeleted")) {
                return s;
            }
        }
        throw ApiError.notFound(12, "Segment " + id + " does not exist.");
    }

    /** /user/propertybag/{name} reads (errorCode 31 when absent), /user/propertybag with a body writes. */
    void propertyBag(Call c) throws IOException {
        if (!c.is(1, "propertybag")) {
            throw ApiError.notFound(12, "Unknown user operation " + c.seg(1));
        }
        synchronized (store) {
            Store.User u = user(c);
            if (!c.seg(2).isEmpty()) {
                Store.Prop p = u.bag.get(c.seg(2));
                if (p == null) {
                    c.ok(Json.fail(31, "The property '" + c.seg(2) + "' does not exist.", "propertyName"));
                    return;
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", p.id);
                d.addProperty("userId", u.id);
                d.addProperty("propName", c.seg(2));
                d.addProperty("propValue", p.value);
                d.addProperty("createdDate", p.created);
                d.addProperty("modifiedDate", p.modified);
                c.ok(Json.ok(d));
                return;
            }
            JsonObject b = c.jsonObject();
            String name = Json.str(b, "propertyName");
            if (name == null || name.trim().isEmpty()) {
                throw new ApiError(400, 12, "propertyName", "propertyName is required.");
            }
            Store.Prop p = u.bag.get(name);
            if (p == null) {
                p = new Store.Prop();
                p.id = store.nextId();
                p.created = Json.now();
                u.bag.put(name, p);
            }
            p.value = Json.str(b, "propertyValue");
            p.modified = Json.now();
            store.save();
            JsonObject o = Json.ok();
            o.addProperty("objectId", p.id);
            c.ok(o);
        }
    }

    /** /rewards/redeemedrewards/{page}/{size}[/true], /rewards/redeempromo, /rewards/redeemreward. */
    void rewards(Call c) throws IOException {
        String op = c.seg(1).toLowerCase(Locale.US);
        synchronized (store) {
            Store.User u = user(c);
            if (op.equals("redeemedrewards")) {
                JsonArray list = new JsonArray();
                boolean info = c.is(4, "true");
                for (int i = u.redemptions.size() - 1; i >= 0; i--) {
                    JsonObject r = BackendServer.GSON.toJsonTree(u.redemptions.get(i)).getAsJsonObject();
                    if (!info) r.remove("rewardInfo");
                    list.add(r);
                }
                JsonObject o = Json.page(list, c.intSeg(2, 1), c.intSeg(3, 0));
                o.addProperty("totalPointsEarned", u.earned);
                o.addProperty("totalPointsAvailable", u.points);
                c.ok(o);
                return;
            }
            Store.Redemption r = new Store.Redemption();
            if (op.equals("redeempromo")) {
                String code = required(c.jsonObject(), "promocode").trim();
                JsonObject promo = find(Json.arr(rewards, "promos"), "code", code);
                if (promo == null || !live(promo)) {
                    throw ApiError.notFound(24, "The promo code " + code + " is not valid.");
                }
                if (!u.promos.add(code.toUpperCase(Locale.US))) {
                    throw ApiError.conflict(25, "The promo code " + code + " has already been redeemed.");
                }
                r.promoCode = Json.str(promo, "code");
                r.point = Json.num(promo, "points", 0);
                u.points += r.point;
                u.earned += r.point;
            } else if (op.equals("redeemreward")) {
                JsonObject b = c.jsonObject();
                JsonObject reward = find(Json.arr(rewards, "rewards"), "id", Json.str(b, "modelid"));
                if (reward == null || !live(reward)) {
                    throw ApiError.notFound(26, "The reward does not exist.");
                }
                String vendor = Json.str(reward, "vendorCode");
                if (vendor != null && !vendor.isEmpty() && !vendor.equalsIgnoreCase(String.valueOf(Json.str(b, "vendorcode")).trim())) {
                    throw new ApiError(400, 28, "vendorcode", "The vendor code is not correct.");
                }
                r.modelID = Json.num(reward, "id", 0);
                for (Store.Redemption old : u.redemptions) {
                    if (old.modelID == r.modelID && Json.bool(reward, "oncePerUser")) {
                        throw ApiError.conflict(27, "This reward has already been redeemed.");
                    }
                }
                r.point = Json.num(reward, "points", 0);
                if (r.point > u.points) {
                    throw ApiError.badRequest(29, "Not enough points: " + u.points + " available, " + r.point + " needed.");
                }
                u.points -= r.point;
                r.rewardInfo = BackendServer.GSON.toJson(Json.without(reward, "vendorCode", "oncePerUser", "targetIDs"));
            } else {
                throw ApiError.notFound(12, "Unknown rewards operation " + c.seg(1));
            }
            r.id = store.nextId();
            r.createdDate = Json.now();
            r.modifiedDate = r.createdDate;
            u.redemptions.add(r);
            store.save();
            JsonObject acct = new JsonObject();
            acct.addProperty("points", r.point);
            acct.addProperty("totalPointsEarned", u.earned);
            acct.addProperty("totalPointsAvailable", u.points);
            JsonObject o = Json.ok(acct);
            o.addProperty("objectId", r.id);
            c.ok(o);
        }
    }

    /** Inside its start/end window. */
    static boolean live(JsonObject item) {
        Instant now = Instant.now(), start = Json.time(item, "startDate"), end = Json.time(item, "endDate");
        return (start == null || !start.isAfter(now)) && (end == null || end.isAfter(now));
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equalsIgnoreCase(Json.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String required(JsonObject b, String key) {
        String v = Json.str(b, key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(400, 12, key, key + " is required.");
        }
        return v;
    }
}
