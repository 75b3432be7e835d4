import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wrapped text drawn as line images; with autoClose it scrolls up from below the view and leaves
 * once all of it has passed.
 */
class TextPanel extends SceneScreen {

	void resetScene() {
		super.resetScene();
		App.gameCanvas.addCommand(okCommand);
	}

	void onHide() {
		App.gameCanvas.removeCommand(okCommand);	
		super.onHide();
	}
	
	static final int scrollBarWidth = 8;
	static final int textMargin = 8;
	static final int PADDING = 16;
	Command okCommand = new Command(Localization.getMessage(19), Command.OK, 1);
	// scrollOffset is the current scroll position
	int originY, scrollOffset, contentHeight, lineHeight, viewHeight, textWidth;

	boolean autoClose; // close automatically at end of text

	SceneScreen nextScreen;

	Image titleImage;

	Image[] lineImages;

	// whether the contents may be scrolled
	protected boolean scrollable = true;
	// flag if the text is large enough to need scrolling
	protected boolean overflows = true;
	protected int cachedWidth;
	// text width before space is made for the scroll bar
	protected int baseTextWidth;
	// flag set after text has been laid out and top set
	protected boolean laidOut = false;
	// initial viewable portion of the text
	protected int initialViewHeight = 0;
	// text being wrapped
	protected String text;
	// number of lines of text that the lineImages array represents
	protected int lineCount = 0;
	// xpos of scroll bar if scrolling
	protected int barX = 0;

	TextPanel(String title, String text, boolean autoClose, SceneScreen nextScreen) {
		this.nextScreen = nextScreen;
		this.autoClose = autoClose;
		// For example, layoutHeight 320 and marginX 51 give 320 - 2*8 = 304.
		this.textWidth = App.layoutHeight - (App.marginX - 43) * 2;
		this.baseTextWidth = textWidth;
		this.text = text;
		
		String[] lines = SceneUtils.wrapText(this.text, Constants.plainFont, textWidth);
		
		layoutLines(lines);

		lineCount = lines.length;
		
		// Lines are spaced 1.25 font heights, rounded down: a 16 px font gives 20.
		this.lineHeight = Constants.plainFont.getHeight() + (Constants.plainFont.getHeight() / 4);
		this.contentHeight = lineCount * lineHeight;
		this.originY = App.listTop;
		
		if(title != null && title.length() > 0) {
			originY += Constants.titleFont.getHeight() + Constants.plainFont.getHeight() / 4;
			titleImage = SceneUtils.createTextImage(title, Constants.titleFont, 0xFFFFFF);
		}
		viewHeight = App.layoutWidth - (originY - App.panelX);
		if(!autoClose) {
			scrollOffset = 0;
		}
		else {
			// A negative offset places the text one view height below its origin.
			scrollOffset = -viewHeight;
		}
	}

	void layoutLines(String lines[]) {
		lineImages = null;
		
		lineImages = new Image [lines.length];
		for(int i = 0; i < lines.length; i++) {
			
			lineImages[i] = SceneUtils.createTextImage(lines[i], Constants.plainFont, 0xF8D8BD);
						
		}
	}

	void handleInput() {
		if(App.gameCanvas.keyDown[GameScreen.ACTION_DOWN] && scrollable && overflows) {
			scrollBy(10);
		}
		if(App.gameCanvas.keyDown[GameScreen.ACTION_RIGHT] && scrollable && overflows) {
			scrollBy(-10);
		}
		if(App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1])
			{
				goBack();
			}
		
	}

	void goBack() {
		App.gameCanvas.setScreen(nextScreen);
	}

	/**
	 * Clamped to 0 .. contentHeight - viewHeight only without autoClose; with it, passing
	 * contentHeight returns to the next screen.
	 */
	void scrollBy(int pixels) {
		scrollOffset += pixels;
		if(!autoClose && scrollOffset < 0)
			scrollOffset = 0;
		if(!autoClose && viewHeight < contentHeight &&  scrollOffset + viewHeight > contentHeight)
			scrollOffset = contentHeight - viewHeight;
		if(autoClose && scrollOffset > contentHeight) {
			goBack();
		}
	}

	void render(Graphics g) {
		super.render(g);
		int titleX = App.marginX;
		if(!App.soundOn)
			titleX = App.screenHeight - titleX;
		// lay out the text on the first render
		if(!laidOut) {
			initialViewHeight = viewHeight;
		 	if(scrollable) {
		 			// check if contents exceed viewable area
				if(contentHeight > viewHeight) {
					// Wrapping narrows by 8 + 2*8: a 200 px base gives 176.
					overflows = true;

		 			// removes the border size and scroll size values from the textWidth.
					textWidth = baseTextWidth - scrollBarWidth - textMargin * 2;
					
					// wraps the text using the new textWidth.
					String lines[] = SceneUtils.wrapText(text, Constants.plainFont, textWidth);

					// creates the actual text.
					layoutLines(lines);

					// Narrower lines can wrap into more lines, so line count and contentHeight are
					// recomputed.
					lineCount = lines.length;
					
					contentHeight = lineCount * lineHeight;
				}
				else {// No need to scroll
					overflows = false;
				}
			}
			else {
				scrollOffset = viewHeight; // start scrolled by a full view height
			}

			// x position of the scroll bar
			 barX = 43 + textWidth + PADDING - 1;

			laidOut = true;
		}

		g.setFont(Constants.titleFont);

		if(autoClose)
			scrollBy(2);
			
		if(titleImage != null)
			SceneUtils.drawImageRegion(g, titleImage, titleX, App.listTop, App.topLeftAnchor);
		
		int y = originY;
		int x = App.marginX;

		// Lines outside the view rectangle are clipped; the title is drawn before the clip.
		SceneUtils.setClipFlipped(g, App.marginX , y, baseTextWidth, viewHeight);

		if(scrollable && overflows) {
			// vertical
			g.setColor(0xF8D8BD);
			SceneUtils.drawRectFlipped(g, barX, originY + 2, scrollBarWidth, viewHeight - scrollBarWidth);
			
			// Thumb position and length scale a track of viewHeight - 8: view 200, content 400,
			// offset 100 give position 49 and length 97.
			int thumbPos = (int)((viewHeight - scrollBarWidth) * ((double)scrollOffset / contentHeight)) + 1; 
			SceneUtils.fillRectFlipped(g, barX, 2 + originY + thumbPos, scrollBarWidth, (int)((viewHeight - scrollBarWidth) * ((double)initialViewHeight / contentHeight)) + 1);
		}

		g.setFont(Constants.plainFont);
		for(int i = 0; i < lineImages.length; i++) {
			SceneUtils.drawImageRegion(g, lineImages[i], x, y - scrollOffset, App.topLeftAnchor);
			y += lineHeight;
		}
	}
}
