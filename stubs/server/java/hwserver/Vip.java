/*
 * Part of the stand-in for the app's own server: the calls of the member card and VIP membership that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import static hwserver.Tables.where;

class Vip {
    private final StubServer server;
    private final Tables t;

    Vip(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
    }
}
