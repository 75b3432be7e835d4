/**
 * <pre>
 * Menu to let the user select which mission to start.
 * </pre>
 */
class MissionMenu extends OptionMenu {

    /**
     * FIRST_MISSION plus MISSION_COUNT must not exceed missions.length.
     */
    public static int FIRST_MISSION = 0;
    public static int MISSION_COUNT = 5;

    /**
     * @param parent screen to return to once the menu is dismissed
     */
    MissionMenu(SceneScreen parent) {
        super(Localization.getMessage(32), Localization.getMessage(33), Localization.getMessage(34), null, parent);

        options = new String[MISSION_COUNT];
        selected = -1;
        for (int i = 0; i < MISSION_COUNT; i++) {
            options[i] = Level2.missions[i + FIRST_MISSION].title;
            if (!Level2.missions[i + FIRST_MISSION].available) {
                // locked missions are disabled
                disabledMask |= (1 << i);
            } else {
                // selected stays -1 only when every listed mission is locked.
                selected = 0;
            }
        }

        // If none of the missions are enabled, display a message indicating this to the user.
        if (selected < 0) {
            closing = true;

            // Pad the list with four blank rows.
            String[] newOptions = new String[MISSION_COUNT + 4];
            for (int i = 0; i < options.length; i++) {
                newOptions[i] = options[i];
            }
            for (int i = options.length; i < newOptions.length; i++) {
                newOptions[i] = "";
            }
            int width = App.layoutHeight - App.marginX;
            String[] rows = SceneUtils.wrapText(Localization.getMessage(191), Constants.smallFont, width);
            // put the wrapped message into the last rows if it fits
            if (rows.length < newOptions.length) {
                for (int i = 0; i < rows.length; i++) {
                    newOptions[newOptions.length - rows.length + i] = rows[i];
                }
            }
            options = newOptions;
        }
    }

    void onSelect() {
        if (selected == -1) {
            return;
        }

        App.missions.stopPending = false;
        // The menu position is shifted by FIRST_MISSION to get the mission index.
        App.missions.startMission(selected + FIRST_MISSION);
    }
}
