/*
 * Part of the stand-in for the app's own server: the calls of classes and lessons that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import static hwserver.Tables.where;

class Classes {
    private final StubServer server;
    private final Tables t;

    Classes(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
    }
}
