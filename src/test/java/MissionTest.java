import static org.junit.Assert.assertEquals;

import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class MissionTest {
    static final int KEY_NEXT = '1', KEY_SKIP = '3';   // GAME_A and GAME_B on this device: the soft keys
    Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.close();
        phone.stopServer();
    }

    /** Main menu, Missions, the first mission: its briefing, then the play screen with its targets. */
    Phone startMission0() throws Exception {
        phone = new Phone().start();
        phone.waitForScreen("MainMenuScreen", 5000);
        phone.key(Phone.FIRE);
        phone.waitForScreen("MissionMenuItem", 5000);
        phone.key(Phone.FIRE);
        phone.waitFor("App.currentState", 7, 10000);
        phone.waitForScreen("UnitCommandScreen", 10000);
        return phone;
    }

    int actors() throws Exception {
        int n = 0;
        for (Object e : (Vector<?>) phone.get("App.missions.spriteList.entities")) {
            n += e.getClass().getName().equals("ActorSequence") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void missionZeroStartsFromTheMissionMenuAndItsTargetsAppear() throws Exception {
        startMission0();
        phone.key(KEY_SKIP);
        phone.waitForScreen("MenuScreen", 10000);
        long end = System.currentTimeMillis() + 10000;
        while (actors() < 3 && System.currentTimeMillis() < end) {
            Phone.pause(100);
        }
        assertEquals(3, actors());
        assertEquals(Boolean.TRUE, phone.get("App.missions.hasTargets"));
    }
}
