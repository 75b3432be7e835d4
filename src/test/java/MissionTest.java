/*
 * Plays missions through Phone and checks the game's state along the way: briefing text, ammo and
 * hits, health and lives, the time limit, the pause menu, saved progress, the final results and
 * credits. Some tests also call the actor, animation and clock code directly. startMission and
 * playMission0 bring a mission to its briefing or past it, and targets, waitForTargets and text
 * read the scene's entity list. pausedTarget stops the host's frame timer so that a test can drive
 * one actor alone. Each test sets the shared phone field, which tearDown closes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/** Playing a mission: briefing, shooting, enemy fire, time limit, pausing, losing, winning, the last mission. */
public class MissionTest {
    Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.close();
        phone.stopServer();
    }

    /** Main menu, Missions, the selected mission (after `down` presses): its briefing shows. */
    void startMission(int down) throws Exception {
        phone.waitForScreen("MainMenuScreen", 5000);
        phone.key(Phone.FIRE);
        phone.waitForScreen("MissionMenuItem", 5000);
        // Mission 0 is first, and each right moves one mission on. Any mission past 0 must first
        // be downloaded from Phone's server.
        for (int i = 0; i < down; i++) {
            phone.key(Phone.RIGHT);
        }
        phone.key(Phone.FIRE);
        if (down > 0) {   // not on the phone yet: download it, then start it
            phone.waitForScreen("StartScreen", 5000);
            // Fire accepts the question, and the second fire, on StartScreen2, starts the
            // downloaded mission.
            phone.key(Phone.FIRE);
            phone.waitForScreen("StartScreen2", 10000);
            phone.key(Phone.FIRE);
        }
        // Waits for state 7, the value these tests see while a mission plays, and then for its
        // briefing screen.
        phone.waitFor("App.currentState", 7, 10000);
        phone.waitForScreen("UnitCommandScreen", 10000);
    }

    /** Mission 0 past its briefing, its three targets standing. */
    void playMission0() throws Exception {
        phone = new Phone().start();
        startMission(0);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MenuScreen", 10000);
        waitForTargets(3);
    }

    int targets() throws Exception {
        int n = 0;
        // toArray copies the Vector first, so the game thread may change the list while the copy
        // is walked.
        for (Object e : ((Vector<?>) phone.get("App.missions.spriteList.entities")).toArray()) {
            // Only ActorSequence entities flagged isTarget count; other actors and screens in the
            // list are passed over.
            if (e.getClass().getName().equals("ActorSequence") && (Boolean) Phone.field(e.getClass(), "isTarget").get(e)) {
                n++;
            }
        }
        return n;
    }

    void waitForTargets(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 100 ms for up to ten seconds, then asserts, so a count that never arrives
        // fails showing both numbers.
        while (targets() != n && System.currentTimeMillis() < end) {
            Phone.pause(100);
        }
        assertEquals(n, targets());
    }

    String text() throws Exception {
        for (Object e : ((Vector<?>) phone.get("App.missions.spriteList.entities")).toArray()) {
            if (e.getClass().getName().equals("ScrollingTextScreen")) {
                // The typed lines are joined with single spaces so the whole text can be compared
                // with one localized message.
                return String.join(" ", (String[]) Phone.field(e.getClass(), "lines").get(e));
            }
        }
        // null when no text screen is in the list, as after the briefing ends.
        return null;
    }

    Object message(int n) throws Exception {
        return phone.call(phone.game("Localization"), "getMessage", n);
    }

    int stat(String name) throws Exception {
        return (Integer) phone.get("App.playerState.stats." + name);
    }

    /** Mission 0 with the host's pause on, so that only the test moves the actor on node 150, the first target. */
    Object pausedTarget() throws Exception {
        playMission0();
        // pauseApp drops the frame timer, so the game no longer steps the actors, and the test's
        // own calls are the only changes.
        phone.access().pauseApp();
        Phone.pause(300);
        for (Object e : ((Vector<?>) phone.get("App.missions.spriteList.entities")).toArray()) {
            // The first target is the ActorSequence whose first node id is 150.
            if (e.getClass().getName().equals("ActorSequence") && ((int[]) Phone.field(e.getClass(), "nodeIds").get(e))[0] == 150) {
                return e;
            }
        }
        throw new AssertionError("no actor on node 150");
    }

    /** Taps the on-screen pad over aiming cell c (column c / 3, row 2 - c % 3 from the top). */
    void tapCell(int c) throws Exception {
        Class<?> level2 = phone.game("Level2");
        // Cell 6 is column 2, row 2, and cell 2 is column 0, row 0, the top-left cell that
        // HostTest presses as key 3. Level2's screenX and screenY turn the column and row into the
        // pad's screen point.
        phone.tap((Integer) phone.call(level2, "screenX", c / 3), (Integer) phone.call(level2, "screenY", 2 - c % 3));
    }

    @Test
    public void missionZeroStartsFromTheMissionMenuAndItsTargetsAppear() throws Exception {
        playMission0();
        assertEquals(7, phone.get("App.currentState"));
        assertEquals(Boolean.TRUE, phone.get("App.missions.hasTargets"));
        // Mission 0 is timed, with a limit of 60000.
        assertEquals(60000, phone.get("App.missions.timeLimit"));
    }

    @Test
    public void theBriefingIsTypedOutAndFireNextAndSkipMoveOn() throws Exception {
        phone = new Phone().start();
        startMission(0);
        // The briefing opens on message 134.
        assertEquals(message(134), text());
        Phone.pause(1000);
        Object shown = ((Vector<?>) phone.get("App.missions.spriteList.entities")).get(0);
        // After a second more than three characters are shown, so the text is typed out over time.
        assertTrue((Integer) Phone.field(shown.getClass(), "charIndex").get(shown) > 3);
        phone.key(Phone.FIRE);            // before the text has waited for a key: skips to the next wait
        phone.waitForScreen("UnitCommandScreen", 5000);
        assertEquals(message(135), text());
        Phone.pause(3000);                // now the script waits for a key
        phone.key(Phone.SOFT_LEFT);       // Next
        assertEquals(message(137), text());
        phone.key(Phone.SOFT_RIGHT);      // Skip: to the end of the briefing
        phone.waitForScreen("MenuScreen", 10000);
        assertEquals(null, text());
        // Once the briefing is skipped, no text screen remains, and play starts with 8 rounds in
        // ammo slot 1.
        assertEquals(8, ((int[]) phone.get("App.playerState.ammo"))[1]);
    }

    @Test
    public void shotsSpendAmmoAndHitOnlyTheTargetInTheirCellAndStarReloads() throws Exception {
        playMission0();
        // Cell 0 is column 0, row 2, where no target stands. The shot still spends a round, 8 down
        // to 7.
        tapCell(0);                       // an empty cell: a miss
        assertEquals(7, ((int[]) phone.get("App.playerState.ammo"))[1]);
        assertEquals(3, targets());
        phone.key('7');                   // cell 6: the first target
        waitForTargets(2);
        // Two shots in all and 1000 damage, all from the hit, with ammo down to 6.
        assertEquals(2, stat("shots"));
        assertEquals(1000, stat("totalDamage"));
        assertEquals(6, ((int[]) phone.get("App.playerState.ammo"))[1]);
        // Star reloads: the player state returns to 0 and the clip is full again at 8.
        phone.key('*');
        phone.waitFor("App.playerState.state", 0, 5000);
        assertEquals(8, ((int[]) phone.get("App.playerState.ammo"))[1]);
        ((int[]) phone.get("App.playerState.ammo"))[1] = 0;
        // With ammo set to 0, key 5 fires nothing, so the shot count stays 2 and both targets
        // remain.
        phone.key('5');                   // empty: nothing is fired
        assertEquals(2, stat("shots"));
        assertEquals(2, targets());
    }

    @Test
    public void enemyFireCostsHealthThenALifeAndWithNoneLeftTheMissionIsLostAndCanBeRetried() throws Exception {
        playMission0();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds until the enemy has hit at least once.
        while ((Integer) phone.get("App.playerState.health") == 100 && System.currentTimeMillis() < end) {
            Phone.pause(100);
        }
        assertTrue((Integer) phone.get("App.playerState.health") < 100);
        // With health at 1 the next hit costs a life, which lives dropping to 1 shows, and health
        // is then refilled above 50.
        phone.set("App.playerState.health", 1);
        phone.waitFor("App.playerState.lives", 1, 10000);
        assertTrue((Integer) phone.get("App.playerState.health") > 50);   // refilled (the shooter fires on)
        // With no lives left and health 1, the next hit loses the mission and brings up the
        // try-again question.
        phone.set("App.playerState.lives", 0);
        phone.set("App.playerState.health", 1);
        phone.waitForScreen("PauseMenuScreen", 10000);
        phone.key(Phone.SOFT_RIGHT);      // Yes: try again
        phone.waitForScreen("UnitCommandScreen", 10000);
        // Retrying restarts the mission from its briefing, with lives back at 2.
        assertEquals(message(134), text());
        assertEquals(2, phone.get("App.playerState.lives"));
    }

    @Test
    public void theTimeLimitEndsATimedMissionAndNoGoesBackToTheMenu() throws Exception {
        playMission0();
        // Cutting the limit to 1000 ends the mission almost at once, with the same question
        // screen.
        phone.set("App.missions.timeLimit", 1000);
        phone.waitForScreen("PauseMenuScreen", 5000);
        phone.key(Phone.SOFT_LEFT);       // No
        phone.waitForScreen("MainMenuScreen", 10000);
        phone.waitFor("App.currentState", 3, 5000);
    }

    @Test
    public void pausingShowsThePausedMenuResumeContinuesAndQuitDropsTheMission() throws Exception {
        playMission0();
        Object scene = phone.get("Level.current");
        phone.key(Phone.SOFT_RIGHT);      // Menu
        // The pause menu is a MainMenuScreen too, told apart by state 6 and its first option,
        // message 89.
        phone.waitForScreen("MainMenuScreen", 5000);
        assertEquals(6, phone.get("App.currentState"));
        assertEquals(message(89), ((Object[]) phone.get("App.gameCanvas.currentScreen.options"))[0]);
        phone.key(Phone.FIRE);            // Resume
        phone.waitForScreen("MenuScreen", 5000);
        assertEquals(7, phone.get("App.currentState"));
        // Resume returns to the same scene object with all three targets standing.
        assertEquals(scene, phone.get("Level.current"));
        assertEquals(3, targets());
        phone.key('7');
        waitForTargets(2);                // the mission runs on
        phone.key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MainMenuScreen", 5000);
        // Four rights select the fifth option, whose fire drops the mission and clears paused.
        for (int i = 0; i < 4; i++) {
            phone.key(Phone.RIGHT);
        }
        phone.key(Phone.FIRE);            // Main menu: quit the mission
        phone.waitFor("App.currentState", 3, 5000);
        assertEquals(Boolean.FALSE, phone.get("App.missions.paused"));
        // Back on the main menu, whose first option is message 21.
        assertEquals(message(21), ((Object[]) phone.get("App.gameCanvas.currentScreen.options"))[0]);
    }

    @Test
    public void winningMissionZeroUnlocksMissionOneAndSavesIt() throws Exception {
        playMission0();
        // Keys 7, 5 and 9 twice fire four shots at the three targets, after which the closing
        // text, message 140, shows.
        phone.key('7');
        phone.key('5');
        phone.key('9');
        phone.key('9');
        phone.waitForScreen("UnitCommandScreen", 10000);
        assertEquals(message(140), text());
        phone.key(Phone.SOFT_RIGHT);      // Skip on the closing text
        phone.waitForScreen("MissionMenuItem", 10000);
        // The mission list opens on mission 1, which is now available.
        assertEquals(1, phone.get("App.gameCanvas.currentScreen.selected"));
        assertEquals(Boolean.TRUE, phone.get("Level2.missions.1.available"));
        phone.key(Phone.LEFT);
        phone.key(Phone.FIRE);            // the skip is over: mission 0 again opens with its briefing
        phone.waitForScreen("UnitCommandScreen", 10000);
        assertEquals(message(134), text());
        phone.close();
        phone.start();
        // After a restart, maxLevel is 1 and mission 1 is still available, so the win was saved.
        assertEquals(1, phone.get("App.optionsData.maxLevel"));
        assertEquals(Boolean.TRUE, phone.get("Level2.missions.1.available"));
    }

    @Test
    public void winningTheLastMissionShowsResultsTheRatingAndTheCreditsThenTheMenu() throws Exception {
        phone = new Phone().start();
        // The settings are reset, given pendingMenu 4 and saved, and the restart then reads them
        // back.
        phone.call(phone.get("App.optionsData"), "reset");
        phone.set("App.pendingMenu", 4);
        phone.call(phone.get("App.optionsData"), "saveSettings");   // missions 0-4 reached before
        phone.close();
        phone.start();
        startMission(4);                  // mission 4, from the server
        phone.key(Phone.SOFT_RIGHT);
        phone.waitForScreen("MenuScreen", 10000);
        phone.waitFor("App.missions.hasTargets", true, 10000);
        tapCell(2);                       // the first suspect, shot as it comes (key 3 is a soft key)
        // Seven shots in all: cell 2 tapped, then key 4 once, 6 twice and 8 three times.
        phone.key('4');
        for (int i = 0; i < 2; i++) {
            phone.key('6');
        }
        for (int i = 0; i < 3; i++) {
            phone.key('8');
        }
        phone.waitForScreen("ResultScreen", 10000);
        // Seven shots and seven hits give accuracy 7 * 100 / 7 = 100, read from results entry 3.
        assertEquals(7, phone.get("App.optionsData.entries.3.shots"));
        assertEquals(7, phone.get("App.optionsData.entries.3.hits"));       // each landing shot counted once
        assertEquals(4, phone.get("App.optionsData.entries.3.kills"));      // the four targets downed
        assertEquals(100, phone.get("App.optionsData.entries.3.accuracy"));
        phone.key(Phone.FIRE);
        phone.waitForScreen("UnitCommandScreen", 10000);
        assertEquals(message(164), text());
        phone.key(Phone.FIRE);
        phone.waitForScreen("ResultScreen", 10000);
        // The mission still counts as active while the result pages are shown.
        assertEquals(Boolean.TRUE, phone.get("App.missions.active"));
        // Five more result pages, each closed with fire, lead to the credits.
        for (int i = 0; i < 5; i++) {
            phone.waitForScreen("ResultScreen", 5000);
            phone.key(Phone.FIRE);
        }
        phone.waitForScreen("TextPanel", 5000);
        // The credits close by themselves and scroll on their own, so the offset grows within half
        // a second.
        assertEquals(Boolean.TRUE, phone.get("App.gameCanvas.currentScreen.autoClose"));
        int offset = (Integer) phone.get("App.gameCanvas.currentScreen.scrollOffset");
        Phone.pause(500);
        assertTrue((Integer) phone.get("App.gameCanvas.currentScreen.scrollOffset") > offset);
        // they scroll by themselves; skip ahead to their last lines rather than wait half a minute
        phone.set("App.gameCanvas.currentScreen.scrollOffset", phone.get("App.gameCanvas.currentScreen.contentHeight"));
        // At their end the credits close and the main menu returns.
        phone.waitForScreen("MainMenuScreen", 10000);
        phone.waitFor("App.currentState", 3, 5000);   // set at the end of the switch that shows the menu
    }

    @Test
    public void aHitThatDoesNotDownATargetResumesItsClipWhereItStopped() throws Exception {
        Object target = pausedTarget();
        Object clip = ((Object[]) phone.get("Level.current.hooks"))[5];   // shoot.ani, mission 0's one clip
        Object anim = Phone.field(target.getClass(), "anim").get(target);
        // The clip is started, resumed and set to its halfway point, and the actor's extra field
        // is given the same clip.
        phone.call(anim, "play", clip, false);
        phone.call(anim, "resume");
        phone.call(anim, "setProgress", 0.5f);
        assertEquals(0.5f, (Float) phone.call(anim, "getProgress"), 0.01f);
        Phone.field(target.getClass(), "extra").set(target, clip);
        // Health 5 minus a hit of 1 leaves 4, so the target stays up and only its hit reaction
        // runs.
        Phone.field(target.getClass(), "remainingHealth").set(target, 5);
        phone.call(target, "applyDamage", 1);   // the hit reaction takes over (mission 0 has no clip for it)
        phone.call(target, "isAlive", 0);       // and ends: the clip goes on from where it stopped
        // The clip is back on the timeline, still at 0.5 and playing, not restarted from 0.
        assertSame(clip, Phone.field(anim.getClass(), "timeline").get(anim));
        assertEquals(0.5f, (Float) phone.call(anim, "getProgress"), 0.01f);
        assertEquals(true, phone.call(anim, "isPlaying"));
    }

    @Test
    public void aFrameNamingTheFirstObjectShowsTheActorAndOneOnANodePlacesItThere() throws Exception {
        Object target = pausedTarget();         // its body, node 150, stands in the group 110 at (3, -3, 0)
        Class<?> type = target.getClass();
        Object body = phone.call(phone.get("App.currentWorld"), "find", 150);
        phone.call(body, "setRenderingEnable", false);
        // frame 1 names object 1; frame 2 puts the actor at once on node 111 (times entry 2), at (0, 0, 0) in the world
        Phone.field(type, "frameIndices").set(target, new int[] {1, 2 << 8});
        // The sequence starts at offset 0, with its cursor at 0 and two frames, so each
        // startSequenceFrame call takes the next frame.
        Phone.field(type, "sequenceOffset").set(target, 0);
        Phone.field(type, "frameCursor").set(target, 0);
        Phone.field(type, "frameCount").set(target, 2);
        phone.call(target, "startSequenceFrame");
        // The first frame names object 1, so the hidden body shows again.
        assertEquals(true, Phone.field(body.getClass(), "renderingEnabled").get(body));
        phone.call(target, "startSequenceFrame");
        // On node 111 the body's local translation is (-3, 3, 0). Added to the group's (3, -3, 0),
        // that puts it at the world origin, since -3 + 3 = 0.
        assertArrayEquals(new float[] {-3, 3, 0}, (float[]) Phone.field(body.getClass(), "translation").get(body), 0.001f);
    }

    @Test
    public void aClipSamplesOnlyTheTracksItHasAndAStoppedClockStaysStill() throws Exception {
        phone = new Phone().start();
        // shoot.ani has one track, so sampling track 1 finds nothing and returns false for both
        // vector sizes.
        Object clip = phone.call(phone.game("AnimationData"), "load", "shoot.ani");   // one track
        assertEquals(false, phone.call(clip, "sampleVec3", 1, 0, new float[3]));
        assertEquals(false, phone.call(clip, "sampleVec4", 1, 0, new float[4]));
        // TimeTracker's constructor takes a Steppable and is made accessible by reflection. It
        // wraps the game clock here.
        Constructor<?> tracker = phone.game("TimeTracker").getDeclaredConstructor(phone.game("Steppable"));
        tracker.setAccessible(true);
        Object clock = tracker.newInstance(phone.get("App.gameClock"));
        phone.call(clock, "start");
        // Started and then stopped at once, so the tracker must not move however much time passes.
        phone.call(clock, "stop");
        Object frame = phone.call(clock, "getFrame");
        Phone.pause(300);                       // the game clock moves on by more than 100
        phone.call(clock, "advance");
        // advance after 300 ms leaves the frame where stop left it.
        assertEquals(frame, phone.call(clock, "getFrame"));
    }
}
