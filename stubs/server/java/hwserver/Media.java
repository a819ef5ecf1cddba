/*
 * Part of the stand-in for the app's own server: the calls of news, events and the file calls of the upload screens that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static hwserver.Tables.caller;
import static hwserver.Tables.callerId;
import static hwserver.Tables.id;
import static hwserver.Tables.where;

class Media {
    private final StubServer server;
    private final Tables t;

    Media(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        seedBucket();
        server.on("fileService/upload", this::upload);
        server.on("userNewsService/set", this::setNews);
        server.on("userNewsService/getWithNameByNewsId", p -> {
            List<JsonObject> rows = news(p, n -> Tables.text(n, "id").equals(p.get("newsId")));
            return rows.isEmpty() ? "" : rows.get(0).toString();
        });
        server.on("userNewsService/findWithNameAndCntByUserId", p -> Tables.array(news(p, n ->
                Tables.text(n, "userId").equals(caller(p)))).toString());
        server.on("userNewsService/findWithNameAndCntByUserCityId", p -> {
            JsonObject user = t.byId("User", callerId(p));
            String city = user == null ? "" : Tables.text(user, "cityId");
            return Tables.array(news(p, n -> !city.isEmpty() && Tables.text(n, "userCityId").equals(city))).toString();
        });
        server.on("userNewsCommentService/set", this::setComment);
        server.on("userNewsCommentService/findWithNameByUserId", this::commentsOfUser);
        server.on("activityService/getWithNameAndChildren", this::activity);
    }

    /** The request's fields without the ones HttpUtilTask adds to every call. */
    /** The storage stand-in's bucket (QCosUtil.QCosBucketName = bucket + "-" + app id). */
    private File bucketDir() {
        JsonObject cos = t.rows("QCosInfo").get(0);
        String root = System.getProperty("cos.stub.dir", new File(System.getProperty("java.io.tmpdir"), "cos-stub").getPath());
        return new File(root, Tables.text(cos, "cosBucket") + "-" + Tables.text(cos, "cosAppId"));
    }

    /** Puts the server's files into the bucket under the same keys, so that keys in the data resolve there too. */
    private void seedBucket() {
        Path from = server.filesDir.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path to = bucketDir().toPath().resolve(from.relativize(f).toString());
                if (!Files.isRegularFile(to) || Files.size(to) != Files.size(f)) {
                    Files.createDirectories(to.getParent());
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Keeps the uploaded file as /hw/{entityName}/{entityId}/{file name} (served back under
     * /hw/fileService/download/ and put into the bucket under that key), sets the named field of
     * the named row to that path and answers the path.
     */
    private String upload(Map<String, String> p) {
        String entity = p.getOrDefault("entityName", "");
        String field = p.getOrDefault("entityField", "");
        int entityId = id(p, "entityId");
        if (entity.isEmpty() || field.isEmpty() || p.get("fileData") == null || t.byId(entity, entityId) == null) {
            throw new IllegalArgumentException("no row " + entity + " " + entityId + " for the upload");
        }
        String path = "/hw/" + entity + "/" + entityId + "/" + new File(p.getOrDefault("fileDataName", "file")).getName();
        try {
            File stored = new File(server.uploadDir, path);
            Files.createDirectories(stored.getParentFile().toPath());
            Files.move(new File(p.get("fileData")).toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            File object = new File(bucketDir(), path.substring(1));
            Files.createDirectories(object.getParentFile().toPath());
            Files.copy(stored.toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        t.set(entity, where("id", String.valueOf(entityId), field, path));
        return path;
    }

    private boolean follows(int userId, int followedId) {
        return !t.find("UserFollows", where("userId", String.valueOf(userId), "followedId", String.valueOf(followedId))).isEmpty();
    }

    /** News rows, newest first, with the author's follow state for the asking user and the comment count. */
    private List<JsonObject> news(Map<String, String> p, Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : t.find("UserNews", where())) {
            if (keep.test(n)) {
                n.addProperty("userFollowed", follows(callerId(p), Tables.number(n, "userId")) ? 1 : 0);
                n.addProperty("actionCount3", t.find("UserNewsComment", where("newsId", Tables.text(n, "id"), "actionTypeId", "3")).size());
                list.add(n);
            }
        }
        list.sort(Comparator.comparing((JsonObject n) -> Tables.text(n, "createTime")).reversed());
        return list;
    }

    /** A new post gets its creation time and zero counts. */
    private String setNews(Map<String, String> p) {
        Map<String, String> values = StubServer.values(p);
        if (id(p, "id") == 0) {
            values.put("createTime", Tables.now());
            for (int i = 1; i <= 4; i++) {
                values.put("actionCount" + i, "0");
            }
        }
        return t.set("UserNews", values).toString();
    }

    /**
     * Every action on a post (view 1, like 2, comment 3, share 4) is a comment row by the user
     * (commentUserId) at the time of the call; a new one raises the post's count of its type.
     */
    private String setComment(Map<String, String> p) {
        Map<String, String> values = StubServer.values(p);
        String user = values.remove("commentUserId");
        if (user != null) {
            values.put("userId", user);
        }
        boolean added = id(p, "id") == 0;
        if (added) {
            values.put("commentTime", Tables.now());
        }
        JsonObject comment = t.set("UserNewsComment", values);
        JsonObject news = t.byId("UserNews", Tables.number(comment, "newsId"));
        if (added && news != null) {
            synchronized (t) {
                String count = "actionCount" + Tables.number(comment, "actionTypeId");
                news.addProperty(count, Tables.number(news, count) + 1);
            }
        }
        return comment.toString();
    }

    /** The user's comments (type 3), newest first, each with the name of the post's author. */
    private String commentsOfUser(Map<String, String> p) {
        List<JsonObject> list = t.find("UserNewsComment", where("userId", caller(p), "actionTypeId", "3"));
        for (JsonObject c : list) {
            JsonObject news = t.byId("UserNews", Tables.number(c, "newsId"));
            JsonObject author = news == null ? null : t.byId("User", Tables.number(news, "userId"));
            c.addProperty("newsUserName", author == null ? "" : Tables.text(author, "name"));
        }
        list.sort(Comparator.comparing((JsonObject c) -> Tables.text(c, "commentTime")).reversed());
        return Tables.array(list).toString();
    }

    /** The event with the asking user's memberships (empty until joined) and its pictures. */
    private String activity(Map<String, String> p) {
        String activityId = p.getOrDefault("activityId", "");
        List<JsonObject> rows = t.find("Activity", where("id", activityId));
        if (rows.isEmpty()) {
            return "";
        }
        JsonObject act = rows.get(0);
        act.add("members", Tables.array(t.find("ActivityMember", where("activityId", activityId, "userId", caller(p)))));
        act.add("datums", Tables.array(t.find("ActivityDatum", where("activityId", activityId))));
        return act.toString();
    }
}
