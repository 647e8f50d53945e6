// Stands in for the app's backend (its servers cannot be had here): part of the stub server on 127.0.0.1.
package com.evmevex.ustudy.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import static com.evmevex.ustudy.server.StubServer.fail;
import static com.evmevex.ustudy.server.StubServer.ok;
import static com.evmevex.ustudy.server.StubServer.relogin;
import static com.evmevex.ustudy.server.Store.str;

/**
 * Stands in for the app's backend: the English paths (EnglishApi). A unit's words, text and
 * dialogue are its modules 1, 2 and 3 (moduleId = unitId * 10 + that number).
 */
final class EnglishRoutes {
    /** Exercise types as EnglishApi submits them: 1 words, 2 text, 3 dialogue, 4 spelling. */
    static final int WORD = 1, SECTION = 2, DIALOG = 3, SPELL = 4;
    static final String[] KIND = {null, "words", "sections", "dialogs", "words"};
    static final String[] MODULE = {null, "Words", "Text", "Dialogue", "Spelling"};

    static void register(StubServer s) {
        Store st = s.store;

        // PracticeUnitInfo
        s.get("{city}/exercise/getUnits/{bookId}", r -> {
            if (r.user() == null) return relogin();
            JsonObject b = st.book(r.intVar("bookId"));
            if (b == null) return fail(40004, "课本不存在");
            JsonArray units = new JsonArray();
            for (JsonElement ue : b.getAsJsonArray("units")) {
                JsonObject u = ue.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("unitId", u.get("unitId"));
                o.add("unitName", u.get("unitName"));
                o.add("unitTitle", u.get("title"));
                o.addProperty("resourceUrl", r.url(str(b, "picture")));
                o.addProperty("hasParagraph", !Store.items(u, "sections").isEmpty());
                o.addProperty("hasDialog", !Store.items(u, "dialogs").isEmpty());
                units.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("bookId", b.get("id"));
            d.add("bookName", b.get("name"));
            d.add("units", units);
            return ok(d);
        });

        for (int t = WORD; t <= SPELL; t++) {
            final int type = t;
            s.get("{city}/exercise/getUnitDetail/{bookId}/{unitId}/" + type, r -> {
                if (r.user() == null) return relogin();
                int bookId = r.intVar("bookId"), unitId = r.intVar("unitId");
                JsonObject u = st.unit(unitId);
                if (u == null || st.bookOfUnit(unitId).get("id").getAsInt() != bookId) return fail(40004, "单元不存在");
                int module = type == SPELL ? WORD : type;
                JsonArray details = new JsonArray();
                int seq = 0;
                for (JsonObject it : Store.items(u, KIND[type])) {
                    JsonObject o = new JsonObject();
                    o.add("id", it.get("id"));
                    o.addProperty("moduleId", moduleId(unitId, module));
                    o.addProperty("type", type);
                    o.add("text", it.get("text"));
                    o.add("mean", it.get("mean"));
                    o.addProperty("voiceUrl", r.audio(str(it, "audio")));
                    o.addProperty("pictureUrl", r.url("static/img/word.png"));
                    o.add("soundMark", it.get("soundMark"));
                    if (type == WORD) {
                        o.add("phoneticSymbol", it.get("soundMark"));
                        o.add("characteristic", it.get("characteristic"));
                    }
                    if (type == DIALOG) {
                        o.add("role", it.get("role"));
                        o.addProperty("sequence", seq);
                    }
                    seq++;
                    details.add(o);
                }
                JsonObject d = new JsonObject();
                d.addProperty("bookId", bookId);
                d.addProperty("unitId", unitId);
                d.add("detailModels", details);
                if (type != SPELL) {
                    JsonArray modules = new JsonArray();
                    modules.add(module(bookId, unitId, module));
                    d.add("moduleModels", modules);
                }
                return ok(d);
            });
        }

        // EnWalkmanInfo: type 1 words, 2 texts, 5 cartoons (a unit's cartoon)
        s.get("{city}/books/{bookId}/content/{type}", r -> {
            if (r.user() == null) return relogin();
            JsonObject b = st.book(r.intVar("bookId"));
            if (b == null) return fail(40004, "课本不存在");
            int type = r.intVar("type");
            int bookId = b.get("id").getAsInt();
            int module = type == 1 ? WORD : type == 2 ? SECTION : 0;
            JsonArray units = new JsonArray(), modules = new JsonArray(), contents = new JsonArray();
            for (JsonElement ue : b.getAsJsonArray("units")) {
                JsonObject u = ue.getAsJsonObject();
                int unitId = u.get("unitId").getAsInt();
                JsonObject uo = new JsonObject();
                uo.addProperty("bookId", bookId);
                uo.addProperty("unitId", unitId);
                uo.add("title", u.get("title"));
                uo.add("unitName", u.get("unitName"));
                uo.addProperty("status", 1);
                units.add(uo);
                if (module == 0 && type != 5) continue;
                if (module != 0) modules.add(module(bookId, unitId, module));
                boolean first = true;
                for (JsonObject it : ChineseRoutes.walkmanItems(u, type == 5 ? "cartoon" : KIND[module])) {
                    JsonObject c = new JsonObject();
                    c.add("id", it.get("id"));
                    c.addProperty("bookId", bookId);
                    c.addProperty("unitId", unitId);
                    c.addProperty("moduleId", moduleId(unitId, module));
                    c.addProperty("moduleName", MODULE[module]);
                    c.add("unitTitle", u.get("title"));
                    c.add("unitName", u.get("unitName"));
                    c.add("text", it.get("text"));
                    c.add("meaning", it.get("mean"));
                    c.addProperty("type", type);
                    if (type == 5) ChineseRoutes.cartoon(r, c, it);
                    else c.addProperty("voiceUrl", r.audio(str(it, "audio")));
                    c.addProperty("isFirst", first ? 1 : 0);
                    first = false;
                    contents.add(c);
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("bookId", bookId);
            d.add("bookName", b.get("name"));
            d.addProperty("bookCoverPicUrl", r.url(str(b, "picture")));
            d.add("units", units);
            d.add("modules", modules);
            d.add("contents", contents);
            return ok(d);
        });

        // submitResult: query exerciseType, optionType; body ResultModel {score, contentJson, ...}
        s.post("{city}/exercise/updateResult/{bookId}/{unitId}/{moduleId}", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            int bookId = r.intVar("bookId"), unitId = r.intVar("unitId");
            int type = r.intParam("exerciseType", 0), option = r.intParam("optionType", 0);
            JsonObject u = st.unit(unitId);
            if (u == null || type < WORD || type > SPELL || r.json == null) return fail(40001, "参数错误");
            int moduleId = Integer.parseInt(r.var("moduleId"));
            if (moduleId == 0) moduleId = moduleId(unitId, type == SPELL ? WORD : type);
            JsonArray items = new JsonArray();
            String content = r.param("contentJson");
            if (content != null && !content.isEmpty()) {
                JsonElement e = JsonParser.parseString(content);
                if (e.isJsonArray()) items = e.getAsJsonArray();
            }
            JsonArray detail = new JsonArray();
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject();
                JsonObject d = new JsonObject();
                int id = it.has("wordId") && it.get("wordId").getAsInt() != 0 ? it.get("wordId").getAsInt() : it.get("id").getAsInt();
                d.addProperty("id", id);
                double score = it.has("score") ? it.get("score").getAsDouble() : 0;
                boolean right = type == SPELL ? it.has("isRight") && it.get("isRight").getAsBoolean() : score >= 60;
                d.addProperty("score", Math.max(0, Math.round(score)));
                d.addProperty("right", right);
                if (it.has("scores")) d.add("scores", it.get("scores"));
                if (it.has("userAnswer")) d.add("userAnswer", it.get("userAnswer"));
                detail.add(d);
                // wrong-word book: 1 spelling, 2 words read or recited
                boolean scored = type == SPELL || (type == WORD && option != 1 && it.has("score"));
                if (scored && !right) {
                    st.addWrong(a.id, 1, bookId, unitId, type == SPELL ? 1 : 2, id,
                            it.has("userAnswer") ? it.get("userAnswer").getAsString() : null);
                }
            }
            st.addResult(a.id, bookId, unitId, moduleId, type, option, r.intParam("score", 0), detail);
            return ok(null);
        });

        // StudyUnitInfo: per unit, the exercises the user can have done, with the latest score
        s.get("{city}/score/getUserResult/{bookId}", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            JsonObject b = st.book(r.intVar("bookId"));
            if (b == null) return fail(40004, "课本不存在");
            int bookId = b.get("id").getAsInt();
            JsonArray units = new JsonArray();
            for (JsonElement ue : b.getAsJsonArray("units")) {
                JsonObject u = ue.getAsJsonObject();
                int unitId = u.get("unitId").getAsInt();
                JsonArray exercises = new JsonArray();
                boolean any = false;
                for (Object[] ex : EXERCISES) {
                    int type = (Integer) ex[0], option = (Integer) ex[1];
                    if (Store.items(u, KIND[type]).isEmpty()) continue;
                    int moduleId = moduleId(unitId, type == SPELL ? WORD : type);
                    Store.Result mine = latest(st, a.id, bookId, unitId, type, option);
                    any |= mine != null;
                    JsonObject o = new JsonObject();
                    o.addProperty("exerciseId", mine != null ? mine.exerciseId : 0);
                    o.addProperty("exerciseName", (String) ex[2]);
                    o.addProperty("hasDone", mine != null ? 1 : 0);
                    o.addProperty("score", mine != null ? mine.score : 0);
                    o.addProperty("average", String.valueOf(average(st, a, bookId, unitId, type, option)));
                    o.addProperty("moduleId", moduleId);
                    o.addProperty("moduleName", MODULE[type == SPELL ? WORD : type]);
                    o.addProperty("exerciseType", type);
                    o.addProperty("optionType", option);
                    exercises.add(o);
                }
                JsonObject uo = new JsonObject();
                uo.addProperty("id", unitId);
                uo.add("name", u.get("unitName"));
                uo.add("unitTitle", u.get("title"));
                uo.addProperty("hasExercise", any);
                uo.add("exercises", exercises);
                units.add(uo);
            }
            JsonObject d = new JsonObject();
            d.add("units", units);
            return ok(d);
        });

        // StudySituationDetailBean: one handed-in exercise, item by item
        s.get("{city}/score/getUserDetailed/{exerciseId}", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            Store.Result res = st.result(a.id, r.intVar("exerciseId"));
            if (res == null) return fail(40005, "还没有练习记录");
            JsonObject u = st.unit(res.unitId);
            Map<Integer, JsonObject> given = given(res);
            JsonArray all = new JsonArray(), done = new JsonArray();
            int module = res.type == SPELL ? WORD : res.type;
            for (JsonObject it : Store.items(u, KIND[res.type])) {
                JsonObject g = given.get(it.get("id").getAsInt());
                JsonObject o = new JsonObject();
                o.add("id", it.get("id"));
                o.addProperty("type", res.type);
                o.addProperty("moduleId", moduleId(res.unitId, module));
                o.add("text", it.get("text"));
                o.add("mean", it.get("mean"));
                o.add("role", it.get("role"));
                o.addProperty("voiceUrl", r.audio(str(it, "audio")));
                o.addProperty("pictureUrl", r.url("static/img/word.png"));
                o.add("phoneticSymbol", it.get("soundMark"));
                o.add("characteristic", it.get("characteristic"));
                o.addProperty("score", g != null && g.has("score") ? g.get("score").getAsInt() : 0);
                if (g != null && g.has("scores")) o.add("scores", g.get("scores"));
                boolean right = g != null && g.has("right") && g.get("right").getAsBoolean();
                o.addProperty("right", right);
                if (g != null && g.has("userAnswer")) o.add("userAnswer", g.get("userAnswer"));
                all.add(o);
                if (g != null) done.add(o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("exerciseId", res.exerciseId);
            d.addProperty("score", res.score);
            d.add("detailModels", done);
            d.add("allModels", all);
            return ok(d);
        });
    }

    /** The exercises of a unit as the study screens name them: type, option, name. */
    private static final Object[][] EXERCISES = {
            {WORD, 2, "读单词"}, {WORD, 3, "背单词"}, {SPELL, 3, "听写"},
            {SECTION, 2, "读课文"}, {SECTION, 3, "背课文"}, {DIALOG, 2, "读对话"}, {DIALOG, 3, "背对话"},
    };

    static String exerciseName(int type, int option) {
        for (Object[] ex : EXERCISES) if ((Integer) ex[0] == type && (Integer) ex[1] == option) return (String) ex[2];
        return option == 1 ? new String[]{null, "听单词", "听课文", "听对话", "听写"}[type] : MODULE[type];
    }

    private static Store.Result latest(Store st, int userId, int bookId, int unitId, int type, int option) {
        Store.Result last = null;
        for (Store.Result res : st.results(userId)) {
            if (res.bookId == bookId && res.unitId == unitId && res.type == type && res.optionType == option) last = res;
        }
        return last;
    }

    /** The class average of the latest scores of the user's classmates (and the user). */
    private static int average(Store st, Store.Account a, int bookId, int unitId, int type, int option) {
        int sum = 0, n = 0;
        for (Store.Account other : st.accounts.values()) {
            if (other.userType != 1 || !other.grade.equals(a.grade) || !other.classId.equals(a.classId)) continue;
            Store.Result res = latest(st, other.id, bookId, unitId, type, option);
            if (res != null) {
                sum += res.score;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    static int moduleId(int unitId, int module) {
        return unitId * 10 + module;
    }

    static JsonObject module(int bookId, int unitId, int module) {
        JsonObject m = new JsonObject();
        m.addProperty("bookId", bookId);
        m.addProperty("unitId", unitId);
        m.addProperty("moduleId", moduleId(unitId, module));
        m.addProperty("moduleName", MODULE[module]);
        return m;
    }

    /** A word, sentence or dialogue line of a unit by id. */
    static JsonObject item(JsonObject u, int id) {
        for (String kind : new String[]{"words", "sections", "dialogs"}) {
            JsonObject it = Store.item(u, kind, id);
            if (it != null) return it;
        }
        return null;
    }

    /** The scores a user handed in for items, by item id, from one result. */
    static Map<Integer, JsonObject> given(Store.Result res) {
        Map<Integer, JsonObject> m = new HashMap<>();
        if (res != null) for (JsonElement e : res.detail) m.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        return m;
    }
}
