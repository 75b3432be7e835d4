import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

// Screen shown while a scene plays: handles keypad input and draws the
// hit marker, damage border and aiming grids over the scene.

class MenuScreen extends SceneScreen {
	final Command startCommand =
		new Command(Localization.getMessage(7), 4, 1);
	final Command backCommand =
		new Command(Localization.getMessage(8), 2, 2);
	private static final int MAX_SLOTS = 10;
	private int slotTimer = 0;

	/**
	 * Moves the canvas origin and button size to the menu area and adds the commands; onHide
	 * reverses this.
	 */
	void resetScene() {
		super.resetScene();
		SoundManager.closeAll();
		System.gc();
		SoundManager.prepare(0);
		SoundManager.prepare(2);
		App.gameCanvas.addCommand(startCommand);
		App.gameCanvas.addCommand(backCommand);
		App.gameCanvas.originX = App.menuX;
		App.gameCanvas.originY = App.menuY;
		App.gameCanvas.buttonWidth = App.menuWidth;
		App.gameCanvas.buttonHeight = App.menuHeight;
		App.audioPlayer.handleEvent(1, App.activeAnim.getFrame());
	}

	void onHide() {
		App.gameCanvas.originX = App.panelX;
		App.gameCanvas.originY = App.panelY;
		App.gameCanvas.buttonWidth = App.layoutWidth;
		App.gameCanvas.buttonHeight = App.layoutHeight;
		App.gameCanvas.removeCommand(startCommand);
		App.gameCanvas.removeCommand(backCommand);
		App.audioPlayer.handleEvent(0, App.activeAnim.getFrame());
		super.resetScene();
	}

	/**
	 * Only the first pressed key in this order acts, and keys 1-9 select slots 0-8.
	 */
	void onStop() {
		if(App.gameCanvas.keyHit[1]) {
			App.missions.handlePointer(0, 1);
		} else if(App.gameCanvas.keyHit[2]) {
			App.missions.handlePointer(1, 1);
		} else if(App.gameCanvas.keyHit[3]) {
			App.missions.handlePointer(2, 1);
		} else if(App.gameCanvas.keyHit[4]) {
			App.missions.handlePointer(3, 1);
		} else if(App.gameCanvas.keyHit[5]) {
			App.missions.handlePointer(4, 1);
		} else if(App.gameCanvas.keyHit[6]) {
			App.missions.handlePointer(5, 1);
		} else if(App.gameCanvas.keyHit[7]) {
			App.missions.handlePointer(6, 1);
		} else if(App.gameCanvas.keyHit[8]) {
			App.missions.handlePointer(7, 1);
		} else if(App.gameCanvas.keyHit[9]) {
			App.missions.handlePointer(8, 1);
		} else if(App.gameCanvas.keyHit[18] || App.gameCanvas.keyHit[19]) {
			App.playerState.startCooldown();
		} else if(App.gameCanvas.keyHit[20]) {
			App.setGameState(6);
		}
	}

	/**
	 * Centre of column i in a 3x3 grid: a width of 180 gives offsets 30, 90 and 150.
	 */
	static int slotX(int i) {
		return App.menuX + App.menuWidth / 6 + i * App.menuWidth / 3;
	}

	static int slotY(int i) {
		return App.menuY + App.menuHeight / 6 + i * App.menuHeight / 3;
	}

	void render(Graphics graphics) {
		// Nothing is drawn until a scene has set soundEnabled.
		if(!Level2.soundEnabled) {
			return;
		}
		super.render(graphics);
		if(App.playerState.state == 1) {
			int i = App.playerState.hitCount - 1;
			// Anchor 3 centres the image on the point.
			graphics.drawImage(App.images[0 + i],
				App.playerState.hits, App.playerState.misses, 3);
		}
		if(App.playerState.cooldown > 0) {
			graphics.setColor(16711680);
			// Three red frames, each inset one pixel more, form a thick border.
			for(int i = 0; i < 3; i++) {
				graphics.drawRect(App.menuX + i, App.menuY + i,
					App.menuWidth - 2 * i - 1,
					App.menuHeight - 2 * i - 1);
			}
		}
		if(App.playerState.canShoot()
			&& !App.missions.stopPending
			&& App.optionsData.unlocked[0]) {
			graphics.setColor(16777215);
			for(int i = 0; i < 3; i++) {
				int slotXPos = slotX(i);
				for(int i1 = 0; i1 < 3; i1++) {
					int slotYPos = slotY(i1);
					graphics
						.drawLine(slotXPos - 3, slotYPos,
							slotXPos + 4, slotYPos);
					graphics
						.drawLine(slotXPos, slotYPos - 3, slotXPos,
							slotYPos + 4);
				}
			}
		}
		if(App.playerState.canShoot()
			&& !App.missions.stopPending
			&& (App.optionsData.unlocked[1]
			|| App.missions.currentMission == 0)) {
			graphics.setColor(12478053);
			for(int i = 0; i < 2; i++) {
				int i1 = App.menuX + ((i + 1) * App.menuWidth)
					/ 3;
				for(int i2 = 0; i2 < 2; i2++) {
					int i3 = App.menuY + ((i2 + 1) * App.menuHeight)
						/ 3;
					graphics.drawLine(App.menuX, i3, App.menuX
						+ App.menuWidth, i3);
					graphics
						.drawLine(i1, App.menuY + 1, i1, App.menuY
							+ App.menuHeight);
				}
			}
		}
		// Once the clip passes startFrame, the time-limit script runs with textLine1.
		if(App.missions.startFrame > 0
			&& App.activeAnim.getFrame() > App.missions.startFrame) {
			App.missions.loadScript(1, App.missions.textLine1);
		}
		updateSlot(0, MAX_SLOTS);
		updateSlot(2, MAX_SLOTS);
	}

	/**
	 * Player states 300 and 400 are PREFETCHED and STARTED. Otherwise, after more than limit calls
	 * while the MIDlet runs, the sound is prepared again and failures are ignored. One counter
	 * serves all slots.
	 */
	private final void updateSlot(int slot, int limit) {
		if(!App.optionsData.unlocked[2]) {
			return;
		}
		boolean flag =
			(SWATlet.sounds[slot].player != null && (SWATlet.sounds[slot].player
				.getState() == 300 || SWATlet.sounds[slot].player.getState() == 400));
		if(flag) {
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
