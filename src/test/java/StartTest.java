/*
 * Starts the game MIDlet in a headless Phone host and follows it through the intro to the main
 * menu, once by waiting and once by skipping the intro with the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.close();
        phone.stopServer();
    }

    @Test
    public void startsThroughTheIntroToTheMainMenu() throws Exception {
        phone = new Phone();
        // initMIDlet is called directly, not through start, which would wait for state 3 and so
        // miss states 1 and 2.
        phone.common.initMIDlet(true);
        phone.waitFor("App.currentState", 1, 30000);
        phone.waitFor("App.currentState", 2, 30000);
        phone.waitForScreen("IntroScreen", 5000);
        phone.waitFor("App.currentState", 3, 60000);
        phone.waitForScreen("MainMenuScreen", 5000);
        assertEquals(5, ((Object[]) phone.get("App.gameCanvas.currentScreen.options")).length);
    }

    @Test
    public void theSkipSoftKeyLeavesTheIntroForTheMainMenu() throws Exception {
        phone = new Phone();
        phone.common.initMIDlet(true);
        phone.waitForScreen("IntroScreen", 30000);
        long skipped = System.currentTimeMillis();
        // '3' is Phone.SOFT_RIGHT; the menu must appear within 3.5 seconds of this press.
        phone.key('3');
        phone.waitForScreen("MainMenuScreen", 5000);
        assertEquals(3, phone.get("App.currentState"));
        assertTrue(System.currentTimeMillis() - skipped < 3500);
    }
}
