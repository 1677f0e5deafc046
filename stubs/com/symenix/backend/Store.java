// Stand-in for the app's own backend (not available here): a small working replacement serving the app's endpoints on localhost.
package com.symenix.backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** Accounts, tokens and per-user data; lock on the Store for every read-modify-write. */
final class Store {
    static final class User {
        int id;
        String email;
        String salt;
        String hash;
        int authSource;
        boolean anonymous;
        String firstName, lastName, gender, streetAddress, zipCode, phone, dateOfBirth;
        String facebookId, facebookToken;
        int points, earned;
        String created;
        Map<String, Prop> bag = new LinkedHashMap<String, Prop>();
        Set<Integer> segments = new TreeSet<Integer>();
        List<Redemption> redemptions = new ArrayList<Redemption>();
        Set<String> promos = new HashSet<String>();
    }

    static final class Prop {
        int id;
        String value;
        String created, modified;
    }

    static final class Redemption {
        int id;
        int modelID;
        String promoCode;
        int point;
        String createdDate, modifiedDate;
        String rewardInfo;
    }

    private static final class State {
        int nextUserId = 1001;
        int nextId = 1;
        Map<Integer, User> users = new LinkedHashMap<Integer, User>();
        Map<String, Integer> tokens = new HashMap<String, Integer>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final File file;
    private State state = new State();
    final List<JsonObject> reports = new ArrayList<JsonObject>();
    final Map<String, String> resets = new HashMap<String, String>();

    Store(File file) throws IOException {
        this.file = file;
        if (file != null && file.isFile()) {
            state = BackendServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), State.class);
        }
    }

    /** Writes the state file (when one was given) after a change. */
    synchronized void save() {
        if (file == null) {
            return;
        }
        try {
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), BackendServer.GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    synchronized User create() {
        User u = new User();
        u.id = state.nextUserId++;
        u.created = Json.now();
        state.users.put(u.id, u);
        return u;
    }

    synchronized int nextId() {
        return state.nextId++;
    }

    synchronized User byEmail(String email) {
        for (User u : state.users.values()) {
            if (email != null && email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    synchronized User byFacebook(String fbId) {
        for (User u : state.users.values()) {
            if (fbId != null && fbId.equals(u.facebookId)) {
                return u;
            }
        }
        return null;
    }

    synchronized User byToken(String token) {
        Integer id = token == null ? null : state.tokens.get(token.trim());
        return id == null ? null : state.users.get(id);
    }

    synchronized String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(RANDOM.nextLong());
        state.tokens.put(token, u.id);
        return token;
    }

    static void setPassword(User u, String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        u.salt = Base64.getEncoder().encodeToString(salt);
        u.hash = hash(u.salt, password);
    }

    static boolean checkPassword(User u, String password) {
        return u.hash != null && password != null && u.hash.equals(hash(u.salt, password));
    }

    private static String hash(String salt, String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), 10000, 256);
            return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomCode(int len) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
