/*
 * MIDlet entry point: the constructor reads optional application properties into shared settings,
 * picks the language, builds the game canvas and computes scene node IDs with
 * SceneUtils.hashString from the level titles. startApp either runs the first-time loading or,
 * after a pause, reopens the sounds and re-enters the current scene; pauseApp closes the sounds
 * and stops the canvas timer, and destroyApp tears down. The lifecycle field records which of
 * these ran last, and startApp reads it to choose its path.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main application class.
 * Provides the MIDlet entry points.
 */
public class SWATlet extends MIDlet {

    /**
     * Lifecycle values; startApp branches on INITIAL and PAUSED, and isRunning checks RUNNING.
     */
    private static final int STATE_STARTING = 0;
    private static final int STATE_INITIAL = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_RUNNING = 3;
    private static final int STATE_DESTROYED = 4;

    private static boolean initialized = false;

    /** Lifecycle state of the MIDlet */
    int lifecycle = STATE_INITIAL;

    /** Screen control interface */
    static Display display;

    /** Main game canvas */
    GameScreen mainCanvas;

    public static final int SFX_SHOT_A = 0;
    public static final int SFX_SHOT_B = 1;
    public static final int SFX_HIT = 2;
    public static final int SFX_ALARM = 3;
    public static final int SFX_MUSIC_INTRO = 4;
    public static final int SFX_MUSIC_MENU = 5;
    public static final int SFX_MUSIC_GAME = 6;

    /**
     * Indexed by the SFX_ constants; the two shot slots share one file, as do the hit and alarm
     * slots.
     */
    public static final SoundEntry[] sounds = new SoundEntry[] {
        new SoundEntry("/res/swatshot.wav",     0), 
        new SoundEntry("/res/swatshot.wav",     0),
        new SoundEntry("/res/shot.wav",			0),
        new SoundEntry("/res/shot.wav",			0),
        new SoundEntry("/res/intro.midi", 		3),
        new SoundEntry("/res/menu.midi", 		3),
    };

    static boolean isChinese = false;

    public static MusicPlayerListener playerListener = new MusicPlayerListener();

    /** Canvas size saved when the application is paused. */
    int savedHeight;
    int savedWidth;

    public SWATlet()
    {
        // Each property overrides its default only when present; getAppProperty returns null for a
        // missing one.
        String distributor = getAppProperty( "Distributor" );
        if ( distributor != null )
        {
            Constants.text = distributor;
        }
        String region = getAppProperty("Region");
        if ( region != null )
        {
            Constants.label = region;
        }
        
        // The language is set before the zh check below, e.g. under the asia label a device locale
        // of "de-DE" maps to "en", so Constants.loaded becomes false.
        Localization.setLanguage(LocaleMapper.mapLocale(System.getProperty( "microedition.locale" )));
        
        Level2.initMissions();
        Constants.loaded = Localization.getLanguage().startsWith("zh");
        
        // Create canvas to paint in
        mainCanvas = new GameScreen();
        // App needs the canvas before startApp, because layoutScreen and setGameState use it.
        App.gameCanvas = mainCanvas;
        App.midlet = this;
        mainCanvas.setFullScreenMode(true);

        ScoreUploader.url = getAppProperty( "Server-URL" );
        
        String part = getAppProperty( "SWAT-Part" );
        
        if ( part != null )
        {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which then
            // propagates out of the constructor.
            Level.partNumber = Integer.parseInt( part );
        }
        
        String locale = Localization.getLanguagePrefix().toLowerCase();
        
        String ext = "";
        String prefix = locale;
        
        // Under the asia label every scene name gains the "-asia" suffix, and title 1 uses the
        // "asia" prefix unless the language is zh, e.g. English with part 2 hashes "Text_" + title
        // + "_pt_2_asiaTransform".
        if ( Constants.label.equals("asia") )
        {
            ext = "-asia";
            
            if ( !locale.equals( "zh" ) )
            {
                prefix = "asia";
            }
        }
        
        if ( Level.partNumber != -1 )
        {
            Level.states[0] = SceneUtils.hashString("text" + ext + "Transform");
        	Level.states[1] = SceneUtils.hashString("Text_" + Level.titles[1] + "_" + "pt_" + Level.partNumber + "_" + prefix + "Transform");
        }
        else
        {
            Level.states[0] = SceneUtils.hashString("text" + ext + "Transform");
            Level.states[1] = SceneUtils.hashString("Text_" + Level.titles[1] + "_" + prefix + "Transform");
        }
        // Titles from index 2 on always use the language prefix, never the asia prefix.
        for (int i = 2; i < Level.states.length; i++)
        {
            Level.states[i] = SceneUtils.hashString("Text_" + Level.titles[i] + "_" + locale + "Transform");
        }
        
        String firstMission = getAppProperty("First-Mission");
        if (firstMission != null) {
            MissionMenuItem.firstMission = Integer.parseInt(firstMission);
        }
        String missionsDisplayed = getAppProperty("Missions-Displayed");
        if (missionsDisplayed != null) {
            MissionMenuItem.missionCount = Integer.parseInt(missionsDisplayed);
        }
        mainCanvas.setCommandListener(mainCanvas);
    }

