/*
 * Holds the game's shared global state as static fields: world references, timers, screen layout,
 * menu images, settings and mission objects. loadImages must run before layoutScreen, because
 * layoutScreen reads the height of images[INDEX_9]. layoutScreen fits a square panel to the canvas
 * and then loads the settings. setGameState moves the game between numbered states, and the
 * screens call setGameState(3) to get back to the menu. It ends by recording the new state and the
 * game clock frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;

class App
{
	/**
	 * User IDs of nodes in the loaded M3G world. The floor and background IDs are cast to
	 * AnimationController, so those nodes must be of that type.
	 */
	final static int MAIN_ID=481407663;
	final static int HUD_ID=451642945;    
	final static int CAMERA_ID=201095075;
	final static int LIGHT_ID=29850717;
	final static int DEFAULT_CAMERA_ID=85663412;
	final static int FLOOR_ID=405377716;
	final static int BACKGROUND_ID=484573631;

	static boolean paused=false;
	static boolean soundOn=true;

	/**
	 * MIDP anchor values: 20 is TOP|LEFT (16+4) and 17 is TOP|HCENTER (16+1).
	 */
	static int topLeftAnchor=20;
	static int topCenterAnchor=17;

	static PlayerState playerState=new PlayerState();    
	static Level2 missions=new Level2();
	static World currentWorld;
	static World pendingWorld;
	static SettingsStore optionsData=new SettingsStore();
	static Stopwatch gameClock=new Stopwatch();
	static TimeTracker sceneClock=new TimeTracker(gameClock);
	static TimeTracker cameraController=new TimeTracker(gameClock);
	static SWATlet midlet;
	static GameScreen gameCanvas;
	/**
	 * setGameState points this back at cameraController in states 1, 3 and 6.
	 */
	static Steppable activeAnim=cameraController;

	/**
	 * Case 3 of setGameState rebuilds the menu scene only when the previous state was 2 or 7.
	 */
	static int currentState=1;
	static long lastStateTime;

	static final int COLOR_BLACK=0;
	static final int COLOR_WHITE=0xffffff;
	static final int COLOR_SELECTED=0xf8d8bd;
	static final int COLOR_NORMAL=0xcf7e3e;
	static final int COLOR_SHADOW=0x404040;

	static int marginX=10;
	static int listTop=80;
	static int screenWidth=0;
	static int screenHeight=0;

	static int layoutWidth;
	static int layoutHeight;
	static int panelX;
	static int panelY;
	static int panelRight;
	static int panelBottom;

	static int menuWidth;
	static int menuHeight;
	static int menuX;
	static int menuY;
	static int menuRight;
	static int menuBottom;

	final static int INDEX_0=0;
	final static int INDEX_1=1;
	final static int INDEX_2=2;
	final static int INDEX_3=3;
	final static int INDEX_4=4;
	final static int INDEX_5=5;
	final static int INDEX_6=6;
	final static int INDEX_7=7;
	final static int INDEX_8=8;
	final static int INDEX_9=9;
	final static int INDEX_10=10;

	/**
	 * Entries follow imageNames by index. An image that fails to load stays null.
	 */
	final static Image[] images= new Image[10];	

	final static String[] imageNames= {"mz_middle_02.png", "mz_middle_01.png", "int_BAR.png", "int_BULLET.png", "int_LEFT.png", "int_MAN_01.png", "int_MAN_02.png", "int_MAN_03.png", "int_RIGHT.png", "int_SOFT.png"};
	static MissionStore missionStore=new MissionStore();
	/**
	 * A value of -1 means none. Otherwise the next setGameState(3) opens MissionMenuItem with this
	 * row selected and then resets it to -1.
	 */
	static int pendingMenu=-1;

	static int selectedIndex;
	static MenuOverlay overlay=new MenuOverlay();

	static void loadImages()
	{
		for (int i=0; i<10; i++) {
			try {
				// The IOException is ignored, so a missing resource leaves its slot null and the
				// loop goes on.
				images[i]=Image.createImage("/res/" + imageNames[i]);
			} catch(IOException e) {
			}
		}
	}
	/**
	 * Fits a square of side min(width, height - 81), centred horizontally and shifted down by the
	 * soft-key image. For 240x320 the side is 239, panelX is 0 and listTop is 0 + 5*239/14 + 5
	 * = 90.
	 */
	static void layoutScreen()
	{
		screenWidth=gameCanvas.getWidth();
		screenHeight=gameCanvas.getHeight();
		int yOffset=81;
		layoutWidth=screenWidth;
		layoutHeight=screenHeight - yOffset;

		// Clamps both sides to the smaller one, which keeps the panel square.
		if(layoutHeight > layoutWidth) {
			layoutHeight=layoutWidth;
		} else {
			layoutWidth=layoutHeight;
		}
		panelX=(screenWidth - layoutWidth) / 2;
		panelY=(screenHeight - layoutHeight - yOffset) / 2;
		// Shifts the panel down by the soft-key image height, so images must be loaded first.
		panelY+=images[INDEX_9].getHeight();
		panelRight=panelX + layoutWidth;
		panelBottom=panelY + layoutHeight;
		menuHeight=layoutHeight;
		menuWidth=layoutWidth;

		// The layout is already square, so the menu rectangle comes out equal to the panel.
		if(menuWidth > menuHeight) {
			menuWidth=menuHeight;
		} else {
			menuHeight=menuWidth;
		}
		menuX=(screenWidth - menuWidth) / 2;
		menuY=(screenHeight - menuHeight - yOffset) / 2;
		menuY+=images[INDEX_9].getHeight();
		menuRight=menuX + menuWidth;
		menuBottom=menuY + menuHeight;
		marginX=panelY + 10;
		listTop=panelX + (5 * layoutHeight) / 14 + 5;
		optionsData.loadSettings();
	}
	static void setGameState(int state)
	{
		// Any state without a case here only updates currentState and lastStateTime.
		switch(state) {

			case 1:
				currentWorld=null;
				currentWorld=SceneUtils.loadWorld("swerve.m3g");
				activeAnim=cameraController;
				cameraController.start();
				cameraController.setFrame(0);
				// State 1 uses the whole canvas as its viewport and sets the camera to match.
				gameCanvas.originX=gameCanvas.originY=0;
				gameCanvas.viewportWidth=gameCanvas.getWidth();
				gameCanvas.viewportHeight=gameCanvas.getHeight();
				SceneUtils.setupCamera(currentWorld.getActiveCamera(), gameCanvas.viewportWidth, gameCanvas.viewportHeight);
				break;
			case 2:
				SoundManager.prepare(SWATlet.SFX_MUSIC_INTRO);
				// The listener and playback are added only if prepare managed to create a player.
				if(SWATlet.sounds[SWATlet.SFX_MUSIC_INTRO].player != null) {
					SWATlet.sounds[SWATlet.SFX_MUSIC_INTRO].player.addPlayerListener(SWATlet.playerListener);
					SoundManager.play(SWATlet.SFX_MUSIC_INTRO);
				}
				// The intro and state 7 draw in the square menu rectangle.
				gameCanvas.originX=menuX;
				gameCanvas.originY=menuY;
				gameCanvas.viewportWidth=menuWidth;
				gameCanvas.viewportHeight=menuHeight;
				Level.enterScene("intro.dcr");
				gameCanvas.setScreen(new IntroScreen());
				break;
			case 6:
				// keep the running world and music so the game can be resumed from the menu
				pendingWorld=currentWorld;
				Level.previous=Level.current;
				Level.current=null;
				missions.paused=true;
				activeAnim=cameraController;
				// falls through
			case 3:
				if (currentState == 2 || currentState == 7) {
					// The menu music is restarted only if it is not already playing, so it carries
					// on without a break between menu screens.
					boolean menuMusicPlaying=SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player != null && SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player.getState() == Player.STARTED;
					if(!menuMusicPlaying) {
						SoundManager.closeAll();
						SoundManager.prepare(SWATlet.SFX_MUSIC_MENU);
						if(SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player != null)
						SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player.setLoopCount(-1);
						SoundManager.play(SWATlet.SFX_MUSIC_MENU);
					}
					// State 6 has already parked the music in Level.previous for resuming, so it
					// is only stopped for state 3.
					if(6 != state)
					Level.reset();
					// When coming from a resumed game, the training world replaces currentWorld.
					// For state 6 the game world is already held in pendingWorld.
					if (currentState == 7) {
						currentWorld=null;
						currentWorld=SceneUtils.loadWorld("training.m3g");
					}
					// Stops the world's animations and hides the gameplay camera, light and model
					// nodes, so only the menu backdrop is shown.
					SceneUtils.disableAnimations(currentWorld);
					SceneUtils.hideNode(CAMERA_ID);
					SceneUtils.hideNode(LIGHT_ID);
					SceneUtils.hideNode(MAIN_ID);
					SceneUtils.hideNode(HUD_ID);
					activeAnim=cameraController;
					cameraController.start();
					cameraController.setFrame(0);

					// Switches to the default camera and resets its projection for the current
					// viewport.
					if (currentWorld.getActiveCamera().getUserID() != DEFAULT_CAMERA_ID) {
						currentWorld.setActiveCamera((Camera)currentWorld.find(DEFAULT_CAMERA_ID));
						SceneUtils.setupCamera(currentWorld.getActiveCamera(), gameCanvas.viewportWidth, gameCanvas.viewportHeight);
					}

					AnimationController floor=(AnimationController)currentWorld.find(FLOOR_ID);
					floor.setPosition(0, activeAnim.getFrame());
					floor.setWeight( 1);
					AnimationController background=(AnimationController)currentWorld.find(BACKGROUND_ID);
					// Both tracks are set from the active timer's frame, with the background 2000
					// behind. At frame 0 the floor sits at 0 and the background at -2000.
					background.setPosition(0, -2000 + activeAnim.getFrame());
					background.setWeight( 1);
					currentWorld.getBackground().setImage(null);
				}
				// For state 6 the current game screen becomes the menu's parent. For state 3 there
				// is none.
				MainMenuScreen mainMenu=new MainMenuScreen((6 == state) ? gameCanvas.currentScreen : null);
				if(App.pendingMenu != -1)
				{
					OptionMenu optionMenu=new MissionMenuItem(mainMenu);
					optionMenu.selected=pendingMenu;
					gameCanvas.setScreen(optionMenu);
					pendingMenu=-1;
				} else {  gameCanvas.setScreen(mainMenu); }
				break;
			case 7:
				gameCanvas.originX=menuX;
				gameCanvas.originY=menuY;
				gameCanvas.viewportWidth=menuWidth;
				gameCanvas.viewportHeight=menuHeight;
				break;
		}
		currentState=state;
		lastStateTime=gameClock.getFrame();
	}
};
