import javax.microedition.lcdui.Graphics;

class StatsScreen extends TextPanel
{
	ScoreUploader statsData;

	StatsScreen(SceneScreen parent)
	{
		super(null, Localization.getMessage(107), false, parent);
	}

	void resetScene()
	{
		super.resetScene();
		statsData=new ScoreUploader();
		// Loads the stats of the entry at App.selectedIndex.
		statsData.submitAsync(App.selectedIndex);
	}

	void onHide()
	{
		statsData=null;
		super.onHide();
	}

	void render(Graphics graphics)
	{
		super.render(graphics);
		// Status 0 leads to the win screen and a positive status to the lose screen. A negative
		// status keeps this screen.
		if(statsData.result == 0) { App.gameCanvas.setScreen(new StartScreen2(nextScreen, statsData)); }
		else if(statsData.result > 0) { App.gameCanvas.setScreen(new MenuItem(nextScreen)); }
	}

	void onStop() {}

}
