/*
 * Part of the stand-in for the app's own server: the calls of delivery addresses and the region tables that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import static hwserver.Tables.where;

class Addresses {
    private final StubServer server;
    private final Tables t;

    Addresses(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
    }
}
