import javax.microedition.lcdui.Graphics;

class StatsScreen extends ScrollText
{
	StatsData statsData;

	StatsScreen(Scene parent)
	{
		super(null, Strings.get(107), false, parent);
	}

	void enter()
	{
		super.enter();
		statsData=new StatsData();
		// Loads the stats of the entry at App.selectedIndex.
		statsData.load(App.selectedIndex);
	}

	void exit()
	{
		statsData=null;
		super.exit();
	}

	void render(Graphics graphics)
	{
		super.render(graphics);
		// Status 0 leads to the win screen and a positive status to the lose screen. A negative
		// status keeps this screen.
		if(statsData.status == 0) { App.gameCanvas.setScene(new WinScreen(parent, statsData)); }
		else if(statsData.status > 0) { App.gameCanvas.setScene(new LoseScreen(parent)); }
	}

	void update() {}

}
