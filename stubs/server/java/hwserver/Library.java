/*
 * Part of the stand-in for the app's own server: the calls of the copybook library, favourites and gathered words that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import static hwserver.Tables.where;

class Library {
    private final StubServer server;
    private final Tables t;

    Library(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
    }
}
