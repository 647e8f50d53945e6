// Stands in for the app's backend (its servers cannot be had here): part of the stub server on 127.0.0.1.
package com.evmevex.ustudy.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.evmevex.ustudy.server.StubServer.fail;
import static com.evmevex.ustudy.server.StubServer.ok;
import static com.evmevex.ustudy.server.StubServer.relogin;
import static com.evmevex.ustudy.server.Store.num;
import static com.evmevex.ustudy.server.Store.str;

/**
 * Stands in for the app's backend: the Chinese paths (ChineseApi) and the wrong-word book
 * (WrongWordApi) for both subjects.
 */
final class ChineseRoutes {
    /** Exercise types, as ChineseApi submits them and asks for their results. */
    static final int CHAR = 1, QUESTION = 2, WORD = 3, DICTATION = 4;
    static final String[] KIND = {null, "chars", "questions", "words", "dictation"};
    /** The wrong-word book's type for each exercise type (WrongWordApi callers: 3 char, 4 select, 5 word, 1 dictation). */
    static final int[] WRONG_TYPE = {0, 3, 4, 5, 1};

    static void register(StubServer s) {
        Store st = s.store;

        // CnWalkmanInfo: type 1 characters, 2 words, 3 texts, 4 videos (a unit's cartoon)
        s.get("{city}/chinese/contents/{bookId}/{type}", r -> {
            if (r.user() == null) return relogin();
            JsonObject b = st.book(r.intVar("bookId"));
            if (b == null) return fail(40004, "课本不存在");
            int type = r.intVar("type");
            JsonArray units = new JsonArray(), contents = new JsonArray();
            for (JsonElement ue : b.getAsJsonArray("units")) {
                JsonObject u = ue.getAsJsonObject();
                JsonObject uo = new JsonObject();
                uo.add("unitId", u.get("unitId"));
                uo.add("unitName", u.get("unitName"));
                uo.add("title", u.get("title"));
                uo.add("bookId", b.get("id"));
                uo.addProperty("status", 1);
                units.add(uo);
                String kind = type == 1 ? "chars" : type == 2 ? "words" : type == 3 ? "paragraph" : type == 4 ? "cartoon" : null;
                boolean first = true;
                for (JsonObject it : walkmanItems(u, kind)) {
                    JsonObject c = new JsonObject();
                    c.add("id", it.get("id"));
                    c.add("unitId", u.get("unitId"));
                    c.add("bookId", b.get("id"));
                    c.add("title", u.get("title"));
                    c.add("unitName", u.get("unitName"));
                    c.add("name", it.get("text"));
                    c.add("pinyin", it.get("pinyin"));
                    c.add("voiceName", it.get("audio"));
                    if (type == 4) cartoon(r, c, it);
                    else c.addProperty("voiceUrl", r.audio(str(it, "audio")));
                    c.addProperty("type", type);
                    c.addProperty("first", first);
                    first = false;
                    contents.add(c);
                }
            }
            JsonObject d = new JsonObject();
            d.add("bookId", b.get("id"));
            d.add("bookName", b.get("name"));
            d.addProperty("bookCoverPicUrl", r.url(str(b, "picture")));
            d.add("units", units);
            d.add("contents", contents);
            return ok(d);
        });

        // CnPracticeUnitInfo
        s.get("{city}/chinese/unit/{bookId}", r -> {
            if (r.user() == null) return relogin();
            JsonObject b = st.book(r.intVar("bookId"));
            if (b == null) return fail(40004, "课本不存在");
            JsonArray units = new JsonArray();
            for (JsonElement ue : b.getAsJsonArray("units")) {
                JsonObject u = ue.getAsJsonObject();
                JsonObject uo = new JsonObject();
                uo.add("unitId", u.get("unitId"));
                uo.add("unitName", u.get("unitName"));
                uo.add("title", u.get("title"));
                uo.addProperty("resourceUrl", r.url(str(b, "picture")));
                uo.addProperty("hasChar", !Store.items(u, "chars").isEmpty());
                uo.addProperty("hasWords", !Store.items(u, "words").isEmpty());
                uo.addProperty("hasParagraph", !Store.items(u, "paragraph").isEmpty());
                uo.addProperty("hasDictation", u.has("dictation") && u.getAsJsonArray("dictation").size() > 0);
                units.add(uo);
            }
            JsonObject d = new JsonObject();
            d.add("bookId", b.get("id"));
            d.add("bookName", b.get("name"));
            d.addProperty("bookCoverPicUrl", r.url(str(b, "picture")));
            d.add("units", units);
            return ok(d);
        });

        s.get("{city}/chinese/exercise/{unitId}/paragraph", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            JsonObject u = st.unit(r.intVar("unitId"));
            if (u == null) return fail(40004, "单元不存在");
            JsonArray list = new JsonArray();
            for (JsonObject it : Store.items(u, "paragraph")) {
                JsonObject o = new JsonObject();
                o.add("sentenceId", it.get("id"));
                o.add("text", it.get("text"));
                o.add("pinyin", it.get("pinyin"));
                // the list, read and result screens show the left-aligned copy
                o.add("textLeft", it.get("text"));
                o.add("pinyinLeft", it.get("pinyin"));
                o.addProperty("voiceUrl", r.audio(str(it, "audio")));
                list.add(o);
            }
            JsonObject unit = new JsonObject();
            unit.addProperty("picture_url", r.url(str(st.bookOfUnit(r.intVar("unitId")), "picture")));
            JsonObject d = new JsonObject();
            d.addProperty("evalType", 1);
            d.addProperty("hasDone", false);
            d.addProperty("score", 0);
            d.add("paragraph", list);
            d.add("unit", unit);
            return ok(d);
        });

