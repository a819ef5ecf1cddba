/*
 * Part of the stand-in for the app's own server: the calls of the character dictionary, strokes and the classics with comments that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import static hwserver.Tables.where;

class Dictionary {
    private final StubServer server;
    private final Tables t;

    Dictionary(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
    }
}
