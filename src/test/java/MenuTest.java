/*
 * Checks the main menu and the screens behind it by pressing keys through Phone and reading the
 * current screen's fields by path. setUp starts a fresh game and waits for the main menu before
 * each test, and tearDown closes the game and stops Phone's server. open moves the selection right
 * n times and fires. hold keeps a direction pressed until the screen reaches a given scroll
 * offset, so the scroll tests rely on a held key scrolling on by itself.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main menu and the screens it opens, driven by the keys MicroEmulator's device delivers (Phone's key codes).
 */
public class MenuTest {

    Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone().start();
        phone.waitForScreen("MainMenuScreen", 5000);
    }

    @After
    public void tearDown() throws Exception {
        phone.close();
        phone.stopServer();
    }

    Object current() throws Exception {
        return phone.get("App.gameCanvas.currentScreen");
    }

    /** Opens main menu item n (missions, options, help, high scores, exit) with fire. */
    void open(int item, String screen) throws Exception {
        // Each right press moves one item on from the current selection, so open(3) lands on the
        // fourth item only when item 0 is selected, as it is on a fresh main menu.
        for (int i = 0; i < item; i++) {
            phone.key(Phone.RIGHT);
        }
        phone.key(Phone.FIRE);
        phone.waitForScreen(screen, 5000);
    }

    /** Holds a direction until the screen's scroll offset reaches the value. */
    void hold(int code, Object offset) throws Exception {
        // A single press with no release, so the screen keeps scrolling until the release in
        // finally.
        phone.display().keyPressed(code);
        try {
            phone.waitFor("App.gameCanvas.currentScreen.scrollOffset", offset, 10000);
        } finally {
            phone.display().keyReleased(code);
        }
    }

    @Test
    public void mainMenuMovesOpensAndQuitsOnBack() throws Exception {
        // Two rights from item 0 select item 2.
        phone.key(Phone.RIGHT).key(Phone.RIGHT);
        assertEquals(2, phone.get("App.gameCanvas.currentScreen.selected"));
        // Three lefts from item 2 go to 1, then 0, then wrap to 4, the last of the five items.
        phone.key(Phone.LEFT).key(Phone.LEFT).key(Phone.LEFT);
        assertEquals(4, phone.get("App.gameCanvas.currentScreen.selected"));
        // Two rights from item 4 wrap to 0 and then reach 1, Options, which the right soft key
        // opens like fire.
        phone.key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.SOFT_RIGHT);
        phone.waitForScreen("OptionsScreen", 5000);
        phone.key(Phone.SOFT_LEFT);
        phone.waitForScreen("MainMenuScreen", 5000);

        Object game = phone.midlet();
        // The left soft key on the main menu quits the game.
        phone.display().keyPressed(Phone.SOFT_LEFT);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the host's current MIDlet is no longer the game.
        while (phone.midlet() == game && System.currentTimeMillis() < end) {
            Phone.pause(100);
        }
        // The old game object is still readable after it has quit, and its lifecycle field must
        // hold 4.
        assertEquals(4, Phone.field(game.getClass(), "lifecycle").get(game));
        // notifyDestroyed once: the host is back at its launcher
        Object host = phone.midlet();
        // A null MIDlet is compared as a null name, so the assertion fails with a message instead
        // of throwing.
        assertEquals("org.microemu.app.launcher.Launcher", host == null ? null : host.getClass().getName());
    }

    @Test
    public void optionsAreSavedOnOkKeptOverARestartAndBackDiscardsEdits() throws Exception {
        open(1, "OptionsScreen");
        // Fire flips the first toggle. Four rights then reach the fifth item, whose fire sets
        // difficulty 1, and the right soft key saves both.
        phone.key(Phone.FIRE);
        for (int i = 0; i < 4; i++) {
            phone.key(Phone.RIGHT);
        }
        phone.key(Phone.FIRE).key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MainMenuScreen", 5000);
        assertArrayEquals(new boolean[] {true, false, false, false}, (boolean[]) phone.get("App.optionsData.toggles"));
        assertEquals(1, phone.get("App.optionsData.difficulty"));

        // The main menu still has Options selected, so fire alone reopens it.
        phone.key(Phone.FIRE);
        phone.waitForScreen("OptionsScreen", 5000);
        // One right and fire flip the second toggle, but the left soft key leaves without saving,
        // so the stored toggles stay as they were.
        phone.key(Phone.RIGHT).key(Phone.FIRE).key(Phone.SOFT_LEFT);
        phone.waitForScreen("MainMenuScreen", 5000);
        assertArrayEquals(new boolean[] {true, false, false, false}, (boolean[]) phone.get("App.optionsData.toggles"));

        // Closing and starting the same Phone restarts the game, so the values the options screen
        // shows next must have been kept from the save.
        phone.close();
        phone.start();
        phone.waitForScreen("MainMenuScreen", 5000);
        open(1, "OptionsScreen");
        assertArrayEquals(new boolean[] {true, false, false, false}, (boolean[]) phone.get("App.gameCanvas.currentScreen.toggles"));
        assertEquals(1, phone.get("App.gameCanvas.currentScreen.choiceIndex"));
    }

    @Test
    public void theSoundSettingStartsAndStopsTheMenuMusic() throws Exception {
        // MicroEmulator's Manager lists no content types; play on a phone that lists MIDI (SoundManager.TYPE_MIDI)
        Array.setBoolean(phone.get("SoundManager.supportedTypes"), 3, true);
        open(1, "OptionsScreen");
        // Two rights reach the third toggle, toggles[2], the sound option. Fire turns it on and
        // the right soft key saves.
        phone.key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.FIRE).key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MainMenuScreen", 5000);
        // 400 is MMAPI's Player.STARTED, so the menu music plays as soon as the option is saved
        // on.
        assertEquals(400, phone.call(phone.get("SWATlet.sounds.5.player"), "getState"));

        phone.key(Phone.FIRE);
        phone.waitForScreen("OptionsScreen", 5000);
        // The same keys turn the option off again, and saving then releases the player and empties
        // slot 5.
        phone.key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.FIRE).key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MainMenuScreen", 5000);
        assertNull(phone.get("SWATlet.sounds.5.player"));
    }

    @Test
    public void helpPagesOpenScrollAndReturn() throws Exception {
        // Item 2 opens the help list. The list is kept in help so that each page can be checked to
        // lead back to that same object.
        open(2, "MainMenuScreen2");
        Object help = current();
        // Of the five pages, the first four are opened, closed with the right soft key, and the
        // next one selected. The fifth, the credits, stays open for the scroll check.
        for (int i = 0; i < 5; i++) {
            phone.key(Phone.FIRE);
            phone.waitForScreen("TextPanel", 5000);
            assertSame(help, phone.get("App.gameCanvas.currentScreen.nextScreen"));
            if (i < 4) {
                phone.key(Phone.SOFT_RIGHT);
                phone.waitForScreen("MainMenuScreen2", 5000);
                phone.key(Phone.RIGHT);
            }
        }
        // the credits run longer than the view
        phone.waitFor("App.gameCanvas.currentScreen.laidOut", true, 5000);
        // Heights are read only once laidOut is true.
        int content = (Integer) phone.get("App.gameCanvas.currentScreen.contentHeight");
        int view = (Integer) phone.get("App.gameCanvas.currentScreen.viewHeight");
        assertTrue(content > view);
        // The largest offset is content minus view; for example, 900 - 300 = 600. Holding right
        // must reach it, and holding left must come back to 0.
        hold(Phone.RIGHT, content - view);
        hold(Phone.LEFT, 0);
        // Fire closes the page back to the help list, and the left soft key there returns to the
        // main menu.
        phone.key(Phone.FIRE);
        phone.waitForScreen("MainMenuScreen2", 5000);
        phone.key(Phone.SOFT_LEFT);
        phone.waitForScreen("MainMenuScreen", 5000);
    }

    @Test
    public void highScoresScrollAndOkReturns() throws Exception {
        open(3, "ScrollableListScreen");
        // Item 3 opens the high-score list, whose bottom offset is maxScroll minus viewHeight.
        int max = (Integer) phone.get("App.gameCanvas.currentScreen.maxScroll");
        int view = (Integer) phone.get("App.gameCanvas.currentScreen.viewHeight");
        hold(Phone.RIGHT, max - view);
        hold(Phone.LEFT, 0);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MainMenuScreen", 5000);
    }

    @Test(timeout = 60000)
    public void aCharacterWiderThanTheLineStillTakesALineOfItsOwn() throws Exception {
        Object font = phone.get("Constants.plainFont");
        // Wrapping "Wide" at width 1 must still give each character a line of its own, four lines
        // in all. The timeout catches a wrap that never advances when no character fits.
        assertArrayEquals(new String[] {"W", "i", "d", "e"}, (Object[]) phone.call(phone.game("SceneUtils"), "wrapText", "Wide", font, 1));
    }
}
