import javax.microedition.lcdui.Command;

class LevelOptionScreen extends TextPanel {

   int levelIndex;
   final Command selectCommand = new Command(Localization.getMessage(114), 4, 1);
   final Command backCommand = new Command(Localization.getMessage(115), 2, 2);

   void resetScene() {
      super.resetScene();
      // Select is added first, so with only these two commands the right soft key fires select and
      // the left fires back.
      App.gameCanvas.addCommand(this.selectCommand);
      App.gameCanvas.addCommand(this.backCommand);
   }

   void onHide() {
      App.gameCanvas.removeCommand(this.selectCommand);
      App.gameCanvas.removeCommand(this.backCommand);
      super.onHide();
   }

   LevelOptionScreen(SceneScreen nextScreen, int levelIndex) {
      super((String)null, new StringBuffer().append(Localization.getMessage(113)).append(Level2.missions[levelIndex].title).toString(), false, nextScreen);
      this.levelIndex = levelIndex;
   }

   void onStop() {
      // The level is set only if fire or a priority-1 command was hit since the previous frame.
      if (App.gameCanvas.keyHit[16] || App.gameCanvas.keyHit[20]) {
         App.hudRenderer.deleteMission(this.levelIndex);
      }

      // It returns to the menu once the level is confirmed or declined.
      if (App.gameCanvas.keyHit[16] || App.gameCanvas.keyHit[20] || App.gameCanvas.keyHit[19] || App.gameCanvas.keyHit[21]) {
         App.gameCanvas.setScreen(this.nextScreen);
      }
   }
}
