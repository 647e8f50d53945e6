// Stands in for the app's backend (its servers cannot be had here): part of the stub server on 127.0.0.1.
package com.evmevex.ustudy.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evmevex.ustudy.server.StubServer.fail;
import static com.evmevex.ustudy.server.StubServer.ok;
import static com.evmevex.ustudy.server.StubServer.relogin;
import static com.evmevex.ustudy.server.StubServer.reply;
import static com.evmevex.ustudy.server.Store.num;
import static com.evmevex.ustudy.server.Store.str;

/**
 * Stands in for the app's backend: the start and home paths (BookApi, BookResVersionApi,
 * UxueUserApi task count, TaskApi): app and resource versions, the user's books, banner and
 * weekly reading, teacher tasks.
 */
final class BookRoutes {

    /**
     * Each s.get call pairs a path pattern with a handler that builds the JSON reply; all handlers
     * read the one shared Store held in st.
     */
    static void register(StubServer s) {
        Store st = s.store;

        // BookApi.checkVersion: ApkResponse(code, updateFlag, appVersion)
        s.get("sso/yyxxsso/appVersion/checkVersion", r -> {
            // The stored app entry supplies the newest version number (verNumb) and the download
            // url.
            JsonObject app = st.content.getAsJsonObject("app");
            String version = r.param("version");
            // a version that is not numbers and dots cannot be compared: no update is offered
            boolean newer = version != null && version.matches("\\d+(\\.\\d+)*") && compare(version, str(app, "verNumb")) < 0;
            // The copy takes the rewritten url, so the app entry in the store keeps its own value
            // for later requests.
            JsonObject v = app.deepCopy();
            v.addProperty("url", r.url(str(app, "url")));
            JsonObject o = reply(200, "成功", null);
            o.addProperty("updateFlag", newer ? 1 : 0);
            o.add("appVersion", v);
            return o;
        });

        // BookResVersionApi.getBookResVersion: BookResVersionInfo(code, data.staticVersion)
        s.get("sso/yyxxsso/book/getResVersion", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("staticVersion", str(st.content, "bookResVersion"));
            return ok(d);
        });

