import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The mission menu, the download of a mission's files and the start of a mission. */
public class MissionMenuTest {
    Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.close();
        phone.stopServer();
    }

    Phone openMissions(Phone phone) throws Exception {
        this.phone = phone.start();
        phone.waitForScreen("MainMenuScreen", 10000);
        phone.key(Phone.FIRE);
        phone.waitForScreen("MissionMenuItem", 10000);
        return phone;
    }

    boolean stored(String name) throws Exception {
        return (Boolean) phone.call(phone.game("RecordStoreHelper"), "hasRecords", name);
    }

    @Test
    public void missionMenuLocksAndUnlocksBySettingsProgress() throws Exception {
        openMissions(new Phone());
        // a new player has missions 0 and 3; the locked ones are skipped
        assertEquals(0x16, phone.get("App.gameCanvas.currentScreen.disabledMask"));
        phone.key(Phone.RIGHT);
        phone.waitFor("App.gameCanvas.currentScreen.selected", 3, 5000);
        // progress up to mission 2 saved, then the game restarted
        phone.set("App.optionsData.maxLevel", 2);
        phone.call(phone.get("App.optionsData"), "saveSettings");
        phone.close();
        openMissions(phone);
        assertEquals(0x10, phone.get("App.gameCanvas.currentScreen.disabledMask"));
        phone.key(Phone.RIGHT);
        phone.waitFor("App.gameCanvas.currentScreen.selected", 1, 5000);
    }

    @Test
    public void withNoMissionUnlockedTheMenuSaysSoAndGoesBack() throws Exception {
        openMissions(new Phone("First-Mission", "1", "Missions-Displayed", "2"));
        Object[] options = (Object[]) phone.get("App.gameCanvas.currentScreen.options");
        assertEquals(phone.call(phone.game("Localization"), "getMessage", 191), options[options.length - 1]);
        phone.key(Phone.FIRE);
        assertEquals("MissionMenuItem", phone.screen());
        phone.key(Phone.SOFT_LEFT);
        phone.waitForScreen("MainMenuScreen", 5000);
    }

    @Test
    public void downloadFailsWithNoServerAndBackLeavesTheQuestion() throws Exception {
        openMissions(new Phone());
        phone.stopServer();
        phone.key(Phone.RIGHT).key(Phone.FIRE);
        phone.waitForScreen("StartScreen", 5000);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MenuItem", 10000);
        assertFalse((Boolean) phone.get("App.hudRenderer.missionReady.3"));
        assertFalse(stored("mission3.files"));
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
        phone.waitForScreen("StartScreen2", 10000);
    }

    @Test
    public void downloadedMissionIsStoredAndStarts() throws Exception {
        downloadMission3();
        assertTrue(stored("mission3.files") && stored("mission3.dcr") && stored("mission3.m3g"));
        assertTrue((Boolean) phone.get("App.hudRenderer.missionReady.3"));
        phone.key(Phone.SOFT_RIGHT);
        phone.waitFor("App.currentState", 7, 10000);
        phone.waitForScreen("UnitCommandScreen", 10000);
    }

    @Test
    public void downloadedMissionIsStillThereAfterARestart() throws Exception {
        downloadMission3();
        phone.close();
        phone.stopServer();
        openMissions(phone);
        assertTrue((Boolean) phone.get("App.hudRenderer.missionReady.3"));
        phone.key(Phone.RIGHT).key(Phone.FIRE);
        phone.waitFor("App.currentState", 7, 10000);
        phone.waitForScreen("UnitCommandScreen", 10000);
    }
}
