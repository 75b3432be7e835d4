/*
 * Shows a five-row options menu. The first four rows are on/off toggles and the last cycles
 * through three choices. resetScene copies the saved values into local fields, and input edits
 * only those copies. onSelect writes them back, saves the settings and navigates away. render
 * draws each row's current value, one row step of smallFont height plus 2 apart.
 */
import javax.microedition.lcdui.Graphics;

class OptionsScreen extends OptionMenu
{
	private final String[] optionItems= {Localization.getMessage(44), Localization.getMessage(45), Localization.getMessage(46), Localization.getMessage(47), Localization.getMessage(42)};
	private final String[] toggleLabels= {Localization.getMessage(50), Localization.getMessage(49)};
	private final String[] choiceLabels= {Localization.getMessage(39), Localization.getMessage(40), Localization.getMessage(41)};
	/**
	 * One toggle for each row except the last. Its length sets how many entries are copied to and
	 * from the settings.
	 */
	boolean[] toggles= new boolean[4];
	int choiceIndex;

	OptionsScreen(SceneScreen parent)
	{
		super(Localization.getMessage(48), Localization.getMessage(43), Localization.getMessage(34), null, parent);
		options= optionItems;
	}

	void resetScene()
	{
		// Edits a copy of the saved values, so they persist only through onSelect().
		System.arraycopy(App.optionsData.toggles, 0, toggles, 0, toggles.length);
		choiceIndex=App.optionsData.difficulty;
		super.resetScene();
	}

	void handleInput()
	{
		if(App.gameCanvas.keyHit[GameScreen.ACTION_FIRE])
		{
			// Fire on the last row cycles the choice 0→1→2→0. On any other row it flips that row's
			// toggle.
			if(selected == options.length - 1) { choiceIndex=(choiceIndex + 1) % choiceLabels.length; }
			else {  toggles[selected]= !toggles[selected]; }
		}
		else {  super.handleInput(); }
	}

	void handlePointer(int x, int y)
	{
		int listStart=App.listTop;
		if(title != null && title.length() > 0) listStart+=Constants.titleFont.getHeight() + 4;
		// Rows are one smallFont height plus 2 apart. Integer division truncates toward zero, so
		// an offset of -5 with a 14-pixel pitch gives row 0. Rows set in disabledMask are ignored.
		int index=(x - listStart) / (Constants.smallFont.getHeight() + 2);
		if(index >= 0 && index < options.length && (((1 << index) & disabledMask) == 0))
		{
			selected=index;
			if(selected == options.length - 1) { choiceIndex=(choiceIndex + 1) % choiceLabels.length; }
			else {  toggles[selected]= !toggles[selected]; }
		}
	}

	void render(Graphics graphics)
	{
		super.render(graphics);
		int y= App.listTop;
		if(title != null && title.length() > 0) y+=Constants.titleFont.getHeight() + Constants.titleFont.getHeight() / 3;
		graphics.setFont(Constants.smallFont);
		int rightMargin=App.screenWidth - App.marginX;
		int bottomMargin=App.screenHeight - App.marginX;
		for(int i=0; i < options.length; i++)
		{
			int color=App.COLOR_NORMAL;
			if(i == selected) { color=App.COLOR_SELECTED; }
			else if(((1 << i) & disabledMask) != 0) color=App.COLOR_NORMAL;

			String label;
			// The last row shows the choice label. Other rows show message 50 when on and message
			// 49 when off.
			if(i == options.length - 1) { label=choiceLabels[choiceIndex]; }
			else {  label=toggles[i] ? toggleLabels[0] : toggleLabels[1]; }

			// Values are drawn right-anchored in the selected or normal colour.
			SceneUtils.drawText(graphics, label, bottomMargin, y, Graphics.TOP | Graphics.RIGHT, color);
			y+=Constants.smallFont.getHeight() + 2;
		}
	}

	void onSelect()
	{
		// Only here do the edits reach App.optionsData and storage.
		System.arraycopy(toggles, 0, App.optionsData.toggles, 0, toggles.length);
		App.optionsData.difficulty=choiceIndex;
		App.optionsData.saveSettings();
		navigate();
	}

}
