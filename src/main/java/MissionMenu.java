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
     * @param p screen to return to once the menu is dismissed
     */
    MissionMenu(Scene p) {
        super(Lang.get(32), Lang.get(33), Lang.get(34), null, p);

        items = new String[MISSION_COUNT];
        selection = -1;
        for (int i = 0; i < MISSION_COUNT; i++) {
            items[i] = GameController.missions[i + FIRST_MISSION].name;
            if (!GameController.missions[i + FIRST_MISSION].unlocked) {
                // locked missions are disabled
                disabledMask |= (1 << i);
            } else {
                // selection stays -1 only when every listed mission is locked.
                selection = 0;
            }
        }

        // If none of the missions are enabled, display a message indicating this to the user.
        if (selection < 0) {
            closing = true;

            // Pad the list with four blank rows.
            String[] tmp = new String[MISSION_COUNT + 4];
            for (int i = 0; i < items.length; i++) {
                tmp[i] = items[i];
            }
            for (int i = items.length; i < tmp.length; i++) {
                tmp[i] = "";
            }
            int dy = App.contentHeight - 1 * App.menuTop;
            String[] rows = Util.wrapText(Lang.get(191), Fonts.small, dy);
            // put the wrapped message into the last rows if it fits
            if (rows.length < tmp.length) {
                for (int i = 0; i < rows.length; i++) {
                    tmp[tmp.length - rows.length + i] = rows[i];
                }
            }
            items = tmp;
        }
    }

    void select() {
        if (selection == -1) {
            return;
        }

        App.gameState.isLoading = false;
        // The menu position is shifted by FIRST_MISSION to get the mission index.
        App.gameState.startMission(selection + FIRST_MISSION);
    }
}
