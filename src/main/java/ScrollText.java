/*
 * Shows wrapped text as one image per line inside a clipped view. The text scrolls with held
 * direction keys or, when bottom-aligned, crawls on its own until the screen closes. The
 * constructor wraps the text at full width and sizes the view. The first render rewraps narrower
 * if the text overflows and fixes the scrollbar position. Key scrolling and the automatic crawl
 * both go through scrollBy, which either clamps the offset or closes the screen by setting
 * nextScreen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// -----------------------------------------------------------------------------
class ScrollText extends SceneScreen
{
  /**
   * With PADDING, these take 24 px off the text width when a scrollbar is needed.
   */
  static final int scrollBarWidth = 8;
  static final int SCROLL_THUMB_WIDTH = 8;
  static final int PADDING = 16;

  /**
   * Priority 1 makes GameScreen report SOFT_KEY_1, which handleInput() treats as close.
   */
  Command okCommand = new Command( Localization.getMessage( 19 ), Command.OK, 1 );

  /**
   * Top of the text body: listTop, moved down below the title when there is one.
   */
  int originY;
  protected String text;
  int scrollOffset;
  int contentHeight;
  int lineHeight;
  protected int lineCount = 0;
  int viewHeight;
  int textWidth;
  protected int barX = 0;

  boolean autoClose;
  SceneScreen nextScreen;
  Image titleImage;
  Image[] lineImages;

  protected boolean scrollable = true;
  protected boolean overflows = true;
  protected int cachedWidth;
  protected int baseTextWidth;
  protected boolean laidOut = false;
  protected int initialViewHeight = 0;

  // ------------------------------------------------------------
  void resetScene()
  {
    super.resetScene();
    App.gameCanvas.addCommand( okCommand );
  }

  // ------------------------------------------------------------
  void onHide()
  {
    App.gameCanvas.removeCommand( okCommand );
    super.onHide();
  }

  // ------------------------------------------------------------
  ScrollText( String title, String text, boolean bottomAligned, SceneScreen nextScreen )
  {
    this.nextScreen = nextScreen;

    this.autoClose = bottomAligned;

    // The display is rotated, so the text width comes from the content height. The 43 px matches
    // the left edge that barX starts from.
    textWidth = App.layoutHeight - ( App.marginX - 43 ) * 2;

    baseTextWidth = textWidth;

    this.text = text;

    String[] lines = SceneUtils.wrapText( this.text, Constants.plainFont, textWidth );

    layoutLines( lines );

    this.lineCount = lines.length;
    // A quarter of the font height is added as spacing, so a 12 px font gives 15 px lines.
    this.lineHeight = Constants.plainFont.getHeight() + Constants.plainFont.getHeight() / 4;

    contentHeight = this.lineCount * this.lineHeight;
    originY = App.listTop;

    if ( title != null && title.length() > 0 )
    {
      originY += Constants.titleFont.getHeight() + Constants.plainFont.getHeight() / 4;
      titleImage = SceneUtils.createTextImage( title, Constants.titleFont, 0xFFFFFF );
    }

    viewHeight = App.layoutWidth - ( originY - App.panelX );

    if ( !bottomAligned )
    {
      scrollOffset = 0;
    }
    else
    {
      // Starting one view height before the text makes it crawl in from the far edge. At 2 px per
      // frame, a 300 px text in a 200 px view closes after 251 frames, when the offset reaches
      // 302.
      scrollOffset = -viewHeight;
    }
  }

  void layoutLines( String[] lines )
  {
    // Dropping the old array first lets its images be collected before the new ones are made.
    lineImages = null;

    lineImages = new Image[lines.length];

    for ( int i = 0; i < lines.length; i++ )
    {
      lineImages[i] = SceneUtils.createTextImage( lines[i], Constants.plainFont, 0xF8D8BD );
    }
  }

  // ------------------------------------------------------------
  void handleInput()
  {
    // Scrolling reads keyDown, so it moves 10 px every frame the key is held; closing reads keyHit
    // and fires once.
    if ( App.gameCanvas.keyDown[GameScreen.ACTION_DOWN] && scrollable && overflows )
      scrollBy( 10 );

    if ( App.gameCanvas.keyDown[GameScreen.ACTION_RIGHT] && scrollable && overflows )
      scrollBy( -10 );

    if ( App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] ||
         App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1] )
    {
      goBack();
    }
  }

  void goBack()
  {
    App.gameCanvas.setScreen( nextScreen );
  }

  // ------------------------------------------------------------
  void scrollBy( int pixels )
  {
    scrollOffset += pixels;

    // Both clamps apply only to manual scrolling: with content 300, view 200 and offset 95 plus
    // 10, the offset becomes 105 and is clamped to 100. Text shorter than the view is held at 0.
    if ( !autoClose && scrollOffset < 0 )
      scrollOffset = 0;

    if ( !autoClose && viewHeight < contentHeight && scrollOffset + viewHeight > contentHeight )
      scrollOffset = contentHeight - viewHeight;

    // The automatic crawl has no clamp and closes once the whole text has passed.
    if ( autoClose && scrollOffset > contentHeight )
      goBack();
  }

  // ------------------------------------------------------------
  void render( Graphics g )
  {
    super.render( g );

    int x = App.marginX;

    if ( !App.soundOn )
      x = App.screenHeight - x;

    // Overflow-dependent layout runs once, on the first frame, so the rewrap is done only once.
    if ( !laidOut )
    {
      initialViewHeight = viewHeight;

      if ( scrollable )
      {
        if ( contentHeight > viewHeight )
        {
          overflows = true;
          textWidth = baseTextWidth - scrollBarWidth - PADDING;
          String[] lines =
            SceneUtils.wrapText( text, Constants.plainFont, textWidth );

          layoutLines( lines );
          this.lineCount = lines.length;
          // Rewrapping narrower can add lines, so contentHeight is recomputed from the new count.
          this.contentHeight = lineCount * lineHeight;
        }
        else
        {
          overflows = false;
        }
      }
      else
      {
        // Without scrolling, the offset is set to viewHeight, which shifts the lines by one full
        // view.
        scrollOffset = viewHeight;
      }

      // scrollbar position
      barX = 43 + textWidth + PADDING - 1;

      laidOut = true;
    }

    g.setFont( Constants.titleFont );

    // The crawl advances once per rendered frame, not once per key press.
    if ( autoClose )
      scrollBy( 2 );

    if ( titleImage != null )
      SceneUtils.drawImageRegion( g, titleImage, x, App.listTop, App.topLeftAnchor );

    int y = originY;
    // Only the title uses the mirrored x; the body always starts at marginX.
    x = App.marginX;

    SceneUtils.setClipFlipped( g, x, y, baseTextWidth, viewHeight );

    if ( scrollable && overflows )
    {
      g.setColor( 0xF8D8BD );
      SceneUtils.drawRectFlipped( g, barX, originY + 2, scrollBarWidth, viewHeight - SCROLL_THUMB_WIDTH );
      // The thumb moves in proportion to the offset: content 400, view 200 and offset 100 give
      // 100/400*192+1 = 49 px. Its length uses initialViewHeight: 200/400*192+1 = 97 px.
      int thumbPos = ( int ) (( double ) scrollOffset / ( double ) contentHeight *
                ( double ) ( viewHeight - SCROLL_THUMB_WIDTH )) + 1;
      int thumbSize = ( int ) ((( double ) initialViewHeight / ( double ) contentHeight ) *
                ( double ) ( viewHeight - SCROLL_THUMB_WIDTH )) + 1;
      SceneUtils.fillRectFlipped( g, barX, originY + 2 + thumbPos, SCROLL_THUMB_WIDTH, thumbSize );
    }

    g.setFont( Constants.plainFont );

    for ( int i = 0; i < lineImages.length; i++ )
    {
      // Lines outside the view are still drawn; the clip set above hides them.
      SceneUtils.drawImageRegion( g, lineImages[i], x, y - scrollOffset, App.topLeftAnchor );
      y += lineHeight;
    }
  }
}
