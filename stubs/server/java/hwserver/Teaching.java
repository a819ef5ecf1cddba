/*
 * Part of the stand-in for the app's own server: the calls of the teaching tools: attendance, homework, comments and rewards that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static hwserver.Tables.caller;
import static hwserver.Tables.callerId;
import static hwserver.Tables.id;
import static hwserver.Tables.where;

class Teaching {
    /** Signing in opens this many minutes before a lesson begins and closes when it ends. */
    private static final int SIGNIN_OPEN_MINUTES = 30;

    private final StubServer server;
    private final Tables t;

    Teaching(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        server.on("trainClassSigninService/set", this::signin);
        server.on("trainClassSigninService/findAllWithNameByStudentUserId", this::signinsOfStudent);
        server.on("trainClassSigninService/findAllWithNameByLessonId", this::signinsOfLesson);
        // Lessons with homework that the user, a student of their class, has not handed in yet.
        server.on("trainClassLessonService/findNeedWorkByUserId", p -> lessons(l -> Tables.number(l, "workFlag") == 1
                && join(caller(p), l) != null
                && t.find("TrainClassWork", where("userId", caller(p), "lessonId", Tables.text(l, "id"))).isEmpty()));
        // Lessons of the teacher's classes that have homework.
        server.on("trainClassLessonService/findNeedWorkByTeacherId", p -> lessons(l -> Tables.number(l, "workFlag") == 1
                && teaches(p.get("teacherId"), l)));
        // Lessons of one of the teacher's classes that have no homework yet.
        server.on("trainClassLessonService/findNeedAssignWorkByTeacherIdAndClassId", p -> lessons(l -> Tables.number(l, "workFlag") != 1
                && Tables.text(l, "classId").equals(p.get("classId")) && teaches(p.get("teacherId"), l)));
        server.on("trainClassLessonService/assignWork", this::assignWork);
        server.on("trainClassWorkService/set", this::setWork);
        server.on("trainClassCommentService/set", this::setComment);
        server.on("trainRewardCardService/exchange", this::exchangeRewards);
        server.on("trainClassService/getWithNameAndStudentCountLessons", this::classWithLessons);
    }

    /** The request's fields without the headers HttpUtilTask adds and without empty values. */
    private static Map<String, String> values(Map<String, String> p) {
        Map<String, String> values = StubServer.values(p);
        values.values().removeIf(String::isEmpty);
        return values;
    }

    private static String minutes(String time, int add) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            return f.format(new java.util.Date(f.parse(time).getTime() + add * 60000L));
        } catch (ParseException e) {
            return time;
        }
    }

    /** The user's join of the lesson's class that covers the lesson (lessonId 0: the whole class), or null. */
    private JsonObject join(String userId, JsonObject lesson) {
        for (JsonObject s : t.find("TrainClassStudent", where("userId", String.valueOf(userId), "classId", Tables.text(lesson, "classId")))) {
            if (Tables.number(s, "lessonId") == 0 || Tables.number(s, "lessonId") == Tables.number(lesson, "id")) {
                return s;
            }
        }
        return null;
    }

    private boolean teaches(String teacherId, JsonObject lesson) {
        JsonObject c = t.byId("TrainClass", Tables.number(lesson, "classId"));
        return c != null && Tables.text(c, "teacherId").equals(teacherId);
    }

    /** A lesson as the lists show it: with its class's fields and the teacher's name. */
    private JsonObject withTeacher(JsonObject l) {
        JsonObject teacher = t.byId("User", Tables.number(l, "classTeacherId"));
        l.addProperty("classTeacherName", teacher == null ? "" : Tables.text(teacher, "name"));
        return l;
    }

    private String lessons(Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : t.find("TrainClassLesson", where())) {
            if (keep.test(l)) {
                list.add(withTeacher(l));
            }
        }
        list.sort(Comparator.comparingInt((JsonObject l) -> Tables.number(l, "classId")).thenComparingInt(l -> Tables.number(l, "lessonOrder")));
        return Tables.array(list).toString();
    }

    private String assignWork(Map<String, String> p) {
        JsonObject l = t.byId("TrainClassLesson", id(p, "id"));
        if (l == null) {
            return "";
        }
        return withTeacher(t.set("TrainClassLesson", new LinkedHashMap<>(where("id", Tables.text(l, "id"), "workFlag", "1",
                "workDesc", p.getOrDefault("workDesc", ""), "workTime", Tables.now())))).toString();
    }

    /**
     * Hands in (state 2) or corrects (state 3) a piece of homework. A student's second hand-in for
     * the same lesson replaces the first. Names the request leaves empty come from the tables.
     */
    private String setWork(Map<String, String> p) {
        Map<String, String> v = values(p);
        if (id(p, "id") == 0) {
            List<JsonObject> earlier = t.find("TrainClassWork", where("userId", caller(p), "lessonId", p.getOrDefault("lessonId", "")));
            v.put("id", earlier.isEmpty() ? "0" : Tables.text(earlier.get(0), "id"));
        }
        int state = id(p, "stateId");
        if (state == 2) {
            v.put("submitDate", Tables.now());
        } else if (state == 3) {
            v.put("correctDate", Tables.now());
        }
        return t.set("TrainClassWork", v).toString();
    }

    /** A new comment is dated now. */
    private String setComment(Map<String, String> p) {
        Map<String, String> v = values(p);
        if (id(p, "id") == 0) {
            v.put("commentDate", Tables.now());
        }
        return t.set("TrainClassComment", v).toString();
    }

    /** Marks the caller's unexchanged cards among ids (comma separated) exchanged; gives back the cards marked. */
    private String exchangeRewards(Map<String, String> p) {
        List<JsonObject> marked = new ArrayList<>();
        for (String id : p.getOrDefault("ids", "").split(",")) {
            if (!t.find("TrainRewardCard", where("id", id, "userId", caller(p), "exchangeState", "0")).isEmpty()) {
                marked.add(t.set("TrainRewardCard", new LinkedHashMap<>(where("id", id, "exchangeState", "1"))));
            }
        }
        return Tables.array(marked).toString();
    }

    private String classWithLessons(Map<String, String> p) {
        List<JsonObject> found = t.find("TrainClass", where("id", p.getOrDefault("classId", "0")));
        if (found.isEmpty()) {
            return "";
        }
        JsonObject c = found.get(0);
        c.addProperty("studentCount", t.find("TrainClassStudent", where("classId", Tables.text(c, "id"))).size());
        List<JsonObject> lessons = t.find("TrainClassLesson", where("classId", Tables.text(c, "id")));
        lessons.sort(Comparator.comparingInt(l -> Tables.number(l, "lessonOrder")));
        c.add("lessons", Tables.array(lessons));
        return c.toString();
    }

    /**
     * The sign-in of a student (the join row studentId, the user userId) to a lesson: the stored
     * one, or an empty one (id 0) that can be signed while the lesson is open.
     */
    private JsonObject signinRow(JsonObject lesson, JsonObject join) {
        JsonObject user = t.byId("User", Tables.number(join, "userId"));
        JsonObject row = new JsonObject();
        row.addProperty("id", 0);
        row.addProperty("lessonId", Tables.number(lesson, "id"));
        row.addProperty("lessonOrder", Tables.number(lesson, "lessonOrder"));
        row.addProperty("lessonStateName", Tables.text(lesson, "stateName"));
        row.addProperty("beginTime", Tables.text(lesson, "beginTime"));
        row.addProperty("endTime", Tables.text(lesson, "endTime"));
        row.addProperty("studentId", Tables.number(join, "id"));
        row.addProperty("studentName", user == null ? "" : Tables.text(user, "name"));
        row.addProperty("userId", Tables.number(join, "userId"));
        String now = Tables.now();
        boolean open = now.compareTo(minutes(Tables.text(lesson, "beginTime"), -SIGNIN_OPEN_MINUTES)) >= 0
                && now.compareTo(Tables.text(lesson, "endTime")) <= 0;
        row.addProperty("canSignin", open ? 1 : 0);
        List<JsonObject> stored = t.find("TrainClassSignin", where("lessonId", Tables.text(lesson, "id"), "userId", Tables.text(join, "userId")));
        if (!stored.isEmpty()) {
            for (String key : new String[]{"id", "signinTime", "stateId", "stateName"}) {
                row.add(key, stored.get(0).get(key));
            }
            row.addProperty("canSignin", 0);
        }
        return row;
    }

    private List<JsonObject> lessonsOf(String classId) {
        List<JsonObject> list = t.find("TrainClassLesson", where("classId", classId));
        list.sort(Comparator.comparingInt(l -> Tables.number(l, "lessonOrder")));
        return list;
    }

    /** The user's sign-ins to the lessons of the class that the user joined. */
    private String signinsOfStudent(Map<String, String> p) {
        JsonArray a = new JsonArray();
        for (JsonObject l : lessonsOf(p.getOrDefault("classId", "0"))) {
            JsonObject join = join(caller(p), l);
            if (join != null) {
                a.add(signinRow(l, join));
            }
        }
        return a.toString();
    }

    /** The roll of a lesson: every student of it with their sign-in. */
    private String signinsOfLesson(Map<String, String> p) {
        JsonArray a = new JsonArray();
        JsonObject lesson = t.byId("TrainClassLesson", id(p, "lessonId"));
        if (lesson != null && Tables.text(lesson, "classId").equals(p.get("classId"))) {
            List<String> users = new ArrayList<>();
            for (JsonObject s : t.find("TrainClassStudent", where("classId", Tables.text(lesson, "classId")))) {
                String userId = Tables.text(s, "userId");
                JsonObject join = users.contains(userId) ? null : join(userId, lesson);
                if (join != null) {
                    users.add(userId);
                    a.add(signinRow(lesson, join));
                }
            }
        }
        return a.toString();
    }

    /**
     * Signs a student in (from the student's screen) or records the teacher's roll call: one row per
     * lesson and user, timed when first made.
     */
    private String signin(Map<String, String> p) {
        Map<String, String> v = values(p);
        JsonObject user = t.byId("User", callerId(p));
        if (user == null || t.byId("TrainClassLesson", id(p, "lessonId")) == null) {
            return "";
        }
        List<JsonObject> stored = t.find("TrainClassSignin", where("lessonId", p.get("lessonId"), "userId", caller(p)));
        if (stored.isEmpty()) {
            v.put("id", "0");
            v.put("signinTime", Tables.now());
        } else {
            v.put("id", Tables.text(stored.get(0), "id"));
        }
        v.put("studentName", Tables.text(user, "name"));
        return t.set("TrainClassSignin", v).toString();
    }
}
