/*
 * Exercises the mission menu and the download and storing of a mission's files, using the game's
 * own RecordStoreHelper to check which record stores hold records. openMissions starts or restarts
 * a Phone and opens the mission list. Restarting the same Phone keeps its record stores, and the
 * restart tests depend on that. relay puts an HttpServer between the game and Phone's server, so a
 * reply can arrive in two writes or break off partway, and tearDown stops it when a test made one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/** The mission menu, the download of a mission's files and the start of a mission. */
public class MissionMenuTest {
    Phone phone;

    /**
     * Made only by relay and null otherwise, which tearDown checks.
     */
    HttpServer relay;

    @After
    public void tearDown() throws Exception {
        phone.close();
        phone.stopServer();
        if (relay != null) {
            // stop(0) ends at once, without waiting for open exchanges.
            relay.stop(0);
        }
    }

    Phone openMissions(Phone phone) throws Exception {
        // Keeps the started Phone in the field, which stored, relay and tearDown use. A closed
        // Phone can be passed in to restart it.
        this.phone = phone.start();
        phone.waitForScreen("MainMenuScreen", 10000);
        phone.key(Phone.FIRE);
        phone.waitForScreen("MissionMenuItem", 10000);
        return phone;
    }

    boolean stored(String name) throws Exception {
        // True when the named store exists and holds records. An empty store counts as false, as
        // the last part of the broken-download test shows.
        return (Boolean) phone.call(phone.game("RecordStoreHelper"), "hasRecords", name);
    }

    @Test
    public void missionMenuLocksAndUnlocksBySettingsProgress() throws Exception {
        openMissions(new Phone());
        // a new player has missions 0 and 3; the locked ones are skipped
        assertEquals(0x16, phone.get("App.gameCanvas.currentScreen.disabledMask"));
        // 0x16 is binary 10110, so missions 1, 2 and 4 are locked. One right from mission 0 skips
        // 1 and 2 and lands on 3.
        phone.key(Phone.RIGHT);
        phone.waitFor("App.gameCanvas.currentScreen.selected", 3, 5000);
        // progress up to mission 2 saved, then the game restarted
        phone.set("App.optionsData.maxLevel", 2);
        phone.call(phone.get("App.optionsData"), "saveSettings");
        phone.close();
        openMissions(phone);
        // 0x10 is binary 10000, leaving only mission 4 locked, so one right now goes from 0 to 1.
        assertEquals(0x10, phone.get("App.gameCanvas.currentScreen.disabledMask"));
        phone.key(Phone.RIGHT);
        phone.waitFor("App.gameCanvas.currentScreen.selected", 1, 5000);
    }

    @Test
    public void withNoMissionUnlockedTheMenuSaysSoAndGoesBack() throws Exception {
        // The list starts at mission 1 and shows two missions. None of them is open to a new
        // player, so the list ends with message 191.
        openMissions(new Phone("First-Mission", "1", "Missions-Displayed", "2"));
        Object[] options = (Object[]) phone.get("App.gameCanvas.currentScreen.options");
        assertEquals(phone.call(phone.game("Localization"), "getMessage", 191), options[options.length - 1]);
        // Fire here changes nothing, and the screen right after is still the mission menu.
        phone.key(Phone.FIRE);
        assertEquals("MissionMenuItem", phone.screen());
        phone.key(Phone.SOFT_LEFT);
        phone.waitForScreen("MainMenuScreen", 5000);
    }

    @Test
    public void downloadFailsWithNoServerAndBackLeavesTheQuestion() throws Exception {
        openMissions(new Phone());
        // With the server stopped, the download has nowhere to go.
        phone.stopServer();
        // Right and fire pick mission 3, which is not on the phone, so the game asks before
        // downloading.
        phone.key(Phone.RIGHT).key(Phone.FIRE);
        phone.waitForScreen("StartScreen", 5000);
        // The right soft key accepts the question. The failed download ends on a MenuItem screen
        // with nothing stored or marked ready.
        phone.key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MenuItem", 10000);
        assertFalse((Boolean) phone.get("App.missionStore.missionReady.3"));
        assertFalse(stored("mission3.files"));
        // OK on the failure returns to the mission list, and a second try asks the question again.
        // The left soft key on it then goes to the main menu, not the mission list.
        phone.key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MissionMenuItem", 5000);
        phone.key(Phone.FIRE);
        phone.waitForScreen("StartScreen", 5000);
        phone.key(Phone.SOFT_LEFT);
        phone.waitForScreen("MainMenuScreen", 5000);
    }

    /** Missions, mission 3 (not on the phone), OK on the question: the download panel, then its end. */
    void downloadMission3() throws Exception {
        openMissions(new Phone());
        phone.key(Phone.RIGHT).key(Phone.FIRE);
        phone.waitForScreen("StartScreen", 5000);
        phone.key(Phone.SOFT_RIGHT);
        // StartScreen2 shows once the download has ended.
        phone.waitForScreen("StartScreen2", 10000);
    }

