/**
 * Lists missionCount titles from Level2.missions starting at firstMission, so Level2.initMissions
 * must have run first. Each unavailable mission sets its bit in disabledMask. If none is
 * available, selected stays -1, closing is set and four extra rows are appended; wrapped message
 * 191 fills the last rows when it has fewer lines than the list. onSelect ignores -1, clears
 * stopPending and starts the chosen mission by its absolute index.
 */
class MissionMenuItem extends OptionMenu {

	public static int firstMission = 0;
	public static int missionCount = 5;

	MissionMenuItem(SceneScreen previous) {
		super(Localization.getMessage(32), Localization
				.getMessage(33), Localization.getMessage(34),
				null, previous);
		options = new String[missionCount];
		selected = -1;
		for (int i = 0; i < missionCount; ++i) {
			options[i] = Level2.missions[i + firstMission].title;
			// Missions not available are disabled through bit i of disabledMask; any available one sets
			// selected to 0.
			if (!Level2.missions[i + firstMission].available)
				disabledMask |= 1 << i;
			else
				selected = 0;
		}
		if (selected < 0) {
			closing = true;
			String newOptions[] = new String[missionCount + 4];
			for (int i = 0; i < options.length; ++i)
				newOptions[i] = options[i];
			for (int i = options.length; i < newOptions.length; ++i)
				newOptions[i] = ""; 
			int width = App.layoutHeight - App.marginX;
			String lines[] = SceneUtils.wrapText(Localization
					.getMessage(191), Constants.smallFont,
					width);
			if (lines.length < newOptions.length) {
				for (int i = 0; i < lines.length; ++i) {
					newOptions[newOptions.length - lines.length + i] = lines[i];
				}
			}
			options = newOptions;
		}
	}

	void onSelect() {
		if (selected == -1)
			return;
		App.missions.stopPending = false;
		App.missions.startMission(selected + firstMission);
	}
}
