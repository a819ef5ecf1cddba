/*
 * Part of the stand-in for the app's own server: the calls of exams, the quiz, shows and contests that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static hwserver.Tables.caller;
import static hwserver.Tables.where;

class Exams {
    private final StubServer server;
    private final Tables t;

    Exams(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        server.on("examPlanService/findCanRegisterByUserId", this::canRegister);
        server.on("examResultService/findByUserId", this::resultsByUser);
        server.on("examResultService/set", this::register);
        server.on("examResultSubjectService/findWithOptionsByResultId", this::resultSubjects);
        server.on("testSubjectOptionService/findBySubjectIds", this::optionsBySubjects);
        server.on("gameCalligraphyService/getMyCalligraphyId", p -> {
            List<JsonObject> rows = t.find("GameCalligraphy", where("gameId", p.getOrDefault("gameId", ""), "userId", caller(p)));
            return rows.isEmpty() ? "" : Tables.text(rows.get(0), "id");
        });
    }

    /** Plans of the organisation that are open for booking (state 2) and not yet booked by the user, earliest first. */
    private String canRegister(Map<String, String> p) {
        List<JsonObject> plans = t.find("ExamPlan", where("orgId", p.getOrDefault("orgId", ""), "stateId", "2"));
        plans.removeIf(plan -> !t.find("ExamResult", where("planId", Tables.text(plan, "id"), "userId", caller(p))).isEmpty());
        plans.sort(Comparator.comparing(plan -> Tables.text(plan, "beginTime")));
        return Tables.array(plans).toString();
    }

    /** The user's bookings and results in the organisation whose plan is in the asked state, newest plan first. */
    private String resultsByUser(Map<String, String> p) {
        List<JsonObject> results = t.find("ExamResult", where("orgId", p.getOrDefault("orgId", ""), "userId", caller(p)));
        results.removeIf(r -> {
            JsonObject plan = t.byId("ExamPlan", Tables.number(r, "planId"));
            return plan == null || !Tables.text(plan, "stateId").equals(p.getOrDefault("planStateId", ""));
        });
        results.sort(Comparator.comparing((JsonObject r) -> Tables.text(r, "planBeginTime")).reversed());
        return Tables.array(results).toString();
    }

    /**
     * Books a plan: a new result in state 1 (booked, waiting for sign-in) with the booking time, and one more on the plan's
     * count. A full plan, or one the user booked already, gives an empty answer.
     */
    private String register(Map<String, String> p) {
        JsonObject plan = t.byId("ExamPlan", (int) Double.parseDouble(p.getOrDefault("planId", "0")));
        if (plan == null || Tables.number(plan, "registerCount") >= Tables.number(plan, "maxCount")
                || !t.find("ExamResult", where("planId", p.get("planId"), "userId", caller(p))).isEmpty()) {
            return "";
        }
        Map<String, String> values = StubServer.values(p);
        values.put("planModeId", Tables.text(plan, "modeId"));
        values.put("planModeName", Tables.text(plan, "modeName"));
        values.put("stateId", "1");
        values.put("stateName", "已预约");
        values.put("registerTime", Tables.now());
        JsonObject row = t.set("ExamResult", values);
        synchronized (t) {
            plan.addProperty("registerCount", Tables.number(plan, "registerCount") + 1);
        }
        return row.toString();
    }

    /** The result's questions in order, each with its options. */
    private String resultSubjects(Map<String, String> p) {
        List<JsonObject> subjects = t.find("ExamResultSubject", where("resultId", p.getOrDefault("resultId", "")));
        subjects.sort(Comparator.comparingInt(s -> Tables.number(s, "displayNo")));
        for (JsonObject s : subjects) {
            s.add("options", Tables.array(t.find("ExamResultOption", where("subjectId", Tables.text(s, "id")))));
        }
        return Tables.array(subjects).toString();
    }

    /** The options of the questions named in subjectIdsStr ("1|2|3"), question by question, each in display order. */
    private String optionsBySubjects(Map<String, String> p) {
        JsonArray answer = new JsonArray();
        for (String id : p.getOrDefault("subjectIdsStr", "").split("\\|")) {
            if (id.isEmpty()) {
                continue;
            }
            List<JsonObject> options = new ArrayList<>(t.find("TestSubjectOption", where("subjectId", id)));
            options.sort(Comparator.comparingInt(o -> Tables.number(o, "displayNo")));
            options.forEach(answer::add);
        }
        return answer.toString();
    }
}
