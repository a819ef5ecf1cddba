/*
 * Part of the stand-in for the app's own server: the calls of the teaching tools: attendance, homework, comments and rewards that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import static hwserver.Tables.where;

class Teaching {
    private final StubServer server;
    private final Tables t;

    Teaching(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
    }
}