        // BookApi.getAllBooks: ChangeBooksInfo(code, msg, result); the user's grade first
        s.get("{city}/books/getUserBooks", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            // The account's grade field is a comma list, so a user with "3,4" owns the books of
            // both grades.
            List<String> grades = Arrays.asList(a.grade.split(","));
            JsonArray mine = new JsonArray(), others = new JsonArray();
            for (JsonObject b : st.books()) {
                // Books of the user's grades get use_flag 2 and the rest 0; within each group the
                // order of st.books() is kept.
                boolean thisTerm = grades.contains(str(b, "grade"));
                (thisTerm ? mine : others).add(bookJson(r, b, thisTerm ? 2 : 0));
            }
            // Appending the others after the user's own books puts the user's grade first in the
            // reply.
            mine.addAll(others);
            return books(mine);
        });

        // BookApi.getBooksByGrade
        s.get("{city}/books/getBooksByGrade", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            // A missing grade parameter becomes "0", which matches only books whose grade is "0".
            String grade = String.valueOf(r.intParam("grade", 0));
            List<String> grades = Arrays.asList(a.grade.split(","));
            JsonArray out = new JsonArray();
            for (JsonObject b : st.books()) {
                // The flag depends on the requested grade, so every book in this reply gets the
                // same use_flag.
                if (str(b, "grade").equals(grade)) out.add(bookJson(r, b, grades.contains(grade) ? 2 : 0));
            }
            return books(out);
        });

        // BookApi.getBannerAndWeekly: data.banner[], data.news[] (newest first)
        s.get("{city}/app/getBannerAndWeekly", r -> {
            JsonObject d = new JsonObject();
            d.add("banner", withUrls(r, st.array("banners")));
            // Type 0 takes every weekly entry, newest first.
            List<JsonObject> news = weekly(st, 0);
            JsonArray n = new JsonArray();
            for (JsonObject w : news) n.add(withUrls(r, w));
            d.add("news", n);
            JsonObject o = ok(d);
            // This reply carries a success field on top of what ok adds.
            o.addProperty("success", true);
            return o;
        });

        // BookApi.getWeeklyList(type, page, size): WeeklyResponse(code, msg, data.list)
        s.get("{city}/app/getWeeklyList", r -> {
            int type = r.intParam("type", 0);
            // Clamping page and size to at least 1 keeps the start index from going negative.
            int page = Math.max(1, r.intParam("page", 1));
            int size = Math.max(1, r.intParam("size", 10));
            List<JsonObject> all = weekly(st, type);
            JsonArray list = new JsonArray();
            // Page 2 with size 10 takes indices 10 to 19, cut short at the list's end; a page past
            // the end gives an empty list while total still counts every entry.
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                list.add(withUrls(r, all.get(i)));
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            d.addProperty("total", all.size());
            return ok(d);
        });

        // UxueUserApi.getStudyTaskCount: RedPointEntity(code, data = open tasks)
        s.get("{city}/mission/user/mission/count", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            int open = 0;
            // Counts the user's missions that still have an exercise without a result.
            for (JsonObject m : missions(st, a)) {
                if (!done(st, a, m)) open++;
            }
            return ok(open);
        });

        // TaskApi.getRedPoint: whether an open task exists
        s.get("{city}/mission/user/mission/done", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            boolean exist = false;
            // Any single open mission makes the answer true.
            for (JsonObject m : missions(st, a)) exist |= !done(st, a, m);
            return ok(exist);
        });

        // TaskApi.getTaskList(page, pageSize): StudyTaskInfo, the English tasks of the user's classes
        s.get("{city}/mission/user/list", r -> {
            Store.Account a = r.user();
            if (a == null) return relogin();
            int page = Math.max(1, r.intParam("page", 1)), size = Math.max(1, r.intParam("pageSize", 10));
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject m : missions(st, a)) {
                // Only missions whose book has type 1 are listed; a book without a type counts as
                // 0 and is left out.
                if (num(st.book(num(m, "bookId", 0)), "type", 0) == 1) all.add(m);
            }
            JsonArray list = new JsonArray();
            // Paged the same way as the weekly list, with totalCount counting every matching
            // mission before paging.
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(missionJson(r, st, a, all.get(i)));
            JsonObject d = new JsonObject();
            d.addProperty("totalCount", all.size());
            d.add("missions", list);
            return ok(d);
        });

        // UxueUserApi.getTeacherVote: praise count of a student, from the stored results
        s.get("{city}/teacher/upvotes/{student}", r -> {
            if (r.user() == null) return relogin();
            int student;
            try {
                // The student id comes from the path; anything that is not an integer gives error
                // 40001 instead of a count.
                student = Integer.parseInt(r.var("student"));
            } catch (NumberFormatException e) {
                return fail(40001, "参数错误");
            }
            int praise = 0;
            // Each stored result of 90 or more counts once: scores 95, 90 and 89 give 2.
            for (Store.Result res : st.results(student)) if (res.score >= 90) praise++;
            return ok(praise);
        });
    }

    /**
     * Book lists go under "result" in a reply built with reply, not under data as ok replies do.
     */
    private static JsonObject books(JsonArray list) {
        JsonObject o = reply(200, "成功", null);
        o.add("result", list);
        return o;
    }

    /**
     * The book's id is sent as both id and bookId; a book with no type counts as type 1 and gets
     * hasModule 1.
     */
    static JsonObject bookJson(StubServer.Req r, JsonObject b, int useFlag) {
        JsonObject o = new JsonObject();
        o.add("id", b.get("id"));
        o.add("bookId", b.get("id"));
        o.add("name", b.get("name"));
        o.addProperty("picture_url", r.url(str(b, "picture")));
        o.addProperty("use_flag", useFlag);
        o.add("grade", b.get("grade"));
        o.add("type", b.get("type"));
        o.add("semester", b.get("semester"));
        o.add("publishing", b.get("publishing"));
        o.add("publishId", b.get("publishId"));
        o.add("versionYear", b.get("versionYear"));
        o.addProperty("hasModule", num(b, "type", 1) == 1 ? 1 : 0);
        o.addProperty("off_line", 0);
        o.addProperty("isDelete", 0);
        return o;
    }

    /**
     * Type 0 keeps every entry; any other type requires each weekly entry to have a numeric type
     * field.
     */
    private static List<JsonObject> weekly(Store st, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.array("weekly")) {
            if (type == 0 || e.getAsJsonObject().get("type").getAsInt() == type) out.add(e.getAsJsonObject());
        }
        // createTime strings are compared as text, descending, which is newest first only while
        // all of them share one fixed-width date format.
        out.sort((x, y) -> str(y, "createTime").compareTo(str(x, "createTime")));
        return out;
    }

    /**
     * Arrays are rewritten element by element; each object is copied so the stored entry keeps its
     * original link and picture.
     */
    private static JsonElement withUrls(StubServer.Req r, JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(withUrls(r, x));
            return out;
        }
        JsonObject o = e.getAsJsonObject().deepCopy();
        o.addProperty("link", r.url(str(o, "link")));
        o.addProperty("picture", r.url(str(o, "picture")));
        return o;
    }

    /** The tasks of the classes a user is in (students) or teaches (teachers). */
    static List<JsonObject> missions(Store st, Store.Account a) {
        // grade and classId are parallel comma lists paired by index: grades "3,4" with classes
        // "301,402" match a mission for grade 4 class 402, but not grade 3 class 402; entries
        // beyond the shorter list are ignored.
        String[] grades = a.grade.split(","), classes = a.classId.split(",");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.array("missions")) {
            JsonObject m = e.getAsJsonObject();
            for (int i = 0; i < Math.min(grades.length, classes.length); i++) {
                if (grades[i].equals(str(m, "grade")) && classes[i].equals(str(m, "classId"))) {
                    out.add(m);
                    // Stopping at the first matching pair keeps a mission from being added twice.
                    break;
                }
            }
        }
        return out;
    }

    /** How many of a task's exercises the user has handed in a result for. */
    static int doneCount(Store st, Store.Account a, JsonObject m) {
        int n = 0;
        for (JsonElement e : m.getAsJsonArray("exercises")) {
            // Each exercise is a [type, option] pair; option 0 accepts a result of any optionType.
            int type = e.getAsJsonArray().get(0).getAsInt(), option = e.getAsJsonArray().get(1).getAsInt();
            for (Store.Result res : st.results(a.id)) {
                if (res.bookId == num(m, "bookId", 0) && res.unitId == num(m, "unitId", 0) && res.type == type
                        && (option == 0 || res.optionType == option)) {
                    n++;
                    // Several results for one exercise still count it once, so the count never
                    // exceeds the number of exercises.
                    break;
                }
            }
        }
        return n;
    }

    static boolean done(Store st, Store.Account a, JsonObject m) {
        // A mission with no exercises counts as done, since 0 equals 0.
        return doneCount(st, a, m) == m.getAsJsonArray("exercises").size();
    }

    private static JsonObject missionJson(StubServer.Req r, Store st, Store.Account a, JsonObject m) {
        JsonObject b = st.book(num(m, "bookId", 0));
        JsonObject u = st.unit(num(m, "unitId", 0));
        JsonArray subs = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("exercises")) {
            int type = e.getAsJsonArray().get(0).getAsInt(), option = e.getAsJsonArray().get(1).getAsInt();
            Store.Result res = null;
            for (Store.Result x : st.results(a.id)) {
                // Here the option must match exactly, with no wildcard for 0, and with no break
                // the last matching result supplies the score.
                if (x.bookId == num(m, "bookId", 0) && x.unitId == num(m, "unitId", 0) && x.type == type && x.optionType == option) res = x;
            }
            JsonObject o = new JsonObject();
            o.addProperty("exerciseName", EnglishRoutes.exerciseName(type, option));
            o.addProperty("exerciseType", type);
            o.addProperty("optionType", option);
            o.addProperty("isdone", res != null ? 1 : 0);
            o.addProperty("score", res != null ? res.score : 0);
            o.add("bookId", b.get("id"));
            // Spelling exercises share the word module's id; every other type uses its own.
            o.addProperty("moduleId", EnglishRoutes.moduleId(num(m, "unitId", 0), type == EnglishRoutes.SPELL ? EnglishRoutes.WORD : type));
            o.addProperty("moduleName", EnglishRoutes.MODULE[type]);
            o.add("unitId", u.get("unitId"));
            o.add("unitName", u.get("unitName"));
            o.add("unitTitle", u.get("title"));
            o.addProperty("resourceUrl", r.url(str(b, "picture")));
            o.add("modules", new JsonArray());
            subs.add(o);
        }
        long end;
        try {
            // endTime is read in the device's default time zone; a text that does not parse gives
            // an endDate of 0.
            end = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(m, "endTime")).getTime();
        } catch (java.text.ParseException e) {
            end = 0;
        }
        JsonObject o = new JsonObject();
        o.add("missionId", m.get("id"));
        o.add("missionName", m.get("title"));
        o.addProperty("status", 1);
        o.addProperty("endDate", end);
        // Integer percent, rounded down: 2 of 3 exercises done gives 66.
        o.addProperty("finishPercent", doneCount(st, a, m) * 100 / m.getAsJsonArray("exercises").size());
        o.add("subExercise", subs);
        return o;
    }

    /**
     * Missing trailing parts count as 0, so "2" and "2.0" compare equal; the first differing part
     * decides.
     */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /**
     * A part that is not an integer counts as 0, so a stored version like "1.x" compares as "1.0".
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
