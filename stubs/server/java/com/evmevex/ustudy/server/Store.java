// Stands in for the app's backend (its servers cannot be had here): part of the stub server on 127.0.0.1.
package com.evmevex.ustudy.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stands in for the app's backend: its data. The sample content is read from
 * stubs/server/data/content.json; accounts, sessions, results and wrong words are kept in memory.
 */
public final class Store {
    /** The code on which the app clears its session and goes back to login (LoginApi.LOGIN_CODE). */
    static final int RELOGIN = 40002;
    /** The DES keys the app encrypts with (LoginApi/RegisterApi, UserApi.resetPwd, Register2Activity). */
    static final String KEY_LOGIN = "YOUR_KEY";
    static final String KEY_RESET = "CHANGEME";
    static final String KEY_REGISTER = "DESKEY00";

    final Path dataDir;
    final JsonObject content;
    final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    /** The account of the latest login: the one device that talks to this stand-in. */
    volatile Integer lastLogin;
    /** Image codes by UUID, SMS codes by phone+type. */
    final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Results by user: one entry per exercise done, newest last. */
    final Map<Integer, List<Result>> results = new ConcurrentHashMap<>();
    /** Wrong words by user, keyed by subject/book/type/item. */
    final Map<Integer, Map<String, Wrong>> wrongWords = new ConcurrentHashMap<>();
    /** Uploaded head pictures by user. */
    final Map<Integer, byte[]> avatars = new ConcurrentHashMap<>();
    /** Sign-in days by user. */
    final Map<Integer, List<String>> signs = new ConcurrentHashMap<>();
    private int nextId = 2001;
    private int nextExercise = 1;

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        content = JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve("content.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : content.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Account a = new Account();
            a.id = u.get("id").getAsInt();
            a.idNum = str(u, "idNum");
            a.password = str(u, "password");
            a.name = str(u, "name");
            a.userType = u.get("userType").getAsInt();
            a.grade = str(u, "grade");
            a.classId = str(u, "classId");
            a.tel = str(u, "tel");
            a.stuStatus = str(u, "stuStatus");
            a.moved = !u.has("newVersionUser") || u.get("newVersionUser").getAsBoolean();
            a.registerFrom = num(u, "registerFrom", 1);
            a.personId = str(u, "personId");
            a.tyAuthCode = str(u, "tyAuthCode");
            a.ksName = str(u, "ksName");
            a.ksToken = str(u, "ksToken");
            setSchool(a, u.get("schoolId").getAsInt());
            accounts.put(a.id, a);
        }
    }

    // ---------------------------------------------------------------- accounts and sessions

    static final class Account {
        int id;
        String idNum, password, name, nickName, tel, stuStatus = "", headIcon = "";
        int userType;
        String grade = "", classId = "";
        int schoolId, cityId, period;
        String schoolName = "", cityName = "", cityPath = "api025";
        String personId = "";
        int registerFrom = 1;
        boolean loggedOff;
        /** Moved to the new system (newVersionUser); an account that has not is created or completed first. */
        boolean moved = true;
        /** Education-cloud auth code and Kunshan SSO name and token that name this account. */
        String tyAuthCode = "", ksName = "", ksToken = "";
    }

    synchronized int newId() {
        return nextId++;
    }

    Account byIdNum(String idNum) {
        for (Account a : accounts.values()) {
            if (!a.loggedOff && a.idNum != null && a.idNum.equalsIgnoreCase(idNum)) return a;
        }
        return null;
    }

    /** The account whose field (tyAuthCode, ksName, ksToken, personId) has the value, or null. */
    Account by(java.util.function.Function<Account, String> field, String value) {
        for (Account a : accounts.values()) {
            if (!a.loggedOff && value != null && !value.isEmpty() && value.equals(field.apply(a))) return a;
        }
        return null;
    }

    Account byTel(String tel) {
        for (Account a : accounts.values()) {
            if (!a.loggedOff && tel != null && tel.equals(a.tel)) return a;
        }
        return null;
    }

    String login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.id);
        lastLogin = a.id;
        return token;
    }

    Account bySession(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : accounts.get(id);
    }

    /** The account id a login token stands for, or -1 (for tests). */
    public int accountOfToken(String token) {
        Account a = bySession(token);
        return a == null ? -1 : a.id;
    }

    /** The servers are down for maintenance: the alive check says so (set by a test). */
    public volatile boolean maintenance;

    /** The code on the latest image code picture, and the latest SMS code sent to a phone: what a user reads (for tests). */
    public volatile String lastImageCode;

    public String smsCode(String phone, int type) {
        return smsCodes.get(phone + "/" + type);
    }

    void logout(Account a) {
        sessions.values().removeIf(v -> v == a.id);
    }

    void setSchool(Account a, int schoolId) {
        JsonObject s = school(schoolId);
        a.schoolId = schoolId;
        if (s == null) return;
        a.schoolName = str(s, "schoolName");
        a.period = s.get("period").getAsInt();
        a.cityId = s.get("cityId").getAsInt();
        JsonObject c = city(a.cityId);
        if (c != null) {
            a.cityName = str(c, "city");
            a.cityPath = str(c, "cityPath");
        }
    }

    /** The user record as the app's model.login.UserInfo reads it. */
    JsonObject userJson(Account a, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("loginToken", token);
        o.addProperty("idNum", a.idNum);
        o.addProperty("idNumStr", a.idNum);
        o.addProperty("name", a.name);
        o.addProperty("nickName", a.nickName != null ? a.nickName : a.name);
        o.addProperty("userType", a.userType);
        o.addProperty("grade", a.grade);
        o.addProperty("classId", a.classId);
        o.addProperty("schoolId", a.schoolId);
        o.addProperty("schoolName", a.schoolName);
        o.addProperty("period", a.period);
        o.addProperty("city", a.cityName);
        o.addProperty("cityName", a.cityName);
        o.addProperty("cityPath", a.cityPath);
        o.addProperty("tel", a.tel);
        o.addProperty("stuStatus", a.stuStatus);
        o.addProperty("headIcon", a.headIcon);
        o.addProperty("personId", a.personId);
        o.addProperty("registerFrom", a.registerFrom);
        o.addProperty("existFlag", 0);
        o.addProperty("newVersionUser", a.moved);
        return o;
    }

    // ---------------------------------------------------------------- DES as the app's stand-in does it

    /** Reverses com.phoenix.baselib.util.DES.encryptDES: DES/ECB/PKCS5Padding, the key's bytes, Base64. */
    static String decryptDES(String data, String key) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- places and schools

    JsonArray array(String name) {
        return content.getAsJsonArray(name);
    }

    JsonObject city(int cityId) {
        for (JsonElement e : array("cities")) {
            if (e.getAsJsonObject().get("areaId").getAsInt() == cityId) return e.getAsJsonObject();
        }
        return null;
    }

    /** The city of a code that the app's CityRepository sends (025, 0512, 0500). */
    JsonObject cityByCode(String code) {
        for (JsonElement e : array("cities")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject school(int id) {
        for (JsonElement e : array("schools")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- books

    List<JsonObject> books() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array("books")) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject book(int id) {
        for (JsonObject b : books()) {
            if (b.get("id").getAsInt() == id) return b;
        }
        return null;
    }

    JsonObject unit(int unitId) {
        for (JsonObject b : books()) {
            for (JsonElement u : b.getAsJsonArray("units")) {
                if (u.getAsJsonObject().get("unitId").getAsInt() == unitId) return u.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject bookOfUnit(int unitId) {
        for (JsonObject b : books()) {
            for (JsonElement u : b.getAsJsonArray("units")) {
                if (u.getAsJsonObject().get("unitId").getAsInt() == unitId) return b;
            }
        }
        return null;
    }

    static List<JsonObject> items(JsonObject unit, String kind) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = unit == null ? null : unit.getAsJsonArray(kind);
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    /** An item of any kind in a unit, by id (dictation lists name word ids). */
    static JsonObject item(JsonObject unit, String kind, int id) {
        for (JsonObject o : items(unit, kind)) {
            if (o.get("id").getAsInt() == id) return o;
        }
        return null;
    }

    // ---------------------------------------------------------------- results and wrong words

    static final class Result {
        int exerciseId;
        int userId, bookId, unitId, moduleId;
        /** Chinese: the exercise type (1 char, 2 word select, 3 word know, 4 dictation); English: exerciseType. */
        int type, optionType;
        int score;
        long time;
        /** Per item: id, right, userAnswer, score. */
        JsonArray detail;
    }

    synchronized Result addResult(int userId, int bookId, int unitId, int moduleId, int type, int optionType,
                                  int score, JsonArray detail) {
        Result r = new Result();
        r.exerciseId = nextExercise++;
        r.userId = userId;
        r.bookId = bookId;
        r.unitId = unitId;
        r.moduleId = moduleId;
        r.type = type;
        r.optionType = optionType;
        r.score = score;
        r.time = System.currentTimeMillis();
        r.detail = detail;
        results.computeIfAbsent(userId, k -> new ArrayList<>()).add(r);
        return r;
    }

    synchronized List<Result> results(int userId) {
        return new ArrayList<>(results.getOrDefault(userId, new ArrayList<>()));
    }

    /** The newest result of a user for one exercise, or null. */
    Result latest(int userId, int bookId, int unitId, int moduleId, int type) {
        Result last = null;
        for (Result r : results(userId)) {
            if (r.bookId == bookId && r.unitId == unitId && r.type == type && (moduleId < 0 || r.moduleId == moduleId)) {
                last = r;
            }
        }
        return last;
    }

    synchronized Result result(int userId, int exerciseId) {
        for (Result r : results(userId)) {
            if (r.exerciseId == exerciseId) return r;
        }
        return null;
    }

    static final class Wrong {
        /** The wrong-word book's type, as WrongWordApi's callers pass it. */
        int bookId, unitId, type, itemId;
        /** 1 English, 2 Chinese. */
        int subject;
        String userAnswer;
        long time;
    }

    synchronized void addWrong(int userId, int subject, int bookId, int unitId, int type, int itemId, String userAnswer) {
        Wrong w = new Wrong();
        w.subject = subject;
        w.bookId = bookId;
        w.unitId = unitId;
        w.type = type;
        w.itemId = itemId;
        w.userAnswer = userAnswer;
        w.time = System.currentTimeMillis();
        wrongWords.computeIfAbsent(userId, k -> new LinkedHashMap<>())
                .put(subject + "/" + bookId + "/" + type + "/" + itemId, w);
    }

    synchronized List<Wrong> wrongs(int userId, int subject, int bookId, int type) {
        List<Wrong> out = new ArrayList<>();
        for (Wrong w : wrongWords.getOrDefault(userId, new LinkedHashMap<>()).values()) {
            if (w.subject == subject && w.bookId == bookId && w.type == type) out.add(w);
        }
        return out;
    }

    synchronized int removeWrong(int userId, int bookId, int type, int itemId) {
        Map<String, Wrong> m = wrongWords.getOrDefault(userId, new LinkedHashMap<>());
        int before = m.size();
        m.values().removeIf(w -> w.bookId == bookId && w.type == type && w.itemId == itemId);
        return before - m.size();
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String name, int def) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }
}
