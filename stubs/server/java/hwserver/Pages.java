/*
 * Part of the stand-in for the app's own server: the calls that need more than one table, such as
 * the page bundles of /hw/appPageService/getInfo*.action and logging in. Each answer is built from
 * the tables and the request.
 */
package hwserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static hwserver.Tables.caller;
import static hwserver.Tables.callerId;
import static hwserver.Tables.id;
import static hwserver.Tables.where;

class Pages {
    private final StubServer server;
    private final Tables t;

    Pages(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        server.on("userService/login", this::login);
        server.on("appPageService/getInfoHome2", this::home);
        server.on("appPageService/getInfoNews", this::news);
        server.on("appPageService/getInfoShop", this::shop);
        server.on("appPageService/getInfoTrain", this::train);
        server.on("appPageService/getInfoUser", this::user);
        server.on("appPageService/getInfoTeacher", this::teacher);
        server.on("userService/findTeachersFollow", this::teachersFollow);
        server.on("userNewsService/findWithNameAndCntByContent", p -> Tables.array(news(p, row ->
                Tables.text(row, "content").contains(p.getOrDefault("content", "")))).toString());
        server.on("userNewsService/findWithNameAndCntByTeacherId", p -> Tables.array(news(p, row ->
                Tables.text(row, "userId").equals(p.get("teacherId")))).toString());
    }

    private String login(Map<String, String> p) {
        JsonObject answer = new JsonObject();
        JsonObject u = t.rows("User").stream().filter(r -> Tables.text(r, "loginName").equals(p.get("loginName")))
                .findFirst().orElse(null);
        if (u == null || !Tables.text(u, "password").equals(p.get("password"))) {
            answer.addProperty("message", u == null ? "该手机号尚未注册" : "密码错误");
            return answer.toString();
        }
        answer.addProperty("userId", Tables.number(u, "id"));
        String token = java.util.UUID.randomUUID().toString();
        t.set("Session", where("token", token, "userId", Tables.text(u, "id")));
        answer.addProperty("token", token);
        answer.addProperty("moduleId", "0");
        answer.addProperty("isTeacher", Tables.number(u, "isTeacher"));
        answer.addProperty("userName", Tables.text(u, "name"));
        answer.addProperty("nickName", Tables.text(u, "nickName"));
        answer.addProperty("userLevel", Tables.number(u, "levelId"));
        JsonObject org = t.byId("Organization", Tables.number(u, "orgId"));
        answer.addProperty("orgName", org == null ? "" : Tables.text(org, "name"));
        // The user's values under the names that LoginActivity keeps them by.
        for (String[] key : new String[][]{{"userSex", "sex"}, {"userJobNo", "jobNo"}, {"userCardId", "cardId"},
                {"userFace", "face"}, {"loginMode", "loginMode"}, {"orgId", "orgId"}, {"provinceId", "provinceId"},
                {"provinceName", "provinceName"}, {"cityId", "cityId"}, {"cityName", "cityName"},
                {"districtId", "districtId"}, {"districtName", "districtName"}}) {
            if (u.has(key[1])) {
                answer.add(key[0], u.get(key[1]));
            }
        }
        for (Map.Entry<String, com.google.gson.JsonElement> e : t.rows("QCosInfo").get(0).entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        return answer.toString();
    }

    private JsonArray headlines(int pageTypeId) {
        return Tables.array(t.find("ClientHeadline", where("typeId", String.valueOf(pageTypeId))));
    }

    private List<JsonObject> teachers(Map<String, String> p) {
        int userId = callerId(p);
        String name = p.getOrDefault("name", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : t.find("User", where("isTeacher", "1"))) {
            if (Tables.text(u, "name").contains(name)) {
                u.addProperty("userFollowed", follows(userId, Tables.number(u, "id")) ? 1 : 0);
                list.add(u);
            }
        }
        return list;
    }

    private boolean follows(int userId, int followedId) {
        return !t.find("UserFollows", where("userId", String.valueOf(userId), "followedId", String.valueOf(followedId))).isEmpty();
    }

    /** News rows, newest first, with the author's follow state for the asking user and the counts. */
    private List<JsonObject> news(Map<String, String> p, java.util.function.Predicate<JsonObject> keep) {
        int userId = callerId(p);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : t.find("UserNews", where())) {
            if (keep.test(n)) {
                n.addProperty("userFollowed", follows(userId, Tables.number(n, "userId")) ? 1 : 0);
                n.addProperty("actionCount3", t.find("UserNewsComment", where("newsId", Tables.text(n, "id"), "actionTypeId", "3")).size());
                list.add(n);
            }
        }
        list.sort(Comparator.comparing((JsonObject n) -> Tables.text(n, "createTime")).reversed());
        return list;
    }

    /** The lessons open for joining, each with its class's teacher and lesson count. */
    private JsonArray lessons() {
        JsonArray list = new JsonArray();
        for (JsonObject l : t.find("TrainClassLesson", where("stateId", "1"))) {
            JsonObject teacher = t.byId("User", Tables.number(l, "classTeacherId"));
            l.addProperty("classTeacherName", teacher == null ? "" : Tables.text(teacher, "name"));
            l.addProperty("lessonCount", t.find("TrainClassLesson", where("classId", Tables.text(l, "classId"))).size());
            list.add(l);
        }
        return list;
    }

