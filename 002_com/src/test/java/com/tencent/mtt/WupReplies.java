package com.tencent.mtt;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import servers.WupServer;

/**
 * A test's folder of WUP reply data (README, "Servers"), served by the WUP server stand-in on a free port; after the
 * test the server stops and -Dwup is what it was. Other files of the test may live in the folder too.
 */
public class WupReplies extends TemporaryFolder {
    private final String wup = System.getProperty("wup");
    private WupServer server;

    /** Writes the reply data of a servant's function, named "SERVANT.FUNCTION". */
    public void reply(String function, String json) throws IOException {
        Files.write(new File(getRoot(), function + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the folder; the program's WUP requests go to it from now on. */
    public void serve() throws IOException {
        System.setProperty("wup", "http://127.0.0.1:0");
        server = StartProgram.serveWup(getRoot());
    }

    @Override
    protected void after() {
        try {
            if (server != null) {
                server.stop();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (wup == null) {
                System.clearProperty("wup");
            } else {
                System.setProperty("wup", wup);
            }
            super.after();
        }
    }
}
