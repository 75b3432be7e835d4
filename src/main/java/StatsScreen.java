/*
 * Text panel that starts an asynchronous mission download for App.selectedIndex when it is shown.
 * Each render checks the result: 0 opens StartScreen2 and a positive value opens MenuItem. Keys
 * are ignored.
 */
import javax.microedition.lcdui.Graphics;

class StatsScreen extends TextPanel
{
	ScoreUploader uploader;

	StatsScreen(SceneScreen parent)
	{
		super(null, Localization.getMessage(107), false, parent);
	}

	void resetScene()
	{
		super.resetScene();
		uploader=new ScoreUploader();
		uploader.downloadMissionAsync(App.selectedIndex);
	}

	void onHide()
	{
		uploader=null;
		super.onHide();
	}

	void render(Graphics graphics)
	{
		super.render(graphics);
		if(uploader.result == 0) { App.gameCanvas.setScreen(new StartScreen2(nextScreen, uploader)); }
		else if(uploader.result > 0) { App.gameCanvas.setScreen(new MenuItem(nextScreen)); }
	}

	void handleInput() {}

}
