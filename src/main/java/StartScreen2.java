class StartScreen2 extends TextPanel {
	/**
	 * The mission is saved as soon as this panel is constructed.
	 */
	StartScreen2(final SceneScreen previous, final ScoreUploader screen) {
		super(null, Localization.getMessage(118), false, previous);
		App.hudRenderer.saveMission(App.selectedIndex, screen);
	}

	void onStop() {
		// The mission starts only if key 16 or key 20 was hit.
		if (App.gameCanvas.keyHit[16] || App.gameCanvas.keyHit[20]) {
			App.missions.startMission(App.selectedIndex);
		}
	}
}
