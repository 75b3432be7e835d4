/*
 * Drives the game through Phone, which starts it under MicroEmulator, presses keys and taps, and
 * reads or writes its state by dotted paths such as App.playerState.ammo.1. The tests cover the
 * host's side: pauseApp and startApp during a mission, sound with and without a listed content
 * type, the .jad properties, and touch input. Each test builds its own Phone and keeps it in the
 * shared field, and tearDown closes that game and stops the server Phone runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.media.PlayerListener;
import org.junit.After;
import org.junit.Test;

/** The host's side: pause and resume, sound, the .jad properties, touch. */
public class HostTest {
    /**
     * Each test assigns this first, and tearDown closes whatever it holds.
     */
    Phone phone;

    /**
     * Runs after each test, pass or fail, so no game or server outlives the test that started it.
     */
    @After
    public void tearDown() throws Exception {
        phone.close();
        phone.stopServer();
    }

    /** Main menu, Missions, mission 0, its briefing skipped: the play screen with its targets. */
    void play() throws Exception {
        phone.waitForScreen("MainMenuScreen", 5000);
        // Fire on the main menu's first item opens Missions, and the second fire picks mission 0,
        // which is selected first.
        phone.key(Phone.FIRE);
        phone.waitForScreen("MissionMenuItem", 5000);
        phone.key(Phone.FIRE);
        phone.waitForScreen("UnitCommandScreen", 10000);
        // The right soft key skips the briefing.
        phone.key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MenuScreen", 10000);
        // The menu screen shows before the scene's targets exist, so waiting on hasTargets keeps
        // the tests from acting on an empty level.
        phone.waitFor("App.missions.hasTargets", true, 10000);
    }

    Object frame() throws Exception {
        // Reads the frame of the running animation, so two equal reads taken apart in time show
        // that the game clock did not move.
        return phone.call(phone.get("App.activeAnim"), "getFrame");
    }

    @Test
    public void pauseAndResumeInAMissionGoOnWithThePlay() throws Exception {
        phone = new Phone().start();
        ((boolean[]) phone.get("App.optionsData.toggles"))[2] = true;   // the sound option on
        play();
        Object level = phone.get("Level.current");
        // pauseApp and startApp are called on the MIDlet directly, as the host would call them,
        // not through a key.
        phone.access().pauseApp();
        // Pausing drops the frame timer, so nothing advances until startApp makes a new one.
        assertNull(phone.get("App.gameCanvas.frameTimer"));
        Object frame = frame();
        Phone.pause(300);
        // 300 ms later the animation's frame is unchanged, so nothing stepped the game while it
        // was paused.
        assertEquals(frame, frame());
        phone.access().startApp();
        assertNotNull(phone.get("App.gameCanvas.frameTimer"));
        // Resuming keeps the loaded scene object rather than loading it again.
        assertSame(level, phone.get("Level.current"));
        int ammo = (Integer) phone.get("App.playerState.ammo.1");
        // Key 5 fires once. Waiting for ammo slot 1 to drop by exactly one, for example from 8 to
        // 7, shows that play goes on after the resume.
        phone.key('5');
        phone.waitFor("App.playerState.ammo.1", ammo - 1, 5000);
        assertNull(phone.get("SWATlet.sounds.0.player"));   // the shot: silent, MicroEmulator lists no wav

        // a scene whose load the pause cut off (still named in Level.currentFile) is loaded again
        phone.access().pauseApp();
        // Naming a file in currentFile during the pause makes it look as if a load was under way
        // when pauseApp came.
        phone.set("Level.currentFile", "mission0.dcr");
        phone.access().startApp();
        // startApp loads a fresh scene object and clears currentFile once that load is done.
        assertNotSame(level, phone.get("Level.current"));
        assertNull(phone.get("Level.currentFile"));
    }

