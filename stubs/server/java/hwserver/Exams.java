/*
 * Part of the stand-in for the app's own server: the calls of exams, the quiz, shows and contests that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import static hwserver.Tables.where;

class Exams {
    private final StubServer server;
    private final Tables t;

    Exams(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
    }
}
