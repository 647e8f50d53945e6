package com.evmevex.ustudy.server;

import java.io.IOException;

/** The stand-in lives as long as the test JVM: a test that needs a unit not yet practised forgets what earlier tests saved for it. */
public final class Results {
    private Results() {
    }

    public static void forget(int userId, int unitId) throws IOException {
        Store store = StubServer.start().store();
        synchronized (store) {
            store.results.getOrDefault(userId, new java.util.ArrayList<>()).removeIf(r -> r.unitId == unitId);
        }
    }
}
