import javax.microedition.lcdui.Command;

class LevelOptionScreen extends TextPanel {

   int levelIndex;
   final Command deleteCommand = new Command(Localization.getMessage(114), Command.OK, 1);
   final Command cancelCommand = new Command(Localization.getMessage(115), Command.BACK, 2);

   void resetScene() {
      super.resetScene();
      // Delete is added first, so with only these two commands the right soft key fires delete and
      // the left fires cancel.
      App.gameCanvas.addCommand(this.deleteCommand);
      App.gameCanvas.addCommand(this.cancelCommand);
   }

   void onHide() {
      App.gameCanvas.removeCommand(this.deleteCommand);
      App.gameCanvas.removeCommand(this.cancelCommand);
      super.onHide();
   }

   LevelOptionScreen(SceneScreen nextScreen, int levelIndex) {
      super(null, Localization.getMessage(113) + Level2.missions[levelIndex].title, false, nextScreen);
      this.levelIndex = levelIndex;
   }

   void handleInput() {
      // The mission is deleted only if fire or a priority-1 command was hit since the previous frame.
      if (App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) {
         App.missionStore.deleteMission(this.levelIndex);
      }

      // It returns to the menu once the deletion is confirmed or declined.
      if (App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2] || App.gameCanvas.keyHit[GameScreen.KEY_SPECIAL]) {
         App.gameCanvas.setScreen(this.nextScreen);
      }
   }
}
