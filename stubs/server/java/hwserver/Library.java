/*
 * Part of the stand-in for the app's own server: the calls of the copybook library, favourites and gathered words that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static hwserver.Tables.caller;
import static hwserver.Tables.where;

class Library {
    /** The filter kinds of ArticleFilterActivity2, by filterTypeId 1..5; each names a column {tag}Id of ArticleCategory. */
    private static final String[] FILTERS = {"Age", "Author", "Type", "Work", "Book"};
    private static final int CELL = 100;

    private final StubServer server;
    private final Tables t;

    Library(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        server.on("articleService/findCategoryAndArticleByCategoryIdAndKindId", this::categoryAndArticles);
        server.on("articleService/findUserArticlesByUserId", this::userArticles);
        server.on("articleCategoryService/findByKindIdAndFilterId", this::categoriesByFilter);
        server.on("articleCategoryService/findByKindIdAndName", this::categoriesByName);
        server.on("articleCategoryService/getWithCntAndArticlesById", this::categoryWithArticles);
        server.on("articleCategoryAgeService/findWithAuthorByKindId", this::agesWithAuthors);
        for (String tag : FILTERS) {
            server.on("articleCategory" + tag + "Service/findByKindId", p -> Tables.array(filters(tag, p)).toString());
        }
        server.on("calligraphyGatherWordService/set", this::setGatherWord);
    }

    private static String column(String tag) {
        return Character.toLowerCase(tag.charAt(0)) + tag.substring(1) + "Id";
    }

    private List<JsonObject> articles(String categoryId) {
        List<JsonObject> list = t.find("Article", where("categoryId", categoryId));
        list.sort(Comparator.comparingInt(a -> Tables.number(a, "displayNo")));
        return list;
    }

    /** The child categories of a category (as articles of type 0 with their own child count), then its articles. */
    private String categoryAndArticles(Map<String, String> p) {
        String categoryId = p.getOrDefault("categoryId", "0");
        JsonArray list = new JsonArray();
        for (JsonObject c : t.find("ArticleCategory", where("parentId", categoryId, "kindId", p.getOrDefault("kindId", "")))) {
            JsonObject a = new JsonObject();
            a.addProperty("id", Tables.number(c, "id"));
            a.addProperty("typeId", 0);
            a.addProperty("title", Tables.text(c, "name"));
            a.addProperty("childCategoryCount", t.find("ArticleCategory", where("parentId", Tables.text(c, "id"))).size());
            a.add("lastModified", c.get("lastModified"));
            list.add(a);
        }
        if (!categoryId.equals("0")) {
            articles(categoryId).forEach(list::add);
        }
        return list.toString();
    }

    /** The user's favourite of an article, or null. */
    private JsonObject favourite(String userId, String articleId) {
        List<JsonObject> rows = t.find("UserArticle", where("userId", userId, "articleId", articleId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** An article with the user's mark: markCnt 1 and bizId the favourite's id when marked. */
    private JsonObject marked(JsonObject article, String userId) {
        JsonObject fav = favourite(userId, Tables.text(article, "id"));
        article.addProperty("markCnt", fav == null ? 0 : 1);
        article.addProperty("bizId", fav == null ? 0 : Tables.number(fav, "id"));
        return article;
    }

    private String userArticles(Map<String, String> p) {
        String userId = caller(p);
        JsonArray list = new JsonArray();
        for (JsonObject fav : t.find("UserArticle", where("userId", userId))) {
            for (JsonObject a : t.find("Article", where("id", Tables.text(fav, "articleId")))) {
                if (Tables.text(a, "categoryKindId").equals(p.getOrDefault("kindId", ""))) {
                    list.add(marked(a, userId));
                }
            }
        }
        return list.toString();
    }

    private String categoriesByFilter(Map<String, String> p) {
        int type = Integer.parseInt(p.getOrDefault("filterTypeId", "0"));
        if (type < 1 || type > FILTERS.length) {
            return "[]";
        }
        return Tables.array(t.find("ArticleCategory", where("kindId", p.getOrDefault("kindId", ""),
                column(FILTERS[type - 1]), p.getOrDefault("filterId", "")))).toString();
    }

    /** The categories of the kind that hold articles (no child categories) whose name contains the words, one page of them. */
    private String categoriesByName(Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : t.find("ArticleCategory", where("kindId", p.getOrDefault("kindId", "")))) {
            if (Tables.text(c, "name").contains(p.getOrDefault("name", ""))
                    && t.find("ArticleCategory", where("parentId", Tables.text(c, "id"))).isEmpty()) {
                found.add(c);
            }
        }
        int rows = Integer.parseInt(p.getOrDefault("rows", "1000"));
        int from = Math.min(found.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * rows);
        return Tables.array(found.subList(from, Math.min(found.size(), from + rows))).toString();
    }

    /** A category with the count of its training classes and its articles, marked for the user. */
    private String categoryWithArticles(Map<String, String> p) {
        String categoryId = p.getOrDefault("categoryId", "0");
        List<JsonObject> rows = t.find("ArticleCategory", where("id", categoryId));
        if (rows.isEmpty()) {
            return "";
        }
        JsonObject c = rows.get(0);
        c.addProperty("trainClassCnt", t.rows("TrainClass").stream()
                .filter(r -> Tables.text(r, "articleCategoryId").equals(categoryId)).count());
        JsonArray list = new JsonArray();
        articles(categoryId).forEach(a -> list.add(marked(a, caller(p))));
        c.add("articles", list);
        return c.toString();
    }

    /** The filter rows of one kind (Age, Author ...) that some category of the asked kind carries; by name on request. */
    private List<JsonObject> filters(String tag, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : t.find("ArticleCategory" + tag, where())) {
            if (!t.find("ArticleCategory", where("kindId", p.getOrDefault("kindId", ""), column(tag), Tables.text(f, "id"))).isEmpty()) {
                list.add(f);
            }
        }
        if ("true".equals(p.get("orderByName"))) {
            list.sort(Comparator.comparing((JsonObject f) -> Tables.text(f, "name")));
        }
        return list;
    }

    /** The ages of the kind, each with its authors of that kind under "authors". */
    private String agesWithAuthors(Map<String, String> p) {
        List<JsonObject> authors = filters("Author", p);
        JsonArray list = new JsonArray();
        for (JsonObject age : filters("Age", p)) {
            JsonArray own = new JsonArray();
            authors.stream().filter(a -> Tables.text(a, "ageId").equals(Tables.text(age, "id"))).forEach(own::add);
            age.add("authors", own);
            list.add(age);
        }
        return list.toString();
    }

    /**
     * Saves a gathered work with its cells (the JSON list "contents") and composes its picture from
     * the chosen models, cell by line and place, into the uploads; gives back the work.
     */
    private String setGatherWord(Map<String, String> p) {
        Map<String, String> values = StubServer.values(p);
        values.remove("contents");
        values.put("gatherTime", Tables.now());
        JsonObject word = t.set("CalligraphyGatherWord", values);
        String gatherId = Tables.text(word, "id");
        t.delete("CalligraphyGatherWordContent", where("gatherId", gatherId));
        List<JsonObject> cells = new ArrayList<>();
        int lines = 1;
        int columns = 1;
        for (JsonElement e : JsonParser.parseString(p.getOrDefault("contents", "[]")).getAsJsonArray()) {
            Map<String, String> cell = new LinkedHashMap<>();
            for (String key : new String[]{"gridId", "lineId", "displayNo", "keyword", "modelId", "srcImage"}) {
                cell.put(key, Tables.text(e.getAsJsonObject(), key));
            }
            cell.put("gatherId", gatherId);
            JsonObject row = t.set("CalligraphyGatherWordContent", cell);
            cells.add(row);
            lines = Math.max(lines, Tables.number(row, "lineId"));
            columns = Math.max(columns, Tables.number(row, "displayNo"));
        }
        try {
            BufferedImage picture = new BufferedImage(columns * CELL, lines * CELL, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
            for (JsonObject cell : cells) {
                String src = Tables.text(cell, "srcImage");
                File file = new File(server.uploadDir, src);
                BufferedImage model = ImageIO.read(file.isFile() ? file : new File(server.filesDir, src));
                g.drawImage(model, (Tables.number(cell, "displayNo") - 1) * CELL, (Tables.number(cell, "lineId") - 1) * CELL, CELL, CELL, null);
            }
            g.dispose();
            String icon = "/hw/gather/" + gatherId + ".png";
            File out = new File(server.uploadDir, icon);
            out.getParentFile().mkdirs();
            ImageIO.write(picture, "png", out);
            word = t.set("CalligraphyGatherWord", where("id", gatherId, "icon", icon));
        } catch (Exception e) {
            throw new IllegalStateException("cannot compose the gathered work", e);
        }
        return word.toString();
    }
}
