/*
 * Gameplay overlay screen. resetScene switches the canvas viewport to the menu rectangle, adds an
 * OK and a Back command and preloads two sounds; onHide restores the panel layout and removes the
 * commands. Keys 1 to 9 select the nine cells of a 3 by 3 grid. render draws the hit marker, a red
 * border while hurt, and crosshairs and grid lines over the scene, then checks the time limit and
 * keeps sound slots 0 and 2 prepared.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

// Screen shown while a scene plays: handles keypad input and draws the
// hit marker, damage border and aiming grids over the scene.

class MenuScreen extends SceneScreen {
	final Command startCommand =
		new Command(Localization.getMessage(7), Command.OK, 1);
	final Command backCommand =
		new Command(Localization.getMessage(8), Command.BACK, 2);
	private static final int POLL_INTERVAL = 10;
	/**
	 * Counts polls since a watched sound player was last ready; both slots share it.
	 */
	private int slotTimer = 0;

	/**
	 * Open sounds are closed and memory collected before the shot and hit sounds are prepared; the
	 * overlay gets event 1 with the current frame.
	 */
	void resetScene() {
		super.resetScene();
		SoundManager.closeAll();
		System.gc();
		SoundManager.prepare(SWATlet.SFX_SHOT_A);
		SoundManager.prepare(SWATlet.SFX_HIT);
		App.gameCanvas.addCommand(startCommand);
		App.gameCanvas.addCommand(backCommand);
		App.gameCanvas.originX = App.menuX;
		App.gameCanvas.originY = App.menuY;
		App.gameCanvas.viewportWidth = App.menuWidth;
		App.gameCanvas.viewportHeight = App.menuHeight;
		App.overlay.handleEvent(1, App.activeAnim.getFrame());
	}

	/**
	 * Undoes resetScene: panel layout restored, commands removed, overlay event 0.
	 */
	void onHide() {
		App.gameCanvas.originX = App.panelX;
		App.gameCanvas.originY = App.panelY;
		App.gameCanvas.viewportWidth = App.layoutWidth;
		App.gameCanvas.viewportHeight = App.layoutHeight;
		App.gameCanvas.removeCommand(startCommand);
		App.gameCanvas.removeCommand(backCommand);
		App.overlay.handleEvent(0, App.activeAnim.getFrame());
		super.resetScene();
	}

	/**
	 * Only the first pressed key in this order is handled per call; keys 1 to 9 give cell indexes
	 * 0 to 8.
	 */
	void handleInput() {
		if(App.gameCanvas.keyHit[GameScreen.KEY_1]) {
			App.missions.handlePointer(0, 1);
		} else if(App.gameCanvas.keyHit[GameScreen.KEY_2]) {
			App.missions.handlePointer(1, 1);
		} else if(App.gameCanvas.keyHit[GameScreen.KEY_3]) {
			App.missions.handlePointer(2, 1);
		} else if(App.gameCanvas.keyHit[GameScreen.KEY_4]) {
			App.missions.handlePointer(3, 1);
		} else if(App.gameCanvas.keyHit[GameScreen.KEY_5]) {
			App.missions.handlePointer(4, 1);
		} else if(App.gameCanvas.keyHit[GameScreen.KEY_6]) {
			App.missions.handlePointer(5, 1);
		} else if(App.gameCanvas.keyHit[GameScreen.KEY_7]) {
			App.missions.handlePointer(6, 1);
		} else if(App.gameCanvas.keyHit[GameScreen.KEY_8]) {
			App.missions.handlePointer(7, 1);
		} else if(App.gameCanvas.keyHit[GameScreen.KEY_9]) {
			App.missions.handlePointer(8, 1);
		} else if(App.gameCanvas.keyHit[GameScreen.KEY_STAR] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2]) {
			App.playerState.startReload();
		} else if(App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
			App.setGameState(6);
		}
	}

	/**
	 * Centre of column i; with menuX 0 and width 180, columns 0, 1 and 2 give 30, 90 and 150.
	 */
	static int slotX(int i) {
		return App.menuX + App.menuWidth / 6 + i * App.menuWidth / 3;
	}

	static int slotY(int i) {
		return App.menuY + App.menuHeight / 6 + i * App.menuHeight / 3;
	}

	void render(Graphics graphics) {
		// Nothing is drawn until a scene has set sceneLoaded.
		if(!Level2.sceneLoaded) {
			return;
		}
		super.render(graphics);
		// The marker image index is fireTick minus one, centred on the hit point by anchor 3
		// (HCENTER | VCENTER).
		if(App.playerState.state == 1) {
			graphics.drawImage(App.images[App.playerState.fireTick - 1],
				App.playerState.hitX, App.playerState.hitY, 3);
		}
		// Three nested one-pixel rectangles form a red border while hurtTimer runs.
		if(App.playerState.hurtTimer > 0) {
			graphics.setColor(16711680);
			for(int i = 0; i < 3; i++) {
				graphics.drawRect(App.menuX + i, App.menuY + i,
					App.menuWidth - 2 * i - 1,
					App.menuHeight - 2 * i - 1);
			}
		}
		// Toggle 0 draws a 7-pixel white plus at each of the nine cell centres.
		if(App.playerState.canShoot()
			&& !App.missions.stopPending
			&& App.optionsData.toggles[0]) {
			graphics.setColor(16777215);
			for(int i = 0; i < 3; i++) {
				int slotXPos = slotX(i);
				for(int j = 0; j < 3; j++) {
					int slotYPos = slotY(j);
					graphics
						.drawLine(slotXPos - 3, slotYPos,
							slotXPos + 4, slotYPos);
					graphics
						.drawLine(slotXPos, slotYPos - 3, slotXPos,
							slotYPos + 4);
				}
			}
		}
		// Toggle 1, or mission 0 regardless of it, draws lines at one and two thirds of the menu
		// rectangle.
		if(App.playerState.canShoot()
			&& !App.missions.stopPending
			&& (App.optionsData.toggles[1]
			|| App.missions.currentMission == 0)) {
			graphics.setColor(12478053);
			for(int i = 0; i < 2; i++) {
				int lineX = App.menuX + ((i + 1) * App.menuWidth)
					/ 3;
				for(int j = 0; j < 2; j++) {
					int lineY = App.menuY + ((j + 1) * App.menuHeight)
						/ 3;
					graphics.drawLine(App.menuX, lineY, App.menuX
						+ App.menuWidth, lineY);
					graphics
						.drawLine(lineX, App.menuY + 1, lineX, App.menuY
							+ App.menuHeight);
				}
			}
		}
		// Once the clip passes timeLimit, the time-limit script runs with timeoutScript.
		if(App.missions.timeLimit > 0
			&& App.activeAnim.getFrame() > App.missions.timeLimit) {
			App.missions.loadScript(1, App.missions.timeoutScript);
		}
		// Both slots bump the same counter, so when neither player is ready the counter passes 10
		// during the sixth render and slot 0 is prepared again.
		updateSlot(0, POLL_INTERVAL);
		updateSlot(2, POLL_INTERVAL);
	}

	/**
	 * A PREFETCHED or STARTED player resets the counter. Otherwise, after more than limit calls
	 * while the MIDlet runs, the sound is prepared again and failures are ignored. One counter
	 * serves all slots.
	 */
	private final void updateSlot(int slot, int limit) {
		if(!App.optionsData.toggles[2]) {
			return;
		}
		boolean ready =
			(SWATlet.sounds[slot].player != null && (SWATlet.sounds[slot].player
				.getState() == Player.PREFETCHED || SWATlet.sounds[slot].player.getState() == Player.STARTED));
		if(ready) {
			slotTimer = 0;
		} else if(App.midlet.isRunning()) {
			slotTimer++;
			if(slotTimer > limit) {
				slotTimer = 0;
				try {
					SoundManager.prepare(slot);
				} catch(Throwable e) {
				}
			}
		}
	}
}
