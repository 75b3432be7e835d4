class StartScreen2 extends TextPanel {
	/**
	 * The mission is saved as soon as this panel is constructed.
	 */
	StartScreen2(final SceneScreen previous, final ScoreUploader uploader) {
		super(null, Localization.getMessage(118), false, previous);
		App.missionStore.saveMission(App.selectedIndex, uploader);
	}

	void handleInput() {
		// The mission starts only if fire or soft key 1 was hit.
		if (App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
			App.missions.startMission(App.selectedIndex);
		}
	}
}
