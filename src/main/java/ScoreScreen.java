import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class ScoreScreen extends Scene
{
	Command backCommand=new Command(Strings.get(19), Command.OK, 1);
	int scrollX;
	int scrollOffset;
	int maxScroll;
	int viewWidth;
	Scene parentScreen;
	String titleText=Strings.get(35);

	void enter()
	{
		super.enter();
		Utils.prepareScoreList();
		App.gameCanvas.addCommand(backCommand);
	}

	void exit()
	{
		App.gameCanvas.removeCommand(backCommand);
		super.exit();
	}

	ScoreScreen(Scene parent)
	{
		parentScreen=parent;
		// The list height is 10 rows of 1.25 times the large font height. A 16-pixel font gives 10
		// * 20 = 200.
		maxScroll=10 * (Fonts.largeFont.getHeight() + Fonts.largeFont.getHeight() / 4);
		scrollX=App.menuLeft;
		if(titleText != null && titleText.length() > 0) scrollX+=Fonts.smallFont.getHeight() + Fonts.smallFont.getHeight() / 4;
		scrollX+=Fonts.mediumFont.getHeight() + Fonts.mediumFont.getHeight() / 4;
		viewWidth=App.contentHeight - (scrollX - App.contentY);
		scrollOffset=0;
	}

	void update()
	{
		if(App.gameCanvas.keyHeld[13]) scroll(10);
		if(App.gameCanvas.keyHeld[12]) scroll(-10);
		if(App.gameCanvas.keyPressed[16] || App.gameCanvas.keyPressed[20]) { App.gameCanvas.setScene(parentScreen); }
	}

	/**
	 * Clamps the offset to the range 0 to maxScroll - viewWidth. When the list fits the view, only
	 * the lower bound applies. With a view of 150 and a list of 200 the cap is 50.
	 */
	void scroll(int amount)
	{
		scrollOffset+=amount;
		if(scrollOffset < 0) scrollOffset=0;
		if(viewWidth < maxScroll && (scrollOffset + viewWidth > maxScroll)) {  scrollOffset=maxScroll - viewWidth; }
	}

	void render(Graphics graphics)
	{
		super.render(graphics);
		int _y=App.menuLeft;
		// setClip replaces the caller's clip, so it is saved here and restored after drawing.
		int clipX=graphics.getClipX();
		int clipY=graphics.getClipY();
		int clipW=graphics.getClipWidth();
		int clipH=graphics.getClipHeight();
		graphics.setClip(App.contentX, App.contentY, App.contentWidth, App.contentHeight);
		graphics.setFont(Fonts.smallFont);
		if(titleText != null && titleText.length() > 0)
			{  Utils.drawText(graphics, titleText, App.menuTop, _y, App.softKeyMargin, App.COLOR_WHITE);
			_y+=Fonts.smallFont.getHeight() + Fonts.smallFont.getHeight() / 4;
		}
		// draw table header
		int _x2=App.contentHeight / 4;
		int _x1=3 * App.contentHeight / 4;
		_x2+=38;
		_x1+=38;
		graphics.setFont(Fonts.mediumFont);
		Utils.drawText(graphics, Strings.get(21), _x2, _y, 17, App.COLOR_NORMAL);
		Utils.drawText(graphics, Strings.get(22), _x1, _y, 17, App.COLOR_NORMAL);
		// Draw the scores (scrolling)
		graphics.setClip(scrollX, 0, viewWidth, App.screenHeight);
		int rowY=scrollX;
		graphics.setFont(Fonts.largeFont);
		// In Music mode 2 the first two entries are not listed.
		int rowCount=(Music.mode == 2) ? 2 : 0;
		for(int i=rowCount; i < App.saveData.scoreCount; i++)
		{
			Utils.drawText(graphics, Integer.toString(i + 1), _x2, rowY - scrollOffset, 17, App.COLOR_SELECTED);
			Utils.drawText(graphics, Integer.toString(App.saveData.scores[i].getScore(0)), _x1, rowY - scrollOffset, 17, App.COLOR_SELECTED);
			rowY+=Fonts.largeFont.getHeight() + Fonts.largeFont.getHeight() / 4;
		}
		graphics.setClip(clipX, clipY, clipW, clipH);
	}

}