        s.get("{city}/chinese/exercise/{unitId}/char", r -> practice(r, st, CHAR, "chars"));
        s.get("{city}/chinese/exercise/{unitId}/words", r -> practice(r, st, WORD, "words"));
        s.get("{city}/chinese/exercise/{unitId}/question", r -> practice(r, st, QUESTION, "questions"));
        s.get("{city}/chinese/exercise/{unitId}/dictation", r -> practice(r, st, DICTATION, "words"));

        // submitResult: form bookId, unitId, type, score, resultDetail = [{id, right, userAnswer}]
        s.post("{city}/chinese/exercise/submit", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            int bookId = r.intParam("bookId", 0), unitId = r.intParam("unitId", 0), type = r.intParam("type", 0);
            JsonObject u = st.unit(unitId);
            if (u == null || type < CHAR || type > DICTATION) return fail(40001, "参数错误");
            JsonElement detail = JsonParser.parseString(r.param("resultDetail") == null ? "[]" : r.param("resultDetail"));
            if (!detail.isJsonArray()) return fail(40001, "参数错误");
            int score = r.intParam("score", 0);
            st.addResult(a.id, bookId, unitId, 0, type, 0, score, detail.getAsJsonArray());
            for (JsonElement e : detail.getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject();
                if (d.has("right") && !d.get("right").getAsBoolean()) {
                    st.addWrong(a.id, 2, bookId, unitId, WRONG_TYPE[type], d.get("id").getAsInt(),
                            d.has("userAnswer") && !d.get("userAnswer").isJsonNull() ? d.get("userAnswer").getAsString() : null);
                }
            }
            return ok(null);
        });

        // CnStudyInfo: the book's units and, per unit, what the user has handed in
        s.post("{city}/chinese/class/exercise", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            JsonObject b = st.book(r.intParam("bookId", 0));
            if (b == null) return fail(40004, "课本不存在");
            JsonArray units = new JsonArray();
            for (JsonElement ue : b.getAsJsonArray("units")) {
                JsonObject u = ue.getAsJsonObject();
                JsonArray details = details(st, a, b, u);
                boolean any = false;
                for (JsonElement d : details) any |= d.getAsJsonObject().get("hasDone").getAsInt() == 1;
                JsonObject uo = new JsonObject();
                uo.add("unitId", u.get("unitId"));
                uo.add("unitName", u.get("unitName"));
                uo.add("title", u.get("title"));
                uo.addProperty("resourceUrl", r.url(str(b, "picture")));
                uo.addProperty("hasExercise", any);
                uo.add("exerciseDetailList", details);
                units.add(uo);
            }
            JsonObject d = new JsonObject();
            d.add("units", units);
            return ok(d);
        });

        s.get("{city}/chinese/exercise/{bookId}/unit/{unitId}", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            JsonObject b = st.book(r.intVar("bookId"));
            JsonObject u = st.unit(r.intVar("unitId"));
            if (b == null || u == null) return fail(40004, "单元不存在");
            return ok(details(st, a, b, u));
        });

        // The latest result of one exercise, item by item: CnStudyChar/Question/Word/DictationInfo
        s.post("{city}/chinese/exercise/result", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            int bookId = r.intParam("bookId", 0), unitId = r.intParam("unitId", 0), type = r.intParam("type", 0);
            JsonObject u = st.unit(unitId);
            if (u == null || type < CHAR || type > DICTATION) return fail(40001, "参数错误");
            Store.Result res = st.latest(a.id, bookId, unitId, -1, type);
            if (res == null) return fail(40005, "还没有练习记录");
            Map<Integer, JsonObject> given = new HashMap<>();
            for (JsonElement e : res.detail) given.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            JsonArray list = new JsonArray();
            int pos = 0;
            for (JsonObject it : unitItems(u, type)) {
                JsonObject g = given.get(it.get("id").getAsInt());
                JsonObject o = new JsonObject();
                o.add("id", it.get("id"));
                o.add("name", it.has("text") ? it.get("text") : it.get("answer"));
                o.addProperty("type", type);
                o.add("pinyin", it.get("pinyin"));
                o.addProperty("voiceUrl", r.audio(str(it, "audio")));
                if (type == CHAR || type == WORD) o.addProperty("pictureUrl", pictures(r, it));
                if (type == QUESTION) {
                    o.add("content", it.get("content"));
                    o.add("answer", it.get("answer"));
                    o.add("confuse", it.get("confuse"));
                    o.add("userAnswer", g != null && g.has("userAnswer") ? g.get("userAnswer") : null);
                }
                o.addProperty("right", g != null && g.has("right") && g.get("right").getAsBoolean());
                o.addProperty("positionInList", pos++);
                list.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("resultList", list);
            d.addProperty("score", res.score);
            return ok(d);
        });

        // WrongWordApi: subject 1 English, 2 Chinese; type = the exercise the word went wrong in
        s.get("{city}/wordWorng/get/{bookId}/{type}", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            int bookId = r.intVar("bookId"), type = r.intVar("type"), subject = r.intParam("subject", 2);
            JsonObject b = st.book(bookId);
            if (b == null) return fail(40004, "课本不存在");
            JsonArray units = new JsonArray();
            for (JsonElement ue : b.getAsJsonArray("units")) {
                JsonObject u = ue.getAsJsonObject();
                JsonArray words = new JsonArray();
                for (Store.Wrong w : st.wrongs(a.id, subject, bookId, type)) {
                    if (w.unitId != u.get("unitId").getAsInt()) continue;
                    JsonObject it = subject == 2 ? item(u, exerciseType(w.type), w.itemId) : Store.item(u, "words", w.itemId);
                    if (it != null) words.add(wrongWord(r, w, it));
                }
                if (words.size() == 0) continue;
                JsonObject uo = new JsonObject();
                uo.addProperty("bookId", bookId);
                uo.add("unitId", u.get("unitId"));
                uo.add("unitName", u.get("unitName"));
                uo.add("unitTitle", u.get("title"));
                uo.add("wrongWords", words);
                units.add(uo);
            }
            JsonObject d = new JsonObject();
            d.addProperty("bookId", bookId);
            d.add("unitWordWrongModels", units);
            return ok(d);
        });

        // deleteWrongWord: body = the ids of the words to take out of the book
        s.post("{city}/wordWorng/remove/{bookId}/{type}", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            JsonElement body = JsonParser.parseString(r.bodyText().isEmpty() ? "[]" : r.bodyText());
            List<Integer> ids = new ArrayList<>();
            if (body.isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray()) ids.add(e.getAsInt());
            } else if (body.isJsonPrimitive()) {
                for (String id : body.getAsString().split(",")) if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
            } else if (body.isJsonObject() && body.getAsJsonObject().has("ids")) {
                for (JsonElement e : body.getAsJsonObject().getAsJsonArray("ids")) ids.add(e.getAsInt());
            }
            int removed = 0;
            for (int id : ids) removed += st.removeWrong(a.id, r.intVar("bookId"), r.intVar("type"), id);
            return removed > 0 ? ok(removed) : fail(40006, "没有可删除的错词");
        });
    }

    /** A practice list: the unit's items with what the user handed in last time. */
    private static JsonObject practice(StubServer.Req r, Store st, int type, String listName) {
        Store.Account a = r.user();
        if (a == null) return relogin();
        int unitId = r.intVar("unitId");
        JsonObject u = st.unit(unitId);
        JsonObject b = st.bookOfUnit(unitId);
        if (u == null) return fail(40004, "单元不存在");
        Store.Result last = st.latest(a.id, b.get("id").getAsInt(), unitId, -1, type);
        JsonArray list = new JsonArray();
        for (JsonObject it : unitItems(u, type)) {
            JsonObject o = new JsonObject();
            String id = type == CHAR ? "charId" : type == QUESTION ? "questionId" : "wordsId";
            o.add(id, it.get("id"));
            o.addProperty("voiceUrl", r.audio(str(it, "audio")));
            o.add("pinyin", it.get("pinyin"));
            if (type == QUESTION) {
                o.add("voiceName", it.get("audio"));
                o.add("content", it.get("content"));
                o.add("answer", it.get("answer"));
                o.add("confuse", it.get("confuse"));
            } else {
                o.add("text", it.get("text"));
                o.addProperty("pictureUrl", pictures(r, it));
            }
            if (type == CHAR) {
                o.addProperty("charType", "会写");
                o.add("strokeNum", it.get("strokeNum"));
                o.add("charRadical", it.get("radical"));
                o.add("structure", it.get("structure"));
                o.add("charSequence", it.get("sequence"));
                o.addProperty("gifUrl", r.url("static/img/stroke.gif"));
                o.addProperty("words", str(it, "words").replace(",", "  "));
            } else if (type != QUESTION) {
                o.add("mean", it.get("mean"));
                o.add("sentence", it.get("sentence"));
                o.add("antonym", it.get("antonym"));
                o.add("synonym", it.get("synonym"));
            }
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add(listName, list);
        d.addProperty("hasDone", last != null);
        d.addProperty("evalType", 1);
        d.addProperty("score", last != null ? last.score : 0);
        return ok(d);
    }

    /** A unit's items for the walkman; "cartoon" is the unit's one cartoon, if it has one. */
    static List<JsonObject> walkmanItems(JsonObject u, String kind) {
        if (!"cartoon".equals(kind)) return Store.items(u, kind);
        List<JsonObject> out = new ArrayList<>();
        if (u.has(kind)) out.add(u.getAsJsonObject(kind));
        return out;
    }

    /** The cartoon fields the walkman's video list reads: title, cover and address. */
    static void cartoon(StubServer.Req r, JsonObject c, JsonObject cartoon) {
        c.add("cartoonTitle", cartoon.get("title"));
        c.addProperty("cartoonCoverUrl", r.url(str(cartoon, "cover")));
        c.addProperty("cartoonUrl", r.url(str(cartoon, "video")));
    }

    /** The items of one exercise type in a unit; dictation names the unit's words by id. */
    static List<JsonObject> unitItems(JsonObject u, int type) {
        if (type != DICTATION) return Store.items(u, KIND[type]);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : u.getAsJsonArray("dictation")) {
            JsonObject w = Store.item(u, "words", id.getAsInt());
            if (w != null) out.add(w);
        }
        return out;
    }

    static int exerciseType(int wrongType) {
        for (int t = CHAR; t <= DICTATION; t++) if (WRONG_TYPE[t] == wrongType) return t;
        return 0;
    }

    static JsonObject item(JsonObject u, int type, int id) {
        if (type == 0) return null;
        for (JsonObject it : unitItems(u, type)) if (it.get("id").getAsInt() == id) return it;
        return null;
    }

    /** One picture per character, as CnPracticeWordInfo.Word.getPictureArray reads it. */
    private static String pictures(StubServer.Req r, JsonObject it) {
        String text = str(it, "text");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(1, text.length()); i++) {
            if (i > 0) sb.append(',');
            sb.append(r.url("static/img/word.png"));
        }
        return sb.toString();
    }

    /** CnStudyDetailInfo.Detail per exercise type of a unit: the user's latest score and the class average. */
    private static JsonArray details(Store st, Store.Account a, JsonObject b, JsonObject u) {
        int bookId = b.get("id").getAsInt(), unitId = u.get("unitId").getAsInt();
        JsonArray out = new JsonArray();
        for (int type = CHAR; type <= DICTATION; type++) {
            if (unitItems(u, type).isEmpty()) continue;
            Store.Result mine = st.latest(a.id, bookId, unitId, -1, type);
            int sum = 0, n = 0;
            for (Store.Account other : st.accounts.values()) {
                if (other.userType != 1 || !other.grade.equals(a.grade) || !other.classId.equals(a.classId)) continue;
                Store.Result res = st.latest(other.id, bookId, unitId, -1, type);
                if (res != null) {
                    sum += res.score;
                    n++;
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("hasDone", mine != null ? 1 : 0);
            d.addProperty("exerciseId", mine != null ? mine.exerciseId : 0);
            d.addProperty("type", type);
            d.addProperty("score", mine != null ? mine.score : 0);
            d.addProperty("avg", n == 0 ? 0 : Math.round((float) sum / n));
            out.add(d);
        }
        return out;
    }

    /** One word of the wrong-word book (WordWrongDetailModels). */
    static JsonObject wrongWord(StubServer.Req r, Store.Wrong w, JsonObject it) {
        JsonObject o = new JsonObject();
        o.addProperty("id", w.itemId);
        o.addProperty("bookId", w.bookId);
        o.addProperty("wordId", String.valueOf(w.itemId));
        o.add("name", it.has("text") ? it.get("text") : it.get("answer"));
        o.add("pinyin", it.get("pinyin"));
        o.add("mean", it.get("mean"));
        o.add("content", it.get("content"));
        o.add("answer", it.get("answer"));
        o.add("confuse", it.get("confuse"));
        o.add("phoneticSymbol", it.get("soundMark"));
        o.add("characteristic", it.get("characteristic"));
        o.addProperty("voiceUrl", r.audio(str(it, "audio")));
        o.addProperty("pictureUrl", w.subject == 2 ? pictures(r, it) : r.url("static/img/word.png"));
        o.addProperty("userAnswer", w.userAnswer);
        o.addProperty("type", w.type);
        o.addProperty("unitId", w.unitId);
        return o;
    }
}
