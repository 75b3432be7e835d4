import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class ResultScreen extends SceneScreen {

    /**
     * The five labels are drawn in this order against getStat(0) to getStat(4), so their order
     * must match the value indices.
     */
    String[] labels = new String[]{
        Localization.getMessage(127),
        Localization.getMessage(128),
        Localization.getMessage(130),
        Localization.getMessage(131),
        Localization.getMessage(132),};
    String description = Localization.getMessage(133);
    Level savedState;
    int selectedIndex;
    SceneScreen parentScreen;
    Command continueCommand = new Command(Localization.getMessage(120), Command.OK, 1);
    Command okCommand = new Command(Localization.getMessage(19), Command.OK, 1);

    /**
     * Prepares the screen. Outside network mode the running script is set
     * aside and the game timer takes over.
     */
    void resetScene() {
        super.resetScene();

        SceneUtils.clearTextCaches();
        this.selectedIndex = 0;
        // In mode 2 the screen starts at index 2. The average in render also starts summing at
        // index 2 in that mode.
        if (Level.partNumber == 2) {
            this.selectedIndex = 2;
        }
        if (!App.missions.active) {
            // set the running script aside while the results are shown
            this.savedState = Level.current;
            Level.current = null;
            App.activeAnim = App.gameClock;
        }
        if (App.missions.active) {
            App.gameCanvas.addCommand(this.continueCommand);
        } else {
            App.gameCanvas.addCommand(this.okCommand);
        }
        // The controller may have been swapped just above, so the sound is synced to the clock of
        // whichever controller is now active.
        App.overlay.setStartTime(App.activeAnim.getFrame());
    }

    /**
     * Removes the commands of this screen and restores the script and
     * controller that were active before it.
     */
    void onHide() {
        App.gameCanvas.removeCommand(this.continueCommand);
        App.gameCanvas.removeCommand(this.okCommand);
        if (!App.missions.active) {
            // restore any saved state
            Level.current = this.savedState;
            if (Level.current != null) {
                Level.current.resumeTiming();
            }
            // This always hands control back to sceneClock, whichever controller was active
            // before resetScene.
            App.activeAnim = App.sceneClock;
        }
        // Syncing happens after the controller switch so the sound follows the restored clock.
        App.overlay.setStartTime(App.activeAnim.getFrame());
        super.onHide();
    }

    ResultScreen(SceneScreen parent) {
        this.parentScreen = parent;
        this.selectedIndex = 0;
        if (Level.partNumber == 2) {
            this.selectedIndex = 2;
        }
    }

    void handleInput() {
        if (App.missions.active) {
            if (App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
                // Each confirm press moves on to the next result. Passing index missions.length -
                // 1 (4 with five missions) leaves for the outro text.
                this.selectedIndex++;
                if (this.selectedIndex > Level2.missions.length - 1) {
                    App.gameCanvas.setScreen(new TextPanel(null, MainMenuScreen2.buildCredits(), true, new SplashScreen()));
                }
            }
        } else if (App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
            App.gameCanvas.setScreen(this.parentScreen);
        }
    }

    /**
     * Draws either the overall rating after the last mission or the result
     * table of a single mission.
     */
    void render(Graphics g) {
        // In network mode nothing is drawn once sceneLoaded has been cleared.
        if (App.missions.active && !Level2.sceneLoaded) {
            return;
        }
        super.render(g);
        int y = App.screenHeight / 4;
        // The value column is as wide as seven digits and ends marginX short of the right edge.
        int valueWidth = Constants.smallFont.stringWidth("9999999");
        int valueX = App.screenWidth - valueWidth - App.marginX;

        // Show the average score over the missions.
        if (App.missions.active && this.selectedIndex >= Level2.missions.length - 1) {
            g.setFont(Constants.titleFont);
            int score = 0;
            int missionCount = 4;
            int start = 0;
            if (Level.partNumber == 2) {
                start = 2;
                missionCount = 2;
            }
            // Slot i holds mission i + 1, so the slots run to missions.length - 2.
            for (int i = start; i < Level2.missions.length - 1; i++) {
                score += App.optionsData.entries[i].accuracy;
            }
            // Integer division truncates, e.g. a sum of 350 over 4 missions shows 87%.
            score /= missionCount;
            SceneUtils.drawText(g, score + "%", App.screenWidth / 2, y, App.topCenterAnchor, App.COLOR_WHITE);
            y += Constants.smallFont.getHeight() + Constants.titleFont.getHeight() / 3;

            g.setFont(Constants.smallFont);
            SceneUtils.drawText(g, Localization.getMessage(121), App.screenWidth / 2, y, App.topCenterAnchor, App.COLOR_SELECTED);
            y += Constants.smallFont.getHeight() + Constants.titleFont.getHeight() / 5;
            SceneUtils.drawText(g, Localization.getMessage(122), App.screenWidth / 2, y, App.topCenterAnchor, App.COLOR_SELECTED);
            y += Constants.smallFont.getHeight() + Constants.titleFont.getHeight() / 2;

            String rank;
            // The bounds are strict: 96 and up gets the first rank, 76 to 95 the second, 51 to 75
            // the third, and anything lower the last.
            if (score > 95) {
                rank = Localization.getMessage(123);
            } else if (score > 75) {
                rank = Localization.getMessage(124);
            } else if (score > 50) {
                rank = Localization.getMessage(125);
            } else {
                rank = Localization.getMessage(126);
            }
            g.setFont(Constants.titleFont);
            SceneUtils.drawText(g, rank, App.screenWidth / 2, y, App.topCenterAnchor, App.COLOR_SELECTED);

        } else {
            g.setFont(Constants.titleFont);
            if (!App.missions.active) {

                if (this.description != null && this.description.length() > 0) {
                    SceneUtils.drawText(g, this.description, App.marginX, y, App.topLeftAnchor, App.COLOR_WHITE);
                    y += Constants.titleFont.getHeight() + Constants.titleFont.getHeight() / 3;
                }

            } else {
                // Results slot i holds mission i + 1, because missions are stored at
                // currentMission - 1. So the name is taken one index ahead of the values.
                SceneUtils.drawText(g, Level2.missions[this.selectedIndex + 1].title, App.marginX,
                        y, App.topLeftAnchor, App.COLOR_WHITE);
                y += Constants.titleFont.getHeight() + Constants.titleFont.getHeight() / 3;
            }

            int deltaY = Constants.smallFont.getHeight() + Constants.smallFont.getHeight() / 6;
            g.setFont(Constants.smallFont);
            for (int i = 0; i < this.labels.length; i++) {
                SceneUtils.drawText(g, this.labels[i], App.marginX, y, App.topLeftAnchor, App.COLOR_NORMAL);
                int color = App.COLOR_SELECTED;
                if (App.missions.active) {
                    SceneUtils.drawText(g, String.valueOf(App.optionsData.entries[this.selectedIndex].getStat(i)), valueX, y, App.topLeftAnchor, color);
                } else {
                    SceneUtils.drawText(g, String.valueOf(App.playerState.stats.getStat(i)), valueX, y, App.topLeftAnchor, color);
                }
                y += deltaY;
            }

        }

    }
}