    private String home(Map<String, String> p) {
        JsonObject info = new JsonObject();
        info.add("orgs", Tables.array(t.find("Organization", where())));
        info.add("clientHeadlines", headlines(1));
        List<JsonObject> modules = t.find("Module", where());
        modules.sort(Comparator.comparingInt(m -> Tables.number(m, "priority")));
        info.add("modules", Tables.array(modules));
        info.add("teachers", Tables.array(teachers(p)));
        info.add("lessons", lessons());
        info.add("goods", Tables.array(t.find("Goods", where("needTop", "1"))));
        return info.toString();
    }

    private String news(Map<String, String> p) {
        int tabId = id(p, "tabId");
        int userId = callerId(p);
        JsonObject info = new JsonObject();
        info.add("clientHeadlines", headlines(2));
        if (tabId == 3) {
            info.add("activities", Tables.array(t.find("Activity", where())));
        } else {
            info.add("news", Tables.array(news(p, n -> tabId != 2 || follows(userId, Tables.number(n, "userId")))));
        }
        return info.toString();
    }

    private String shop(Map<String, String> p) {
        JsonObject info = new JsonObject();
        info.add("clientHeadlines", headlines(3));
        info.add("goods", Tables.array(t.find("Goods", where("needShow", "1"))));
        return info.toString();
    }

    private String train(Map<String, String> p) {
        String userId = caller(p);
        JsonObject info = new JsonObject();
        info.addProperty("userId", callerId(p));
        info.addProperty("time", Tables.now());
        info.addProperty("myClassCount", t.find("TrainClassStudent", where("userId", userId)).size());
        info.add("clientHeadlines", headlines(4));
        info.add("lessons", lessons());
        info.add("msgs", Tables.array(t.find("TrainLessonMsg", where("needTop", "1"))));
        JsonArray subjects = new JsonArray();
        for (JsonObject s : t.find("TrainSubject", where())) {
            s.addProperty("classCount", t.find("TrainClass", where("typeId", Tables.text(s, "id"))).size());
            subjects.add(s);
        }
        info.add("subjects", subjects);
        return info.toString();
    }

    private String user(Map<String, String> p) {
        String userId = caller(p);
        List<JsonObject> users = t.find("User", where("id", userId));
        if (users.isEmpty()) {
            return "";
        }
        JsonObject u = users.get(0);
        JsonObject info = new JsonObject();
        info.addProperty("userId", Tables.number(u, "id"));
        for (String[] f : new String[][]{{"loginMode", "loginMode"}, {"userName", "name"}, {"userNickName", "nickName"},
                {"userLoginName", "loginName"}, {"userSex", "sex"}, {"userJobNo", "jobNo"}, {"userCardId", "cardId"},
                {"userFace", "face"}, {"userIcon", "icon"}, {"userLastModified", "lastModified"}, {"userLevelId", "levelId"},
                {"provinceId", "provinceId"}, {"provinceName", "provinceName"}, {"cityId", "cityId"}, {"cityName", "cityName"},
                {"districtId", "districtId"}, {"districtName", "districtName"}}) {
            if (u.has(f[1])) {
                info.add(f[0], u.get(f[1]));
            }
        }
        info.addProperty("myFollowCount", t.find("UserFollows", where("userId", userId)).size());
        info.addProperty("myFollowedCount", t.find("UserFollows", where("followedId", userId)).size());
        info.addProperty("myClassCount", t.find("TrainClassStudent", where("userId", userId)).size());
        List<JsonObject> cards = t.find("MemberCard", where("userId", userId));
        info.addProperty("myCardBalance", cards.isEmpty() ? "0" : Tables.text(cards.get(0), "balance"));
        JsonArray msgTypes = new JsonArray();
        Map<Integer, Integer> unread = new java.util.TreeMap<>();
        for (JsonObject m : t.find("UserMsg", where("recvUserId", userId, "recvFlag", "0"))) {
            unread.merge(Tables.number(m, "typeId"), 1, Integer::sum);
        }
        unread.forEach((type, cnt) -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", type);
            o.addProperty("msgCnt", cnt);
            msgTypes.add(o);
        });
        info.add("msgTypes", msgTypes);
        return info.toString();
    }

    private String teacher(Map<String, String> p) {
        String teacherId = p.getOrDefault("teacherId", "0");
        List<JsonObject> teachers = t.find("User", where("id", teacherId));
        if (teachers.isEmpty()) {
            return "";
        }
        JsonObject teacher = teachers.get(0);
        JsonObject info = new JsonObject();
        info.add("teacher", teacher);
        info.addProperty("userFollowed", follows(callerId(p), id(p, "teacherId")) ? 1 : 0);
        info.addProperty("myFollowCount", t.find("UserFollows", where("userId", teacherId)).size());
        info.addProperty("myFollowedCount", t.find("UserFollows", where("followedId", teacherId)).size());
        info.add("userNews", Tables.array(news(p, n -> Tables.text(n, "userId").equals(teacherId))));
        return info.toString();
    }

    private String teachersFollow(Map<String, String> p) {
        return Tables.array(teachers(p)).toString();
    }
}
