/*
 * Part of the stand-in for the app's own server: the calls of the shop: goods, orders and payment that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import static hwserver.Tables.where;

class Shop {
    private final StubServer server;
    private final Tables t;

    Shop(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
    }
}
