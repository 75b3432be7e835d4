/*
 * Shows the saved score for each mission in a two-column table under a title. The rows scroll
 * vertically inside a clip. While the down or right key is held, the table scrolls by 10 each
 * frame. Fire or soft key 1 goes back to the parent screen. The constructor sets where the rows
 * start (scrollX), the space left for them (viewWidth) and the scroll range (maxScroll).
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class ScoreScreen extends SceneScreen
{
	Command backCommand=new Command(Localization.getMessage(19), Command.OK, 1);
	int scrollX;
	int scrollOffset;
	int maxScroll;
	int viewWidth;
	SceneScreen parentScreen;
	String titleText=Localization.getMessage(35);

	void resetScene()
	{
		super.resetScene();
		SceneUtils.clearTextCaches();
		App.gameCanvas.addCommand(backCommand);
	}

	void onHide()
	{
		App.gameCanvas.removeCommand(backCommand);
		super.onHide();
	}

	ScoreScreen(SceneScreen parent)
	{
		parentScreen=parent;
		// The height of ten rows. For example, with a 16-pixel plain font the row pitch is
		// 16+4=20, giving 200.
		maxScroll=10 * (Constants.plainFont.getHeight() + Constants.plainFont.getHeight() / 4);
		scrollX=App.listTop;
		if(titleText != null && titleText.length() > 0) scrollX+=Constants.titleFont.getHeight() + Constants.titleFont.getHeight() / 4;
		scrollX+=Constants.smallFont.getHeight() + Constants.smallFont.getHeight() / 4;
		// The panel height left below the title and header.
		viewWidth=App.layoutHeight - (scrollX - App.panelY);
		scrollOffset=0;
	}

	void handleInput()
	{
		if(App.gameCanvas.keyDown[GameScreen.ACTION_DOWN]) scroll(10);
		if(App.gameCanvas.keyDown[GameScreen.ACTION_RIGHT]) scroll(-10);
		if(App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1]) { App.gameCanvas.setScreen(parentScreen); }
	}

	void scroll(int amount)
	{
		scrollOffset+=amount;
		if(scrollOffset < 0) scrollOffset=0;
		// The offset is clamped so the last row stays in view. For example, with maxScroll 200 and
		// viewWidth 120 it stops at 80. When the view is at least maxScroll tall, only the lower
		// bound of 0 applies.
		if(viewWidth < maxScroll && (scrollOffset + viewWidth > maxScroll)) {  scrollOffset=maxScroll - viewWidth; }
	}

	void render(Graphics graphics)
	{
		super.render(graphics);
		int y=App.listTop;
		int clipX=graphics.getClipX();
		int clipY=graphics.getClipY();
		int clipW=graphics.getClipWidth();
		int clipH=graphics.getClipHeight();
		// Restricts drawing to the panel. The caller's clip, saved above, is restored at the end.
		graphics.setClip(App.panelX, App.panelY, App.layoutWidth, App.layoutHeight);
		graphics.setFont(Constants.titleFont);
		if(titleText != null && titleText.length() > 0)
			{  SceneUtils.drawText(graphics, titleText, App.marginX, y, App.topLeftAnchor, App.COLOR_WHITE);
			y+=Constants.titleFont.getHeight() + Constants.titleFont.getHeight() / 4;
		}
		// draw table header
		int missionX=App.layoutHeight / 4;
		int scoreX=3 * App.layoutHeight / 4;
		missionX+=38;
		scoreX+=38;
		graphics.setFont(Constants.smallFont);
		SceneUtils.drawText(graphics, Localization.getMessage(21), missionX, y, 17, App.COLOR_NORMAL);
		SceneUtils.drawText(graphics, Localization.getMessage(22), scoreX, y, 17, App.COLOR_NORMAL);
		// Draw the scores (scrolling)
		graphics.setClip(scrollX, 0, viewWidth, App.screenHeight);
		int rowY=scrollX;
		graphics.setFont(Constants.plainFont);
		// In part 2 the first two entries are not listed.
		int firstEntry=(Level.partNumber == 2) ? 2 : 0;
		// One row for each entry below defaultLevel, showing its 1-based number and its stat 0.
		for(int i=firstEntry; i < App.optionsData.defaultLevel; i++)
		{
			SceneUtils.drawText(graphics, Integer.toString(i + 1), missionX, rowY - scrollOffset, 17, App.COLOR_SELECTED);
			SceneUtils.drawText(graphics, Integer.toString(App.optionsData.entries[i].getStat(0)), scoreX, rowY - scrollOffset, 17, App.COLOR_SELECTED);
			rowY+=Constants.plainFont.getHeight() + Constants.plainFont.getHeight() / 4;
		}
		graphics.setClip(clipX, clipY, clipW, clipH);
	}

}
