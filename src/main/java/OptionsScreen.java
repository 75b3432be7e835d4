import javax.microedition.lcdui.Graphics;

class OptionsScreen extends OptionMenu
{
	private final String[] optionItems= {Strings.get(44), Strings.get(45), Strings.get(46), Strings.get(47), Strings.get(42)};
	private final String[] toggleLabels= {Strings.get(50), Strings.get(49)};
	private final String[] choiceLabels= {Strings.get(39), Strings.get(40), Strings.get(41)};
	/**
	 * Indices 0-3 are on/off toggles. The last item (index 4) cycles through choiceLabels.
	 */
	boolean[] toggles= new boolean[4];
	int choiceIndex;

	OptionsScreen(Scene parent)
	{
		super(Strings.get(48), Strings.get(43), Strings.get(34), null, parent);
		items= optionItems;
	}

	void enter()
	{
		// Edits a copy of the saved values, so they persist only through select().
		System.arraycopy(App.saveData.toggles, 0, toggles, 0, toggles.length);
		choiceIndex=App.saveData.choiceIndex;
		super.enter();
	}

	void update()
	{
		if(App.gameCanvas.keyPressed[16])
		{
			// Cycles 0, 1, 2, then back to 0.
			if(selectedIndex == items.length - 1) { choiceIndex=(choiceIndex + 1) % choiceLabels.length; }
			else {  toggles[selectedIndex]= !toggles[selectedIndex]; }
		}
		else {  super.update(); }
	}

	void handlePointer(int x, int y)
	{
		int labelWidth=App.menuLeft;
		if(title != null && title.length() > 0) labelWidth+=Fonts.smallFont.getHeight() + 4;
		// Each row spans the medium font height plus 2. Rows whose bit is set in disabledMask
		// ignore taps.
		int index=(x - labelWidth) / (Fonts.mediumFont.getHeight() + 2);
		if(index >= 0 && index < items.length && (((1 << index) & disabledMask) == 0))
		{
			selectedIndex=index;
			if(selectedIndex == items.length - 1) { choiceIndex=(choiceIndex + 1) % choiceLabels.length; }
			else {  toggles[selectedIndex]= !toggles[selectedIndex]; }
		}
	}

	void render(Graphics graphics)
	{
		super.render(graphics);
		int _x= App.menuLeft;
		// Rows are drawn with the same medium-height-plus-2 step used by handlePointer.
		if(title != null && title.length() > 0) _x+=Fonts.smallFont.getHeight() + Fonts.smallFont.getHeight() / 3;
		graphics.setFont(Fonts.mediumFont);
		int rightMargin=App.screenWidth - App.menuTop;
		int bottomMargin=App.screenHeight - App.menuTop;
		for(int i=0; i < items.length; i++)
		{
			int color=App.COLOR_NORMAL;
			if(i == selectedIndex) { color=App.COLOR_SELECTED; }
			else if(((1 << i) & disabledMask) != 0) color=App.COLOR_NORMAL;

			String label;
			if(i == items.length - 1) { label=choiceLabels[choiceIndex]; }
			else {  label=toggles[i] ? toggleLabels[0] : toggleLabels[1]; }

			Utils.drawText(graphics, label, bottomMargin, _x, Graphics.TOP | Graphics.RIGHT, color);
			_x+=Fonts.mediumFont.getHeight() + 2;
		}
	}

	/**
	 * Writes the working copy back and saves before leaving.
	 */
	void select()
	{
		System.arraycopy(toggles, 0, App.saveData.toggles, 0, toggles.length);
		App.saveData.choiceIndex=choiceIndex;
		App.saveData.save();
		navigate();
	}

}
