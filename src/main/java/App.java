import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;

/**
 * Static holder for state shared by all screens: layout metrics, the loaded worlds, timers, sound
 * and the current game state.
 */
class App
{
	final static int MAIN_ID=481407663;
	final static int HUD_ID=451642945;    
	final static int CAMERA_ID=201095075;
	final static int LIGHT_ID=29850717;
	final static int DEFAULT_CAMERA_ID=85663412;
	final static int FLOOR_ID=405377716;
	final static int BACKGROUND_ID=484573631;

	static boolean paused=false;
	static boolean soundEnabled=true;

	static int softKeyMargin=20;
	static int textPadding=17;

	static PlayerStats playerStats=new PlayerStats();    
	static GameState gameState=new GameState();
	static World currentWorld;
	static World pendingWorld;
	static SaveData saveData=new SaveData();
	static GameTimer gameTimer=new GameTimer();
	static TimeController playerController=new TimeController(gameTimer);
	static TimeController cameraController=new TimeController(gameTimer);
	static SWATlet midlet;
	static GameCanvas gameCanvas;
	static TimeSource activeController=cameraController;

	static int currentState=1;
	static long lastStateTime;

	static final int COLOR_BLACK=0;
	static final int COLOR_WHITE=0xffffff;
	static final int COLOR_SELECTED=0xf8d8bd;
	static final int COLOR_NORMAL=0xcf7e3e;
	static final int COLOR_SHADOW=0x404040;

	static int menuTop=10;
	static int menuLeft=80;
	static int screenWidth=0;
	static int screenHeight=0;

	static int contentWidth;
	static int contentHeight;
	static int contentX;
	static int contentY;
	static int contentRight;
	static int contentBottom;

	static int panelWidth;
	static int panelHeight;
	static int panelX;
	static int panelY;
	static int panelRight;
	static int panelBottom;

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

	final static Image[] images= new Image[10];	

	final static String[] imageNames= {"mz_middle_02.png", "mz_middle_01.png", "int_BAR.png", "int_BULLET.png", "int_LEFT.png", "int_MAN_01.png", "int_MAN_02.png", "int_MAN_03.png", "int_RIGHT.png", "int_SOFT.png"};
	static MenuList menuItems=new MenuList();
	static int pendingMenu=-1;

	static int selectedIndex;
	static SoundPlayer soundPlayer=new SoundPlayer();

