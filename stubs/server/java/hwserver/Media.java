/*
 * Part of the stand-in for the app's own server: the calls of news, events and the file calls of the upload screens that need more than the
 * generic table operations of StubServer.
 */
package hwserver;

import static hwserver.Tables.where;

class Media {
    private final StubServer server;
    private final Tables t;

    Media(StubServer server) {
        this.server = server;
        this.t = server.tables;
    }

    void register() {
    }
}
