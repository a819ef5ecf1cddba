/*
 * Part of the stand-in for the app's own server: the calls of the character dictionary, strokes and the classics with comments that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static hwserver.Tables.where;

class Dictionary {
    private final StubServer server;
    private final Tables t;

    Dictionary(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        server.on("calligraphyModelService/findModelsByFontCategoryIdAndTypeIdAndKeyword2", this::models);
        server.on("calligraphyStrokeService/find", this::strokes);
        server.on("bizBibleService/findWithNameByNeedTopShow", p -> Tables.array(t.find("BizBible",
                where("stateId", p.getOrDefault("stateId", "2"), "needTopShow", "1"))).toString());
        server.on("bizBibleCommentService/findWithNameByBibleId", this::comments);
        server.on("bizBibleCommentService/set", this::setComment);
    }

    /** The models of a font category, type and character; onlyOfArticle keeps those of the article category. */
    private String models(Map<String, String> p) {
        Map<String, String> filter = where("categoryId", p.getOrDefault("categoryId", ""),
                "typeId", p.getOrDefault("typeId", ""), "keyword", p.getOrDefault("keyword", ""));
        if ("true".equals(p.get("onlyOfArticle"))) {
            filter.put("articleCategoryId", p.getOrDefault("articleCategoryId", ""));
        }
        return Tables.array(t.find("CalligraphyModel", filter)).toString();
    }

    /** tree=true: the top strokes, each with its child strokes under "children"; otherwise all strokes as a flat list. */
    private String strokes(Map<String, String> p) {
        if (!"true".equals(p.get("tree"))) {
            return Tables.array(t.find("CalligraphyStroke", where())).toString();
        }
        List<JsonObject> tops = t.find("CalligraphyStroke", where("parentId", "0"));
        for (JsonObject top : tops) {
            JsonArray children = Tables.array(t.find("CalligraphyStroke", where("parentId", Tables.text(top, "id"))));
            top.add("children", children);
        }
        return Tables.array(tops).toString();
    }

    /** The comment with its writer's fields (userName, userLevelId, userIcon, userLastModified). */
    private JsonObject withWriter(JsonObject comment) {
        comment.addProperty("userId", Tables.number(comment, "commentUserId"));
        return t.withNames("BizBibleComment", comment);
    }

    private String comments(Map<String, String> p) {
        List<JsonObject> rows = t.find("BizBibleComment", t.columns("BizBibleComment", p));
        rows.forEach(this::withWriter);
        return Tables.array(rows).toString();
    }

    private String setComment(Map<String, String> p) {
        Map<String, String> values = StubServer.values(p);
        values.put("commentTime", Tables.now());
        return withWriter(t.set("BizBibleComment", values)).toString();
    }
}
