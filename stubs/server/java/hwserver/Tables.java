/*
 * Part of the stand-in for the app's own server (/hw/...Service/....action), which can't be had
 * here. The data are tables of rows in JSON, one file per entity under stubs/server/data, loaded at
 * start and changed in memory by the calls.
 */
package hwserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tables {
    /** The request field under which the server hands a handler the user who logged in. */
    static final String SESSION_USER = "sessionUserId";
    /** Request fields that are never columns: the headers HttpUtilTask adds, and the session's user. */
    private static final List<String> NOT_COLUMNS = List.of("token", "moduleId", "t", SESSION_USER);
    /** Id columns whose prefix names another table than its own capitalised form. */
    private static final Map<String, String> JOINS = Map.of("teacher", "User", "followed", "User",
            "student", "User", "recvUser", "User", "sendUser", "User", "class", "TrainClass",
            "lesson", "TrainClassLesson", "city", "AddressCity", "province", "AddressProvince",
            "district", "AddressDistrict");

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** The columns each table has held, so that a table emptied by the calls keeps its filters. */
    private final Map<String, Set<String>> columns = new HashMap<>();

    public Tables(File dataDir) throws IOException {
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files) {
            JsonArray rows = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonArray();
            List<JsonObject> list = new ArrayList<>();
            String table = file.getName().replace(".json", "");
            rows.forEach(row -> list.add(relativeDates(row.getAsJsonObject())));
            tables.put(table, list);
            list.forEach(row -> columns.computeIfAbsent(table, k -> new HashSet<>()).addAll(row.keySet()));
        }
    }

    public synchronized List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /**
     * Seed dates written "now+8d 19:00" (days from today, at that time) become real dates, so that
     * upcoming lessons stay upcoming whatever the day the data are loaded.
     */
    private static JsonObject relativeDates(JsonObject row) {
        for (String key : row.keySet()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("now([+-]\\d+)d (\\d\\d:\\d\\d)").matcher(text(row, key));
            if (m.matches()) {
                row.addProperty(key, java.time.LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + " " + m.group(2));
            }
        }
        return row;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    public static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A request field read as a number; 0 when it is missing or empty. */
    public static int id(Map<String, String> params, String key) {
        String s = params.getOrDefault(key, "");
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    /** The user a call stands for: the userId that the app sends, else the one who logged in; "0" for none. */
    public static String caller(Map<String, String> params) {
        String sent = params.getOrDefault("userId", "");
        return !sent.isEmpty() ? sent : params.getOrDefault(SESSION_USER, "0");
    }

    public static int callerId(Map<String, String> params) {
        return (int) Double.parseDouble(caller(params));
    }

    /** An amount of money, to the cent; 0 when empty. */
    public static java.math.BigDecimal money(String s) {
        return new java.math.BigDecimal(s.isEmpty() ? "0" : s).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    public static int number(JsonObject row, String key) {
        String s = text(row, key);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    /** The request fields that name a column of the table. */
    public synchronized Map<String, String> columns(String table, Map<String, String> params) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (!NOT_COLUMNS.contains(p.getKey()) && !p.getValue().isEmpty()
                    && columns.getOrDefault(table, Set.of()).contains(p.getKey())) {
                result.put(p.getKey(), p.getValue());
            }
        }
        return result;
    }

    /** The rows whose columns equal all the given values. */
    public synchronized List<JsonObject> find(String table, Map<String, String> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            boolean match = true;
            for (Map.Entry<String, String> f : filter.entrySet()) {
                match &= f.getValue().equals(text(row, f.getKey()));
            }
            if (match) {
                JsonObject copy = row.deepCopy();
                copy.remove("password");
                result.add(withNames(table, copy));
            }
        }
        return result;
    }

    public synchronized JsonObject byId(String table, int id) {
        for (JsonObject row : rows(table)) {
            if (number(row, "id") == id) {
                return row;
            }
        }
        return null;
    }

    /** Inserts a row with a new id, or updates the row with the given id; gives back the row. */
    public synchronized JsonObject set(String table, Map<String, String> values) {
        int id = values.containsKey("id") ? (int) Double.parseDouble(values.get("id")) : 0;
        JsonObject row = id > 0 ? byId(table, id) : null;
        if (row == null) {
            row = new JsonObject();
            int max = 0;
            for (JsonObject r : rows(table)) {
                max = Math.max(max, number(r, "id"));
            }
            rows(table).add(row);
            values.put("id", String.valueOf(max + 1));
        }
        for (Map.Entry<String, String> v : values.entrySet()) {
            row.add(v.getKey(), value(v.getValue()));
        }
        row.addProperty("lastModified", now());
        columns.computeIfAbsent(table, k -> new HashSet<>()).addAll(row.keySet());
        return withNames(table, row.deepCopy());
    }

    /** Removes the rows that match the filter; gives back how many. */
    public synchronized int delete(String table, Map<String, String> filter) {
        if (filter.isEmpty()) {
            return 0;
        }
        List<JsonObject> gone = find(table, filter);
        rows(table).removeIf(row -> gone.stream().anyMatch(g -> number(g, "id") == number(row, "id")));
        return gone.size();
    }

    private static JsonPrimitive value(String s) {
        return s.matches("-?\\d{1,9}") ? new JsonPrimitive(Integer.parseInt(s)) : new JsonPrimitive(s);
    }

    /**
     * Fills in, for each id column (userId, classId ...), the fields of the row it points to under
     * that column's prefix (userName, userIcon ...), where the row does not hold them already.
     */
    public synchronized JsonObject withNames(String table, JsonObject row) {
        for (String key : new ArrayList<>(row.keySet())) {
            if (!key.endsWith("Id") || key.length() < 3) {
                continue;
            }
            String prefix = key.substring(0, key.length() - 2);
            String target = JOINS.getOrDefault(prefix, Character.toUpperCase(prefix.charAt(0)) + prefix.substring(1));
            if (!tables.containsKey(target)) {
                target = table + Character.toUpperCase(prefix.charAt(0)) + prefix.substring(1);
            }
            JsonObject other = tables.containsKey(target) ? byId(target, number(row, key)) : null;
            if (other == null || other == row) {
                continue;
            }
            for (String field : other.keySet()) {
                String name = prefix + Character.toUpperCase(field.charAt(0)) + field.substring(1);
                if (!field.equals("id") && !field.equals("password") && !row.has(name) && other.get(field).isJsonPrimitive()) {
                    row.add(name, other.get(field));
                }
            }
        }
        return row;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** A filter of column and value pairs. */
    public static Map<String, String> where(String... pairs) {
        Map<String, String> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
