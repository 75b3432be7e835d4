import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// -----------------------------------------------------------------------------
class ScrollText extends Scene
{
  static final int SCROLL_BAR_WIDTH = 8;
  static final int SCROLL_THUMB_WIDTH = 8;
  static final int PADDING = 16;

  /**
   * Priority 1 makes MainCanvas report COMMAND_1, which update() treats as close.
   */
  Command closeCommand = new Command( Text.lookup( 19 ), Command.OK, 1 );

  int top;
  protected String text;
  int scrollOffset;
  int contentHeight;
  int lineHeight;
  protected int lineCount = 0;
  int viewHeight;
  int textWidth;
  protected int scrollbarX = 0;

  boolean bottomAligned;
  Scene parent;
  Image titleImage;
  Image[] lineImages;

  protected boolean scrollEnabled = true;
  protected boolean hasScrollbar = true;
  protected int pendingWidth;
  protected int fullTextWidth;
  protected boolean laidOut = false;
  protected int thumbSize = 0;

  // ------------------------------------------------------------
  void enter()
  {
    super.enter();
    App.gameCanvas.addCommand( closeCommand );
  }

  // ------------------------------------------------------------
  void exit()
  {
    App.gameCanvas.removeCommand( closeCommand );
    super.exit();
  }

  // ------------------------------------------------------------
  ScrollText( String title, String text, boolean bottomAligned, Scene parent )
  {
    this.parent = parent;

    this.bottomAligned = bottomAligned;

    // The display is rotated, so the text width comes from the content height. The 43 px matches
    // the left edge that scrollbarX starts from.
    textWidth = App.contentHeight - ( App.menuTop - 43 ) * 2;

    fullTextWidth = textWidth;

    this.text = text;

    String[] lines = Ui.wrapText( this.text, Res.textFont, textWidth );

    setLines( lines );

    this.lineCount = lines.length;
    // Lines are spaced by font height plus a quarter, so a 16 px font gives 20 px lines.
    this.lineHeight = Res.textFont.getHeight() + Res.textFont.getHeight() / 4;

    contentHeight = this.lineCount * this.lineHeight;
    top = App.menuLeft;

    if ( title != null && title.length() > 0 )
    {
      top += Res.titleFont.getHeight() + Res.textFont.getHeight() / 4;
      titleImage = Ui.createTextImage( title, Res.titleFont, 0xFFFFFF );
    }

    viewHeight = App.contentWidth - ( top - App.contentX );

    if ( !bottomAligned )
    {
      scrollOffset = 0;
    }
    else
    {
      // Bottom-aligned text starts one view below and moves 2 px per frame. Once the offset passes
      // contentHeight the screen closes; with viewHeight 200 and contentHeight 400 that takes
      // about 300 frames.
      scrollOffset = -viewHeight;
    }
  }

  void setLines( String[] lines )
  {
    lineImages = null;

    lineImages = new Image[lines.length];

    for ( int i = 0; i < lines.length; i++ )
    {
      lineImages[i] = Ui.createTextImage( lines[i], Res.textFont, 0xF8D8BD );
    }
  }

  // ------------------------------------------------------------
  void update()
  {
    // Held keys scroll 10 px every frame, but only when the text overflows.
    if ( App.gameCanvas.keyHeld[MainCanvas.KEY_DOWN] && scrollEnabled && hasScrollbar )
      scrollBy( 10 );

    if ( App.gameCanvas.keyHeld[MainCanvas.KEY_UP] && scrollEnabled && hasScrollbar )
      scrollBy( -10 );

    if ( App.gameCanvas.keyPressed[MainCanvas.KEY_FIRE] ||
         App.gameCanvas.keyPressed[MainCanvas.COMMAND_1] )
    {
      close();
    }
  }

  void close()
  {
    App.gameCanvas.setScreen( parent );
  }

  // ------------------------------------------------------------
  void scrollBy( int pixels )
  {
    scrollOffset += pixels;

    // Free scrolling is clamped to 0 .. contentHeight - viewHeight when the text overflows.
    // Bottom-aligned scrolling is not clamped.
    if ( !bottomAligned && scrollOffset < 0 )
      scrollOffset = 0;

    if ( !bottomAligned && viewHeight < contentHeight && scrollOffset + viewHeight > contentHeight )
      scrollOffset = contentHeight - viewHeight;

    if ( bottomAligned && scrollOffset > contentHeight )
      close();
  }

  // ------------------------------------------------------------
  void render( Graphics g )
  {
    super.render( g );

    int y = App.menuTop;

    if ( !App.soundEnabled )
      y = App.screenHeight - y;

    // Layout runs once, on the first frame. Overflowing text is rewrapped 24 px narrower to make
    // room for the bar, which can add lines and raise contentHeight.
    if ( !laidOut )
    {
      thumbSize = viewHeight;

      if ( scrollEnabled )
      {
        if ( contentHeight > viewHeight )
        {
          hasScrollbar = true;
          textWidth = fullTextWidth - SCROLL_BAR_WIDTH - PADDING;
          String[] lines =
            Ui.wrapText( text, Res.textFont, textWidth );

          setLines( lines );
          this.lineCount = lines.length;
          this.contentHeight = lineCount * lineHeight;
        }
        else
        {
          hasScrollbar = false;
        }
      }
      else
      {
        scrollOffset = viewHeight;
      }

      // scrollbar position
      scrollbarX = 43 + textWidth + PADDING - 1;

      laidOut = true;
    }

    g.setFont( Res.titleFont );

    if ( bottomAligned )
      scrollBy( 2 );

    if ( titleImage != null )
      Ui.drawImage( g, titleImage, y, App.menuLeft, App.softKeyMargin );

    int x = top;
    y = App.menuTop;

    Ui.drawPanel( g, y, x, fullTextWidth, viewHeight );

    if ( scrollEnabled && hasScrollbar )
    {
      g.setColor( 0xF8D8BD );
      Ui.fillTrack( g, scrollbarX, top + 2, SCROLL_BAR_WIDTH, viewHeight - SCROLL_THUMB_WIDTH );
      // Thumb position and size are scaled onto a track of viewHeight - 8. An offset of 100 in 400
      // with a view of 200 gives 100/400*192+1 = 49 and a size of 200/400*192+1 = 97.
      // contentHeight exceeds viewHeight here, so it is never zero.
      int off = ( int ) (( double ) scrollOffset / ( double ) contentHeight *
                ( double ) ( viewHeight - SCROLL_THUMB_WIDTH )) + 1;
      int size = ( int ) ((( double ) thumbSize / ( double ) contentHeight ) *
                ( double ) ( viewHeight - SCROLL_THUMB_WIDTH )) + 1;
      Ui.fillThumb( g, scrollbarX, top + 2 + off, SCROLL_THUMB_WIDTH, size );
    }

    g.setFont( Res.textFont );

    for ( int i = 0; i < lineImages.length; i++ )
    {
      // Lines run along x because of the rotation, each one lineHeight further, shifted back by
      // scrollOffset.
      Ui.drawImage( g, lineImages[i], y, x - scrollOffset, App.softKeyMargin );
      x += lineHeight;
    }
  }
}