	/**
	 * A failed load leaves that slot null; layoutScreen reads images[INDEX_9], so this must run
	 * first and that image must load.
	 */
	static void loadImages()
	{
		for (int i=0; i<10; i++) {
			try {
				images[i]=Image.createImage("/res/" + imageNames[i]);
			} catch(IOException e) {
			}
		}
	}
	/**
	 * Fits a square of side min(width, height - 81), centred horizontally and shifted down by the
	 * soft-key image. For 240x320 the side is 239, contentX is 0 and menuLeft is 0 + 5*239/14 + 5
	 * = 90.
	 */
	static void layoutScreen()
	{
		screenWidth=((Displayable)gameCanvas).getWidth();
		screenHeight=((Displayable)gameCanvas).getHeight();
		int yOffset=81;
		contentWidth=screenWidth;
		contentHeight=screenHeight - yOffset;

		if(contentHeight > contentWidth) {
			contentHeight=contentWidth;
		} else {
			contentWidth=contentHeight;
		}
		contentX=(screenWidth - contentWidth) / 2;
		contentY=(screenHeight - contentHeight - yOffset) / 2;
		contentY+=images[INDEX_9].getHeight();
		contentRight=contentX + contentWidth;
		contentBottom=contentY + contentHeight;
		panelHeight=contentHeight;
		panelWidth=contentWidth;

		if(panelWidth > panelHeight) {
			panelWidth=panelHeight;
		} else {
			panelHeight=panelWidth;
		}
		panelX=(screenWidth - panelWidth) / 2;
		panelY=(screenHeight - panelHeight - yOffset) / 2;
		panelY+=images[INDEX_9].getHeight();
		panelRight=panelX + panelWidth;
		panelBottom=panelY + panelHeight;
		menuTop=contentY + 10;
		menuLeft=contentX + (5 * contentHeight) / 14 + 5;
		saveData.load();
	}
	/**
	 * currentState still holds the previous state until the end of the switch, and cases 3 and 6
	 * depend on that.
	 */
	static void setGameState(int state)
	{
		switch(state) {

			case 1:
				currentWorld=null;
				currentWorld=Utils.loadWorld("swerve.m3g");
				activeController=cameraController;
				cameraController.reset();
				cameraController.setTime(0);
				// The intro world uses the whole canvas as its viewport, unlike the panel-sized
				// viewport of states 2 and 7.
				gameCanvas.contentBottom=gameCanvas.panelHeight=0;
				gameCanvas.contentRight=((Displayable)gameCanvas).getWidth();
				gameCanvas.screenHeight=((Displayable)gameCanvas).getHeight();
				Utils.setupCamera(currentWorld.getActiveCamera(), gameCanvas.contentRight, gameCanvas.screenHeight);
				break;
			case 2:
				Sfx.prepare(4);
				// The listener and playback depend on prepare having created a player.
				if(SWATlet.sounds[INDEX_4].player != null) {
					SWATlet.sounds[INDEX_4].player.addPlayerListener(SWATlet.playerListener);
					Sfx.play(4);
				}
				gameCanvas.contentBottom=panelX;
				gameCanvas.panelHeight=panelY;
				gameCanvas.contentRight=panelWidth;
				gameCanvas.screenHeight=panelHeight;
				Music.play("intro.dcr");
				gameCanvas.setScene(new IntroScreen());
				break;
			case 6:
				// keep the running world and music so the game can be resumed from the menu
				pendingWorld=currentWorld;
				Music.savedMusic=Music.music;
				Music.music=null;
				gameState.isReady=true;
				activeController=cameraController;
				// falls through
			case 3:
				// The scene is only rebuilt when arriving from the intro (2) or from the game (7).
				// Other entries keep the menu scene as it is.
				if (currentState == 2 || currentState == 7) {
					// Leaves the menu loop running if it is already started, so returning to the
					// menu does not restart it.
					boolean b=SWATlet.sounds[INDEX_5].player != null && SWATlet.sounds[INDEX_5].player.getState() == Player.STARTED;
					if(b == false) {
						Sfx.stopAll();
						Sfx.prepare(5);
						if(SWATlet.sounds[INDEX_5].player != null)
						SWATlet.sounds[INDEX_5].player.setLoopCount(-1);
						Sfx.play(5);
					}
					// State 6 has already parked the music in Music.savedMusic for resuming, so it
					// is only stopped for state 3.
					if(6 != state)
					Music.stop();
					if (currentState == 7) {
						currentWorld=null;
						currentWorld=Utils.loadWorld("training.m3g");
					}
					Utils.removeWorld(currentWorld);
					Utils.removeByType(CAMERA_ID);
					Utils.removeByType(LIGHT_ID);
					Utils.removeByType(MAIN_ID);
					Utils.removeByType(HUD_ID);
					activeController=cameraController;
					cameraController.reset();
					cameraController.setTime(0);

					// Switches back to the default camera if gameplay left a different one active.
					if (((Object3D)currentWorld.getActiveCamera()).getUserID() != DEFAULT_CAMERA_ID) {
						currentWorld.setActiveCamera((Camera)((Object3D)(Object)currentWorld).find(DEFAULT_CAMERA_ID));
						Utils.setupCamera(currentWorld.getActiveCamera(), gameCanvas.contentRight, gameCanvas.screenHeight);
					}

					AnimationController floor=(AnimationController)((Object3D)(Object)currentWorld).find(FLOOR_ID);
					floor.setPosition(0, activeController.getTime());
					floor.setWeight( 1);
					AnimationController background=(AnimationController)((Object3D)(Object)currentWorld).find(BACKGROUND_ID);
					// The background track runs 2000 time units behind the floor track.
					background.setPosition(0, -2000 + activeController.getTime());
					background.setWeight( 1);
					currentWorld.getBackground().setImage(null);
				}
				// On pause (6) the running game scene becomes the menu's parent so it can be
				// returned to.
				MainMenuScreen mainMenu=new MainMenuScreen((6 == state) ? gameCanvas.currentScene : null);
				// -1 means no pending menu. It is cleared after one use, so the mission menu opens
				// directly only once.
				if(App.pendingMenu != -1)
				{
					OptionMenu optionMenu=new MissionMenu(mainMenu);
					optionMenu.selectedIndex=pendingMenu;
					gameCanvas.setScene(optionMenu);
					pendingMenu=-1;
				} else {  gameCanvas.setScene(mainMenu); }
				break;
			case 7:
				gameCanvas.contentBottom=panelX;
				gameCanvas.panelHeight=panelY;
				gameCanvas.contentRight=panelWidth;
				gameCanvas.screenHeight=panelHeight;
				break;
		}
		currentState=state;
		lastStateTime=gameTimer.getTime();
	}
};