    /**
     * A first start (lifecycle 1) shows the splash, then loads images before layoutScreen and lays
     * out before setGameState. A start after a pause restores the sound players and reloads the
     * current scene.
     */
    public void startApp() throws MIDletStateChangeException {
        // Read before lifecycle is overwritten with STARTING, since the branches below depend on
        // whether this is the first start or a resume.
        int previousState = lifecycle;
        lifecycle = STATE_STARTING;
        display = Display.getDisplay(this);
        int resumed = 0;
        if (previousState == STATE_INITIAL)
        {
            SplashCanvas splash = new SplashCanvas();
            display.setCurrent(splash);
            splash.runLogoAnimation();
            App.loadImages();
            SoundManager.init(sounds, 6);
            App.layoutScreen();
            App.missionStore.checkResources();
            App.setGameState(1);
            Level.reset();
            App.overlay.handleEvent(0, 0);
        } else {
            // The players closed in pauseApp are reopened; the intro player gets its listener back
            // and menu music is set to loop without end (-1).
            SoundManager.restoreAll();
            if (sounds[SFX_MUSIC_INTRO].player != null) {
                sounds[SFX_MUSIC_INTRO].player.addPlayerListener(playerListener);
            }
            if (sounds[SFX_MUSIC_MENU].player != null) {
                sounds[SFX_MUSIC_MENU].player.setLoopCount(-1);
                SoundManager.play(SFX_MUSIC_MENU);
            }
            SoundManager.startAll();
            // Stops the clock that pauseApp started.
            App.gameClock.stop();
            resumed = 1;
        }
        // The first start replaces the splash screen with the canvas; a resume from PAUSED leaves
        // the current display as it is.
        if (previousState != STATE_PAUSED) {
            display.setCurrent(mainCanvas);
        }
        mainCanvas.setFullScreenMode(true);
        lifecycle = STATE_RUNNING;
        // After a resume, Level.current is cleared before the saved scene file is entered again.
        if (resumed != 0 && Level.currentFile != null) {
            mainCanvas.acquireGraphics();
            Level.current = null;
            Level.enterScene(Level.currentFile);
        }
        mainCanvas.startTimer();
    }

    protected void pauseApp() {
        lifecycle = STATE_PAUSED;
        SoundManager.updateStates();
        SoundManager.closeAll();
        savedWidth = mainCanvas.getWidth();
        savedHeight = mainCanvas.getHeight();
        mainCanvas.stopTimer();
        App.gameClock.start();
    }

    protected void destroyApp(boolean unconditional) {
        SoundManager.closeAll();
        mainCanvas.stopTimer();
        mainCanvas.setScreen(null);
        lifecycle = STATE_DESTROYED;
    }
    
    /**
     * Uses the alarm slot instead of the hit slot when isChinese is set; the sound is stopped
     * before being played again.
     */
    static void playHitSound()
    {
        if (isChinese)
        {
            SoundManager.stop(SWATlet.SFX_ALARM);
            SoundManager.play(SWATlet.SFX_ALARM);
        }
        else
        {
            SoundManager.stop(SWATlet.SFX_HIT);
            SoundManager.play(SWATlet.SFX_HIT);
        }
    }

    public boolean isRunning() {
        return lifecycle == STATE_RUNNING;
    }
}
