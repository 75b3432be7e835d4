import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class ResultScreen extends Scene {

    /**
     * The five labels are drawn in this order against getValue(0) to getValue(4), so their order
     * must match the value indices.
     */
    String[] labels = new String[]{
        Lang.get(127),
        Lang.get(128),
        Lang.get(130),
        Lang.get(131),
        Lang.get(132),};
    String description = Lang.get(133);
    Script savedState;
    int selectedIndex;
    Scene parentScreen;
    Command continueCommand = new Command(Lang.get(120), Command.OK, 1);
    Command backCommand = new Command(Lang.get(19), Command.OK, 1);

    /**
     * Prepares the screen. Outside network mode the running script is set
     * aside and the game timer takes over.
     */
    void enter() {
        super.enter();

        Util.prepareScreen();
        this.selectedIndex = 0;
        // In mode 2 the screen starts at index 2. The average in render also starts summing at
        // index 2 in that mode.
        if (Script.mode == 2) {
            this.selectedIndex = 2;
        }
        if (!App.gameState.isNetwork) {
            // set the running script aside while the results are shown
            this.savedState = Script.current;
            Script.current = null;
            App.activeController = App.gameTimer;
        }
        if (App.gameState.isNetwork) {
            App.gameCanvas.addCommand(this.continueCommand);
        } else {
            App.gameCanvas.addCommand(this.backCommand);
        }
        // The controller may have been swapped just above, so the sound is synced to the clock of
        // whichever controller is now active.
        App.soundPlayer.sync(App.activeController.getTime());
    }

    /**
     * Removes the commands of this screen and restores the script and
     * controller that were active before it.
     */
    void exit() {
        App.gameCanvas.removeCommand(this.continueCommand);
        App.gameCanvas.removeCommand(this.backCommand);
        if (!App.gameState.isNetwork) {
            // restore any saved state
            Script.current = this.savedState;
            if (Script.current != null) {
                Script.current.resume();
            }
            // This always hands control back to playerController, whichever controller was active
            // before enter.
            App.activeController = App.playerController;
        }
        // Syncing happens after the controller switch so the sound follows the restored clock.
        App.soundPlayer.sync(App.activeController.getTime());
        super.exit();
    }

    ResultScreen(Scene scene) {
        this.parentScreen = scene;
        this.selectedIndex = 0;
        if (Script.mode == 2) {
            this.selectedIndex = 2;
        }
    }

    void update() {
        if (App.gameState.isNetwork) {
            if (App.gameCanvas.keyPressed[GameController.KEY_UP] || App.gameCanvas.keyPressed[GameController.KEY_OK]) {
                // Each confirm press moves on to the next result. Passing index missions.length -
                // 1 (4 with five missions) leaves for the outro text.
                this.selectedIndex++;
                if (this.selectedIndex > GameController.missions.length - 1) {
                    App.gameCanvas.setScreen(new ScrollText(null, Outro.getText(), true, new LoadingScreen()));
                }
            }
        } else if (App.gameCanvas.keyPressed[GameController.KEY_UP] || App.gameCanvas.keyPressed[GameController.KEY_OK]) {
            App.gameCanvas.setScreen(this.parentScreen);
        }
    }

    /**
     * Draws either the overall rating after the last mission or the result
     * table of a single mission.
     */
    void render(Graphics g) {
        // In network mode nothing is drawn once isFirstRun has been cleared.
        if (App.gameState.isNetwork && !GameController.isFirstRun) {
            return;
        }
        super.render(g);
        int y = App.screenHeight / 4;
        // The value column is as wide as seven digits and ends menuTop short of the right edge.
        int w = Fonts.small.stringWidth("9999999");
        int valueX = App.screenWidth - w - App.menuTop;

        // Show the average score over the missions.
        if (App.gameState.isNetwork && this.selectedIndex >= GameController.missions.length - 1) {
            g.setFont(Fonts.large);
            int score = 0;
            int missions = 4;
            int start = 0;
            if (Script.mode == 2) {
                start = 2;
                missions = 2;
            }
            for (int i = start; i < GameController.missions.length; i++) {
                score += App.saveData.results[i].score;
            }
            // Integer division truncates, e.g. a sum of 350 over 4 missions shows 87%.
            score /= missions;
            Util.drawText(g, score + "%", App.screenWidth / 2, y, App.textPadding, 16777215);
            y += Fonts.small.getHeight() + Fonts.large.getHeight() / 3;

            g.setFont(Fonts.small);
            Util.drawText(g, Lang.get(121), App.screenWidth / 2, y, App.textPadding, 16308413);
            y += Fonts.small.getHeight() + Fonts.large.getHeight() / 5;
            Util.drawText(g, Lang.get(122), App.screenWidth / 2, y, App.textPadding, 16308413);
            y += Fonts.small.getHeight() + Fonts.large.getHeight() / 2;

            String rank;
            // The bounds are strict: 96 and up gets the first rank, 76 to 95 the second, 51 to 75
            // the third, and anything lower the last.
            if (score > 95) {
                rank = Lang.get(123);
            } else if (score > 75) {
                rank = Lang.get(124);
            } else if (score > 50) {
                rank = Lang.get(125);
            } else {
                rank = Lang.get(126);
            }
            g.setFont(Fonts.large);
            Util.drawText(g, rank, App.screenWidth / 2, y, App.textPadding, 16308413);

        } else {
            g.setFont(Fonts.large);
            if (!App.gameState.isNetwork) {

                if (this.description != null && this.description.length() > 0) {
                    Util.drawText(g, this.description, App.menuTop, y, App.softKeyMargin, 16777215);
                    y += Fonts.large.getHeight() + Fonts.large.getHeight() / 3;
                }

            } else {
                // Results slot i holds mission i + 1, because missions are stored at
                // currentMission - 1. So the name is taken one index ahead of the values.
                Util.drawText(g, GameController.missions[this.selectedIndex + 1].name, App.menuTop,
                        y, App.softKeyMargin, 16777215);
                y += Fonts.large.getHeight() + Fonts.large.getHeight() / 3;
            }

            int deltaY = Fonts.small.getHeight() + Fonts.small.getHeight() / 6;
            g.setFont(Fonts.small);
            for (int i = 0; i < this.labels.length; i++) {
                Util.drawText(g, this.labels[i], App.menuTop, y, App.softKeyMargin, 13598270);
                int color = 16308413;
                if (App.gameState.isNetwork) {
                    Util.drawText(g, String.valueOf(App.saveData.results[this.selectedIndex].getValue(i)), valueX, y, App.softKeyMargin, color);
                } else {
                    Util.drawText(g, String.valueOf(App.playerStats.stats.getValue(i)), valueX, y, App.softKeyMargin, color);
                }
                y += deltaY;
            }

        }

    }
}