    /**
     * The game's downloads go through a relay that passes on the stand-in server's reply in two writes, the second
     * half a second after the first `split` bytes, or not at all when `cut`.
     */
    void relay(final int split, final boolean cut) throws Exception {
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Each game request becomes one new request to Phone's server, with the game's
                // Number header passed on unchanged.
                HttpURLConnection server = (HttpURLConnection) new URL("http://127.0.0.1:" + phone.server.port() + "/").openConnection();
                server.setRequestProperty("Number", exchange.getRequestHeaders().getFirst("Number"));
                // The whole upstream body is read first, its length taken from Content-Length, so
                // the reply to the game can announce the full length however it is then split.
                byte[] body = new byte[server.getContentLength()];
                new DataInputStream(server.getInputStream()).readFully(body);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                // The first write holds bytes 0 to split - 1, and flushing sends them before the
                // pause.
                out.write(body, 0, split);
                out.flush();
                try {
                    // The half-second gap makes the game see a partial reply and wait for the
                    // rest.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // When cut, the rest is never written, so closing the exchange short of the
                // announced length breaks the download off.
                if (!cut) {
                    out.write(body, split, body.length - split);
                }
                exchange.close();
            }
        });
        relay.start();
        // Points the game's download URL at the relay. This is set after the game has started and
        // before a mission is chosen.
        phone.set("ScoreUploader.url", "http://127.0.0.1:" + relay.getAddress().getPort() + "/");
    }

    @Test
    public void downloadedMissionIsStoredAndStarts() throws Exception {
        downloadMission3();
        // A finished download leaves records in all three stores named after mission 3.
        assertTrue(stored("mission3.files") && stored("mission3.dcr") && stored("mission3.m3g"));
        assertTrue((Boolean) phone.get("App.missionStore.missionReady.3"));
        // The right soft key on StartScreen2 starts the mission at once.
        phone.key(Phone.SOFT_RIGHT);
        phone.waitFor("App.currentState", 7, 10000);
        phone.waitForScreen("UnitCommandScreen", 10000);
    }

    @Test
    public void downloadedMissionIsStillThereAfterARestart() throws Exception {
        downloadMission3();
        phone.close();
        // The server is stopped before the restart, so mission 3 can start only from what was
        // stored.
        phone.stopServer();
        openMissions(phone);
        assertTrue((Boolean) phone.get("App.missionStore.missionReady.3"));
        // Mission 3 is ready straight after the restart, and fire starts it with no question.
        phone.key(Phone.RIGHT).key(Phone.FIRE);
        phone.waitFor("App.currentState", 7, 10000);
        phone.waitForScreen("UnitCommandScreen", 10000);
    }

    @Test
    public void aNameThatArrivesInPartsIsStoredWhole() throws Exception {
        openMissions(new Phone());
        relay(11, false);                   // the first name, m3_camera.nod: 10 of its 13 bytes, then the rest
        phone.key(Phone.RIGHT).key(Phone.FIRE);
        phone.waitForScreen("StartScreen", 5000);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitForScreen("StartScreen2", 10000);
        // The name split across the two writes is stored under its full name, and the later
        // mission3.dcr store is written too.
        assertTrue(stored("m3_camera.nod") && stored("mission3.dcr"));
    }

    @Test
    public void aDownloadThatBreaksOffLeavesNoStoreBehindAndACheckedStoreIsClosedAgain() throws Exception {
        openMissions(new Phone());
        relay(44, true);                    // m3_camera.nod whole, then m3_shooter1.nod's name and 2 of its 4 bytes
        phone.key(Phone.RIGHT).key(Phone.FIRE);
        phone.waitForScreen("StartScreen", 5000);
        phone.key(Phone.SOFT_RIGHT);
        // A broken download ends on the MenuItem screen, like a failed one.
        phone.waitForScreen("MenuItem", 10000);
        // listRecordStores returns null when no store exists, hence the null check.
        Object[] stores = (Object[]) phone.call(phone.game("javax.microedition.rms.RecordStore"), "listRecordStores");
        assertFalse(stores != null && (Arrays.asList(stores).contains("m3_camera.nod") || Arrays.asList(stores).contains("m3_shooter1.nod")));

        Class<?> helper = phone.game("RecordStoreHelper");
        // open with true creates the empty store. Closing it, and checking it with hasRecords,
        // must leave it closed, since MIDP refuses to delete a store that is still open.
        phone.call(phone.call(helper, "open", "empty", true), "close");
        assertFalse(stored("empty"));
        assertTrue((Boolean) phone.call(helper, "delete", "empty"));
    }

    @Test
    public void aDownloadedMissionCanBeDeletedAfterARestart() throws Exception {
        downloadMission3();
        phone.close();
        openMissions(phone);
        // After a restart, deleteMission(3) reports success and removes the stores the download
        // made, and the mission is no longer ready.
        assertTrue((Boolean) phone.call(phone.get("App.missionStore"), "deleteMission", 3));
        assertFalse(stored("mission3.files") || stored("mission3.dcr") || stored("m3_camera.nod"));
        assertFalse((Boolean) phone.get("App.missionStore.missionReady.3"));
    }
}
