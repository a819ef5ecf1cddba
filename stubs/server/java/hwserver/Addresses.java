/*
 * Part of the stand-in for the app's own server: the calls of delivery addresses and the region tables that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import com.google.gson.JsonObject;

import java.util.Map;

import static hwserver.Tables.where;

class Addresses {
    private final StubServer server;
    private final Tables t;

    Addresses(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
        server.on("userAddressService/set", this::set);
        server.on("userAddressService/setDefaultFlag", this::setDefaultFlag);
        server.on("userService/changeAddress", this::changeAddress);
    }

    /** Saves an address; one saved as the default takes the flag from the user's other addresses. */
    private String set(Map<String, String> p) {
        Map<String, String> values = StubServer.values(p);
        synchronized (t) {
            JsonObject row = t.set("UserAddress", values);
            if (Tables.number(row, "defaultFlag") == 1) {
                onlyDefault(row);
            }
            return row.toString();
        }
    }

    /** Sets the flag of the address with the given id; gives back the address, or "" if none. */
    private String setDefaultFlag(Map<String, String> p) {
        synchronized (t) {
            if (t.find("UserAddress", where("id", p.getOrDefault("id", ""))).isEmpty()) {
                return "";
            }
            JsonObject row = t.set("UserAddress", where("id", p.get("id"), "defaultFlag", p.getOrDefault("defaultFlag", "1")));
            if (Tables.number(row, "defaultFlag") == 1) {
                onlyDefault(row);
            }
            return row.toString();
        }
    }

    private void onlyDefault(JsonObject row) {
        for (JsonObject other : t.rows("UserAddress")) {
            if (Tables.number(other, "userId") == Tables.number(row, "userId") && Tables.number(other, "id") != Tables.number(row, "id")) {
                other.addProperty("defaultFlag", 0);
            }
        }
    }

    /** Sets the user's province, city and district with their names; gives back the count changed. */
    private String changeAddress(Map<String, String> p) {
        synchronized (t) {
            if (t.find("User", where("id", p.getOrDefault("id", ""))).isEmpty()) {
                return "0";
            }
            Map<String, String> values = where("id", p.get("id"));
            for (String[] level : new String[][]{{"province", "AddressProvince"}, {"city", "AddressCity"}, {"district", "AddressDistrict"}}) {
                String id = p.getOrDefault(level[0] + "Id", "0");
                JsonObject region = t.byId(level[1], id.isEmpty() ? 0 : Integer.parseInt(id));
                values.put(level[0] + "Id", region == null ? "0" : id);
                values.put(level[0] + "Name", region == null ? "" : Tables.text(region, "name"));
            }
            t.set("User", values);
            return "1";
        }
    }
}
