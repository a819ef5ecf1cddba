/*
 * Part of the stand-in for the app's own server: the calls of classes and lessons that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static hwserver.Tables.caller;
import static hwserver.Tables.callerId;
import static hwserver.Tables.id;
import static hwserver.Tables.where;

class Classes {
    private final StubServer server;
    private final Tables t;

    Classes(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        server.on("trainClassService/findWithNameBySubjectId7", p -> classes(p, c ->
                id(p, "subjectId") == 0 || Tables.number(c, "typeId") == id(p, "subjectId")));
        // userFilter 2: the classes the user teaches; 1: the classes the user has joined; none: both.
        server.on("trainClassService/findWithNameByFilter", p -> classes(p, c ->
                id(p, "userFilter") != 1 && Tables.number(c, "teacherId") == callerId(p)
                || id(p, "userFilter") != 2 && !joins(caller(p), c).isEmpty()));
        // Classes open to the user: not joined yet, in the chosen region (0 = any).
        server.on("trainClassService/findWithNameByIds6", p -> classes(p, c -> joins(caller(p), c).isEmpty()
                && region(p, c, "provinceId") && region(p, c, "cityId") && region(p, c, "districtId")));
        server.on("trainClassService/findWithNameNotPay", p -> classes(p, c ->
                joins(caller(p), c).stream().anyMatch(s -> !paid(s))));
        server.on("trainClassService/getWithNameAndMyStudentedLessons", this::classWithLessons);
        server.on("trainClassLessonService/findSoonLessonsByDays", this::soonLessons);
        server.on("trainClassLessonService/getContentById2", this::content);
        server.on("trainClassLessonService/openTimGroup", this::openTimGroup);
        server.on("trainClassStudentService/set", this::join);
        server.on("trainClassStudentService/payed", this::payed);
        server.on("trainLessonMsgService/set", this::sendMsg);
        server.on("appPageService/getInfoMsg", this::msgs);
    }

    private static boolean region(Map<String, String> p, JsonObject c, String key) {
        return id(p, key) == 0 || Tables.number(c, key) == id(p, key);
    }

    /** The user's join rows of the class. */
    private List<JsonObject> joins(String userId, JsonObject c) {
        return t.find("TrainClassStudent", where("userId", String.valueOf(userId), "classId", Tables.text(c, "id")));
    }

    /** A join is paid once its state passed 1 (applied), or when there is nothing to pay. */
    private static boolean paid(JsonObject s) {
        return Tables.number(s, "stateId") >= 2 || Tables.number(s, "joinFee") <= 0;
    }

    /** The class with its student count and the asking user's join, as the class lists show it. */
    private JsonObject withCounts(JsonObject c, String userId) {
        c.addProperty("studentCount", t.find("TrainClassStudent", where("classId", Tables.text(c, "id"))).size());
        List<JsonObject> mine = joins(userId, c);
        if (!mine.isEmpty()) {
            c.addProperty("myStudentId", Tables.number(mine.get(0), "id"));
            c.addProperty("myStudentStateId", Tables.number(mine.get(0), "stateId"));
        }
        return c;
    }

    private String classes(Map<String, String> p, Predicate<JsonObject> keep) {
        JsonArray a = new JsonArray();
        for (JsonObject c : t.find("TrainClass", where())) {
            if (keep.test(c)) {
                a.add(withCounts(c, caller(p)));
            }
        }
        return a.toString();
    }

    private List<JsonObject> lessons(String classId) {
        List<JsonObject> list = t.find("TrainClassLesson", where("classId", classId));
        list.sort(Comparator.comparingInt(l -> Tables.number(l, "lessonOrder")));
        return list;
    }

    /** The class with its lessons, each with its student count and whether the user joined and paid it. */
    private String classWithLessons(Map<String, String> p) {
        List<JsonObject> found = t.find("TrainClass", where("id", p.getOrDefault("classId", "0")));
        if (found.isEmpty()) {
            return "";
        }
        JsonObject c = withCounts(found.get(0), caller(p));
        List<JsonObject> mine = joins(caller(p), c);
        List<JsonObject> all = t.find("TrainClassStudent", where("classId", Tables.text(c, "id")));
        JsonArray lessons = new JsonArray();
        for (JsonObject l : lessons(Tables.text(c, "id"))) {
            int lessonId = Tables.number(l, "id");
            Predicate<JsonObject> covers = s -> Tables.number(s, "lessonId") == 0 || Tables.number(s, "lessonId") == lessonId;
            l.addProperty("studentCount", all.stream().filter(covers).count());
            l.addProperty("myStudented", mine.stream().filter(covers).count());
            l.addProperty("myPayed", mine.stream().filter(covers).filter(Classes::paid).count());
            lessons.add(l);
        }
        c.add("lessons", lessons);
        return c.toString();
    }

    /** Lessons that begin from now to the given number of days ahead, soonest first. */
    private String soonLessons(Map<String, String> p) {
        String from = Tables.now();
        String to = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + id(p, "days") * 86400000L));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : t.find("TrainClassLesson", where())) {
            String begin = Tables.text(l, "beginTime");
            if (begin.compareTo(from) >= 0 && begin.compareTo(to) <= 0) {
                JsonObject teacher = t.byId("User", Tables.number(l, "classTeacherId"));
                l.addProperty("classTeacherName", teacher == null ? "" : Tables.text(teacher, "name"));
                l.addProperty("lessonCount", lessons(Tables.text(l, "classId")).size());
                list.add(l);
            }
        }
        list.sort(Comparator.comparing(l -> Tables.text(l, "beginTime")));
        return Tables.array(list).toString();
    }

    /** A lesson's contents of the four kinds in one object. */
    private String content(Map<String, String> p) {
        String lessonId = p.getOrDefault("lessonId", "0");
        JsonObject c = new JsonObject();
        c.addProperty("id", id(p, "lessonId"));
        c.add("textbooks", Tables.array(t.find("TrainLessonTextbook", where("lessonId", lessonId))));
        c.add("copybooks", Tables.array(t.find("TrainLessonCopybook", where("lessonId", lessonId))));
        c.add("videos", Tables.array(t.find("TrainLessonVideo", where("lessonId", lessonId))));
        c.add("datums", Tables.array(t.find("TrainLessonDatum", where("lessonId", lessonId))));
        c.addProperty("calligraphyModelFontCategoryId", 0);
        return c.toString();
    }

    /** Starts a lesson's room: the lesson is marked started with its group open; gives the count. */
    private String openTimGroup(Map<String, String> p) {
        JsonObject l = t.byId("TrainClassLesson", id(p, "id"));
        if (l == null) {
            return "0";
        }
        Map<String, String> v = new LinkedHashMap<>(where("id", Tables.text(l, "id"), "syncFlag", "2",
                "timGroupState", Tables.text(l, "timGroupId").isEmpty() ? "2" : "1"));
        t.set("TrainClassLesson", v);
        return "1";
    }

    /**
     * Joins a user to a class (lessonId 0) or to one lesson of it. The fee is the lesson's price or the
     * class's fee; a free join is recorded as paid at once (state 2), one with a fee waits for payment
     * (state 1) under a join number starting with "S", which the payment screen books against this table.
     * Joining again gives back the existing row.
     */
    private String join(Map<String, String> p) {
        if (id(p, "id") > 0) {
            Map<String, String> v = StubServer.values(p);
            return t.set("TrainClassStudent", v).toString();
        }
        JsonObject c = t.byId("TrainClass", id(p, "classId"));
        if (c == null) {
            return "";
        }
        int lessonId = id(p, "lessonId");
        for (JsonObject s : joins(caller(p), c)) {
            if (Tables.number(s, "lessonId") == lessonId) {
                return s.toString();
            }
        }
        JsonObject lesson = lessonId > 0 ? t.byId("TrainClassLesson", lessonId) : null;
        int fee = lesson != null ? Tables.number(lesson, "price") : Tables.number(c, "feeValue");
        Map<String, String> v = new LinkedHashMap<>(where("classId", Tables.text(c, "id"), "lessonId", String.valueOf(lessonId),
                "userId", caller(p), "requestCorrectCount", p.getOrDefault("requestCorrectCount", "0"),
                "stateId", fee > 0 ? "1" : "2", "stateName", fee > 0 ? "已报名" : "已缴费", "joinFee", String.valueOf(fee),
                "joinDate", Tables.now(), "canUse", "1"));
        JsonObject row = t.set("TrainClassStudent", v);
        v = new LinkedHashMap<>(where("id", Tables.text(row, "id"), "joinNo", "S" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + String.format("%04d", Tables.number(row, "id"))));
        return t.set("TrainClassStudent", v).toString();
    }

    /** Books a payment of a join (bizId): the join becomes paid; gives its id, or 0. */
    private String payed(Map<String, String> p) {
        JsonObject s = t.byId("TrainClassStudent", id(p, "bizId"));
        if (s == null || Tables.number(s, "userId") != callerId(p) || p.getOrDefault("payTransactionId", "").isEmpty()) {
            return "0";
        }
        t.set("TrainClassStudent", new LinkedHashMap<>(where("id", Tables.text(s, "id"), "stateId", "2", "stateName", "已缴费",
                "payFee", p.getOrDefault("amount", "0"), "payDate", Tables.now(), "payModeId", p.getOrDefault("payModeId", "0"),
                "payTransactionId", p.get("payTransactionId"), "payBacked", "1")));
        return Tables.text(s, "id");
    }

    /** Stores a chat message, sent now. */
    private String sendMsg(Map<String, String> p) {
        Map<String, String> v = StubServer.values(p);
        v.put("sendTime", Tables.now());
        return t.set("TrainLessonMsg", v).toString();
    }

    /** The chat of a class (lessonId 0) or of one lesson: its people and its messages in send order. */
    private String msgs(Map<String, String> p) {
        JsonObject c = t.byId("TrainClass", id(p, "classId"));
        JsonObject info = new JsonObject();
        JsonArray users = new JsonArray();
        List<JsonObject> list = new ArrayList<>();
        if (c != null) {
            List<String> ids = new ArrayList<>();
            ids.add(Tables.text(c, "teacherId"));
            t.find("TrainClassStudent", where("classId", Tables.text(c, "id"))).forEach(s -> ids.add(Tables.text(s, "userId")));
            ids.stream().distinct().forEach(u -> t.find("User", where("id", u)).forEach(users::add));
            for (JsonObject m : t.find("TrainLessonMsg", where("classId", Tables.text(c, "id")))) {
                if (id(p, "lessonId") == 0 || Tables.number(m, "lessonId") == id(p, "lessonId")) {
                    list.add(m);
                }
            }
            list.sort(Comparator.comparing(m -> Tables.text(m, "sendTime")));
        }
        info.add("users", users);
        info.add("msgs", Tables.array(list));
        return info.toString();
    }
}
