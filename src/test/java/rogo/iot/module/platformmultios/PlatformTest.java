/*
 * Tests the platform's factories on a started board. They cover the context, the service start,
 * preferences and a DAO kept in JSON files under target/, file paths, runnable posting, logging
 * and reboot. Stored files are deleted after each test, so every test starts from an empty
 * database.
 */
package rogo.iot.module.platformmultios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rogo.iot.module.platformmultios.TestBoard.start;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import debian.platform.AgentContext;
import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPreferenceUtil;
import rogo.iot.module.platform.IoTRunnableHandler;
import rogo.iot.module.platform.dao.IDao;

class PlatformTest {
    /**
     * A record, so a copy rebuilt from JSON compares equal by its fields.
     */
    record Lamp(String name, int level) {
    }

    @AfterEach
    void removeStoredData() {
        // prefdaoplatform.json holds the preferences; lamps.json is the DAO file the DAO test
        // writes.
        new File("target/prefdaoplatform.json").delete();
        new File("target/lamps.json").delete();
    }

    @Test
    void startHandsThePlatformOverAndItsServiceStarts() {
        MultiOsIoTPlatformBase platform = start(true);
        assertTrue(platform.factoryContext() instanceof AgentContext);
        AtomicBoolean started = new AtomicBoolean();
        // started is checked right after, so the service start runs its callback before returning.
        platform.startPlatformServiceImpl(() -> started.set(true));
        assertTrue(started.get());
    }

    @Test
    void startHandsOverNullWhenTheDatabaseCannotBeRead() throws IOException {
        Files.writeString(Path.of("target/prefdaoplatform.json"), "{not json");
        // A file that fails to parse makes connectDb report false, and start then yields null.
        assertNull(start(true));
    }

    @Test
    void preferencesLastAcrossRestartsUntilReset() {
        // Written on one start and read back on a second, so the value must come from the file.
        start(true).factoryPreferenceUtil("app").putString("token", "abc");
        MultiOsIoTPlatformBase platform = start(true);
        IoTPreferenceUtil preferences = platform.factoryPreferenceUtil("app");
        assertEquals("abc", preferences.getString("token", null));
        // Another set name gives another key prefix, so the same key is not found there.
        assertEquals("none", platform.factoryPreferenceUtil("other").getString("token", "none"));

        platform.resetIoTAppData();
        // The reset clears what the existing preferences object sees and what a new start loads
        // from the file.
        assertEquals("none", preferences.getString("token", "none"));
        assertEquals("none", start(true).factoryPreferenceUtil("app").getString("token", "none"));
    }

    @Test
    void daoStoresEntitiesByIdAcrossConnections() {
        MultiOsIoTPlatformBase platform = start(true);
        // Same name and version, so both DAOs use lamps.json.
        IDao dao = platform.factoryDao(null, "lamps", 1, new Class[]{Lamp.class}, null, new HashMap<>());
        dao.connectDb(Assertions::assertTrue);
        dao.put("kitchen", new Lamp("Kitchen", 80));

        IDao reopened = platform.factoryDao(null, "lamps", 1, new Class[]{Lamp.class}, null, new HashMap<>());
        reopened.connectDb(Assertions::assertTrue);
        // reopened reads what the first DAO's put wrote to the file.
        assertEquals(new Lamp("Kitchen", 80), reopened.get(Lamp.class, "kitchen"));
        assertNull(reopened.get(Lamp.class, "hall"));
    }

    @Test
    void filesLiveUnderPathApp() {
        MultiOsIoTPlatformBase platform = start(true);
        // File names are resolved under pathApp, here target/.
        assertEquals(new File("target/a.json"), platform.factoryFile("a.json"));
        assertEquals(new File("target/"), platform.getRootDirApp());
    }

    @Test
    void runnablesRunAndARemovedDelayedOneNeverRuns() throws InterruptedException {
        IoTRunnableHandler handler = start(true).factoryRunnableHandler();
        CountDownLatch ran = new CountDownLatch(2);
        handler.post(ran::countDown);
        handler.postDelayed(ran::countDown, 100);
        AtomicBoolean removedRan = new AtomicBoolean();
        Runnable removed = () -> removedRan.set(true);
        handler.postDelayed(removed, 300);
        // Removed before its 300 ms delay runs out, so it must never run.
        handler.removeCallbacks(removed);

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Sleeps past the 300 ms mark, so a run of the removed task would already have happened.
        Thread.sleep(600);
        assertFalse(removedRan.get());
    }

    @Test
    void logCallsPrintALineEachOnceStarted() {
        start(true);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, so printed lines reach the buffer before the check.
        System.setOut(new PrintStream(printed, true));
        try {
            ILogR.D("Tag", "value", 2);
            ILogR.E("Tag", "failed", new IOException("gone"));
        } finally {
            System.setOut(stdout);
        }
        // d separates the messages with spaces after "Tag:", and e appends the exception's
        // toString.
        assertEquals("Tag: value 2\nTag: failed: java.io.IOException: gone\n", printed.toString());
    }

    @Test
    void rebootReachesTheBoard() throws IOException {
        start(false).rebootOs();
        // rebootOs leaves exactly one line in the board's reboot file, one per reboot request.
        assertEquals(1, Files.readAllLines(Path.of(System.getenv("BOARD_STATE"), "reboot")).size());
    }
}