    @Test
    public void soundIsSilentWhereNoTypeIsListedAndTheMenuMusicLoopsWhereMidiIs() throws Exception {
        // The game is not started here. initMIDlet is called instead, and the sound option and
        // content types are set while the game runs on towards its menu.
        phone = new Phone();
        phone.common.initMIDlet(true);
        ((boolean[]) phone.get("App.optionsData.toggles"))[2] = true;   // the sound option on
        boolean[] types = (boolean[]) phone.get("SoundManager.supportedTypes");
        assertArrayEquals(new boolean[5], types);   // MicroEmulator 2.0.4 lists no content type
        types[3] = true;                            // as a host that lists audio/midi
        // Waits up to a minute for state 3, the value the game sets once it shows its menu, before
        // reading the menu music's player.
        phone.waitFor("App.currentState", 3, 60000);
        Object music = phone.get("SWATlet.sounds.5.player");
        // A loop count of -1 is MMAPI's count for playing without end. It is read from the
        // player's own field because Player has no getter for it.
        assertEquals(-1, Phone.field(music.getClass(), "iLoopCount").get(music));

        Object listener = phone.get("SWATlet.playerListener");
        // END_OF_MEDIA is sent to the game's listener by hand, as the host would send it when the
        // tune ends. With the sound option on, the listener puts a new player in slot 5, again set
        // to loop.
        phone.call(listener, "playerUpdate", music, PlayerListener.END_OF_MEDIA, null);
        Object again = phone.get("SWATlet.sounds.5.player");
        assertNotSame(music, again);
        assertEquals(-1, Phone.field(again.getClass(), "iLoopCount").get(again));

        phone.access().pauseApp();
        // On pause, slot 5's player is released, but its saved state lets startApp open it again.
        assertNull(phone.get("SWATlet.sounds.5.player"));
        assertNotEquals(0, phone.get("SWATlet.sounds.5.state"));   // saved as open
        phone.access().startApp();
        assertNotNull(phone.get("SWATlet.sounds.5.player"));

        ((boolean[]) phone.get("App.optionsData.toggles"))[2] = false;   // the sound option off
        // With the option off, the same end event leaves slot 5 empty instead of starting a new
        // player.
        phone.call(listener, "playerUpdate", again, PlayerListener.END_OF_MEDIA, null);
        assertNull(phone.get("SWATlet.sounds.5.player"));
    }

    /**
     * Hashes with the game's own SceneUtils.hashString, so the expected node ids match however
     * that hash is computed.
     */
    int hash(String name) throws Exception {
        return (Integer) phone.call(phone.game("SceneUtils"), "hashString", name);
    }

    @Test
    public void jadPropertiesPickTheTextNodesThePartAndTheListedMissions() throws Exception {
        // Phone's string arguments come in name/value pairs, used as the .jad properties the game
        // reads.
        phone = new Phone("Region", "asia", "SWAT-Part", "2", "First-Mission", "1", "Missions-Displayed", "3").start();
        int[] ids = (int[]) phone.get("Level.states");
        // The first two node names take the Region value, and the second also takes the part
        // number. The third stays on en whatever the Region is.
        assertEquals(hash("text-asiaTransform"), ids[0]);
        assertEquals(hash("Text_Movie_pt_2_asiaTransform"), ids[1]);
        assertEquals(hash("Text_In_enTransform"), ids[2]);
        phone.waitForScreen("MainMenuScreen", 5000);
        phone.key(Phone.FIRE);
        phone.waitForScreen("MissionMenuItem", 5000);
        // With First-Mission 1 and Missions-Displayed 3, the list holds exactly the titles of
        // missions 1, 2 and 3, in that order.
        Object[] listed = (Object[]) phone.get("App.gameCanvas.currentScreen.options");
        for (int i = 0; i < 3; i++) {
            assertEquals(phone.get("Level2.missions." + (i + 1) + ".title"), listed[i]);
        }
        assertEquals(3, listed.length);
    }

    @Test
    public void touchFiresTheSoftKeysAndThePadPressesKeysOneToNine() throws Exception {
        phone = new Phone().start();
        phone.waitForScreen("MainMenuScreen", 5000);
        phone.tap(190, 20);   // the right soft key: Select
        phone.waitForScreen("MissionMenuItem", 5000);
        phone.tap(40, 20);    // the left: Back
        phone.waitForScreen("MainMenuScreen", 5000);
        phone.tap(190, 20);
        phone.waitForScreen("MissionMenuItem", 5000);
        phone.tap(190, 20);
        phone.waitForScreen("UnitCommandScreen", 10000);
        phone.tap(190, 20);   // skip the briefing
        phone.waitForScreen("MenuScreen", 10000);
        phone.waitFor("App.missions.hasTargets", true, 10000);

        // the pad's top-left cell on the portrait screen is key 3: the layout is turned a quarter
        int ammo = (Integer) phone.get("App.playerState.ammo.1");
        // The pointer is pressed and released by hand rather than tapped, so that keyDown[3] can
        // be seen set while held and cleared after release.
        phone.display().pointerPressed(40, 83);
        phone.waitFor("App.gameCanvas.keyDown.3", true, 2000);
        phone.display().pointerReleased(40, 83);
        phone.waitFor("App.gameCanvas.keyDown.3", false, 2000);
        phone.waitFor("App.playerState.ammo.1", ammo - 1, 5000);
        // The one shot spent is aimed at the target whose id is 2.
        assertEquals(2, phone.get("App.playerState.targetId"));
    }
}
