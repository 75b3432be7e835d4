import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

//-----------------------------------------------------------------------------
class OptionMenu extends Scene
{
  int selectedIndex = 0;
  int disabledMask = 0;
  Command firstCommand;
  Command secondCommand;
  String title;
  String[] items;
  Scene nextScreen;
  boolean busy = false;
  boolean closing = false;

  // ------------------------------------------------------------
  void enter()
  {
    super.enter();

    Ui.reset();

    if ( firstCommand != null )
      App.gameCanvas.addCommand( firstCommand );

    if ( secondCommand != null )
      App.gameCanvas.addCommand( secondCommand );
  }

  // ------------------------------------------------------------
  void exit()
  {
    if ( firstCommand != null )
      App.gameCanvas.removeCommand( firstCommand );

    if ( secondCommand != null )
      App.gameCanvas.removeCommand( secondCommand );

    super.exit();
  }

  // ------------------------------------------------------------
  void update()
  {
    if ( App.gameCanvas.keyPressed[MainCanvas.KEY_DOWN] )
    {
      if ( closing )
        return;

      do
      {
        if ( closing )
          break;

        // Adding items.length before the modulo keeps the index non-negative. With 3 items, 2
        // becomes (2+3+1)%3 = 0 and wraps to the top. Bit i of disabledMask skips item i, and at
        // least one item must stay enabled or this loop never ends.
        selectedIndex = selectedIndex + items.length + 1;

        selectedIndex %= items.length;
      }
      while (( 1 << selectedIndex & disabledMask ) != 0 );
    }

    if ( App.gameCanvas.keyPressed[MainCanvas.KEY_UP] )
    {
      if ( closing )
        return;

      do
      {
        // With 3 items, 0 becomes (0+3-1)%3 = 2 and wraps to the bottom.
        selectedIndex = selectedIndex + items.length - 1;
        selectedIndex %= items.length;
      }
      while (( 1 << selectedIndex & disabledMask ) != 0 );
    }

    // busy is raised while the frame is flushed so a second selection cannot start, and select()
    // runs only after the flush.
    if (( App.gameCanvas.keyPressed[MainCanvas.KEY_FIRE] || App.gameCanvas.keyPressed[MainCanvas.COMMAND_1] ) && !busy )
    {
      busy = true;
      ( ( GameCanvas ) App.gameCanvas ).flushGraphics();
      busy = false;

      select();
    }

    if ( App.gameCanvas.keyPressed[MainCanvas.COMMAND_2] ||
         App.gameCanvas.keyPressed[MainCanvas.KEY_SPECIAL] )
    {
      navigate();
    }
  }

  // ------------------------------------------------------------
  void handlePointer( int x, int y )
  {
    // This row layout must match render(). Rows start at menuLeft, a title adds its height plus 4,
    // and each item takes its font height plus 2.
    int i = App.menuLeft;

    if ( title != null && title.length() > 0 )
    {
      i += Res.titleFont.getHeight() + 4;
    }

    // the display is rotated, so the items run along the x axis
    int index = ( x - i ) / ( Res.itemFont.getHeight() + 2 );

    // With a 14 px font (16 px rows), a tap 40 px past the start gives index 2. Integer division
    // rounds toward zero, so a tap up to one row before the start still gives 0. Taps past the
    // list or on disabled items are ignored.
    if ( index < 0 || index >= items.length )
      return;

    if (( 1 << index & disabledMask ) != 0 )
      return;

    // The tapped item is selected even while busy; only the select() call waits.
    selectedIndex = index;

    if ( busy )
      return;

    busy = true;

    ( ( GameCanvas ) App.gameCanvas ).flushGraphics();

    busy = false;

    select();
  }

  // ------------------------------------------------------------
  void navigate()
  {
    // This menu's exit() runs before the next screen is entered. A null next screen closes the
    // app.
    App.gameCanvas.setScreen( nextScreen );

    /* no screen to go back to: quit */
    if ( nextScreen == null )
    {
      App.midlet.destroyApp( false );
      App.midlet.notifyDestroyed();
    }
  }

  // ------------------------------------------------------------
  void select()
  {
  }

  private static final int POLL_INTERVAL = 5;
  private int pollCounter = 0;

  // ------------------------------------------------------------
  void render( Graphics g )
  {
    super.render( g );

    g.setFont( Res.titleFont );

    // The display is rotated, so menuLeft feeds y and menuTop feeds x, the same offsets
    // handlePointer reads.
    int y = App.menuLeft;
    int x = App.menuTop;

    if ( title != null && title.length() > 0 )
    {
      Ui.drawText( g, title, x, y, App.softKeyMargin, 0xFFFFFF );
      y += Res.titleFont.getHeight() + 4;
    }

    g.setFont( Res.itemFont );

    for ( int i = 0; i < items.length; i++ )
    {
      int color = 0xCF7E3E;

      // The highlight wins over the disabled grey.
      if ( i == selectedIndex && !busy )
      {
        color = 0xF8D8BD;
      }
      else if (( 1 << i & disabledMask ) != 0 )
      {
        color = 0x404040;
      }

      Ui.drawText( g, items[i], x, y, App.softKeyMargin, color );

      y += Res.itemFont.getHeight() + 2;
    }

    updateMusic( POLL_INTERVAL );
  }

  // ------------------------------------------------------------
  final private void updateMusic( int interval )
  {
    if ( !App.saveData.flags[2] )
      return;

    boolean musicPlaying = SWATlet.players[5].player != null &&
      SWATlet.players[5].player.getState() == Player.STARTED;

    if ( musicPlaying )
    {
      pollCounter = 0;
    }
    else if ( App.midlet.isPlaying() )
    {
      // While player 5 is not started, the counter grows each frame; on the 6th such frame with
      // interval 5, the player is reloaded and set to loop without end (-1). Any failure is
      // swallowed so the menu keeps drawing, and the next try comes after another interval.
      if ( ++pollCounter > interval )
      {
        pollCounter = 0;

        try
        {
          Sound.stop();
          Sound.load( 5 );

          if ( SWATlet.players[5].player != null )
          {
            SWATlet.players[5].player.setLoopCount( -1 );
            Sound.play( 5 );
          }
        }
        catch ( Throwable t )
        {
        }
      }
    }
  }

  // ------------------------------------------------------------
  OptionMenu(
    String title,
    String firstCommand,
    String secondCommand,
    String[] items,
    Scene nextScreen )
  {
    // The priorities matter: MainCanvas turns priority 1 into COMMAND_1 (select) and priority 2
    // into COMMAND_2 (navigate).
    if ( firstCommand != null )
      this.firstCommand = new Command( firstCommand, Command.OK, 1 );

    if ( secondCommand != null )
      this.secondCommand = new Command( secondCommand, Command.BACK, 2 );

    this.items = items;
    this.title = title;
    this.nextScreen = nextScreen;
  }
}
