import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

//-----------------------------------------------------------------------------
class OptionMenu extends SceneScreen
{
  int selected = 0;
  int disabledMask = 0;
  Command firstCommand;
  Command secondCommand;
  String title;
  String[] options;
  SceneScreen nextScreen;
  boolean busy = false;
  boolean closing = false;

  // ------------------------------------------------------------
  void resetScene()
  {
    super.resetScene();

    SceneUtils.clearTextCaches();

    if ( firstCommand != null )
      App.gameCanvas.addCommand( firstCommand );

    if ( secondCommand != null )
      App.gameCanvas.addCommand( secondCommand );
  }

  // ------------------------------------------------------------
  void onHide()
  {
    if ( firstCommand != null )
      App.gameCanvas.removeCommand( firstCommand );

    if ( secondCommand != null )
      App.gameCanvas.removeCommand( secondCommand );

    super.onHide();
  }

  // ------------------------------------------------------------
  void handleInput()
  {
    if ( App.gameCanvas.keyHit[GameScreen.ACTION_DOWN] )
    {
      if ( closing )
        return;

      do
      {
        if ( closing )
          break;

        // Adding options.length before the modulo keeps the index non-negative. With 3 items, 2
        // becomes (2+3+1)%3 = 0 and wraps to the top. Bit i of disabledMask skips item i, and at
        // least one item must stay enabled or this loop never ends.
        selected = selected + options.length + 1;

        selected %= options.length;
      }
      while (( 1 << selected & disabledMask ) != 0 );
    }

    if ( App.gameCanvas.keyHit[GameScreen.ACTION_RIGHT] )
    {
      if ( closing )
        return;

      do
      {
        // With 3 items, 0 becomes (0+3-1)%3 = 2 and wraps to the bottom.
        selected = selected + options.length - 1;
        selected %= options.length;
      }
      while (( 1 << selected & disabledMask ) != 0 );
    }

    // busy is raised while the frame is flushed so a second selection cannot start, and onSelect()
    // runs only after the flush.
    if (( App.gameCanvas.keyHit[GameScreen.ACTION_FIRE] || App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1] ) && !busy )
    {
      busy = true;
      App.gameCanvas.flushGraphics();
      busy = false;

      onSelect();
    }

    if ( App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2] ||
         App.gameCanvas.keyHit[GameScreen.KEY_SPECIAL] )
    {
      navigate();
    }
  }

  // ------------------------------------------------------------
  void handlePointer( int x, int y )
  {
    // This row layout must match render(). Rows start at listTop, a title adds its height plus 4,
    // and each item takes its font height plus 2.
    int listStart = App.listTop;

    if ( title != null && title.length() > 0 )
    {
      listStart += Constants.titleFont.getHeight() + 4;
    }

    // the display is rotated, so the items run along the x axis
    int index = ( x - listStart ) / ( Constants.smallFont.getHeight() + 2 );

    // With a 14 px font (16 px rows), a tap 40 px past the start gives index 2. Integer division
    // rounds toward zero, so a tap up to one row before the start still gives 0. Taps past the
    // list or on disabled items are ignored.
    if ( index < 0 || index >= options.length )
      return;

    if (( 1 << index & disabledMask ) != 0 )
      return;

    // The tapped item is selected even while busy; only the onSelect() call waits.
    selected = index;

    if ( busy )
      return;

    busy = true;

    App.gameCanvas.flushGraphics();

    busy = false;

    onSelect();
  }

  // ------------------------------------------------------------
  void navigate()
  {
    // This menu's onHide() runs before the next screen is entered. A null next screen closes the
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
  void onSelect()
  {
  }

  private static final int POLL_INTERVAL = 5;
  private int pollCounter = 0;

  // ------------------------------------------------------------
  void render( Graphics g )
  {
    super.render( g );

    g.setFont( Constants.titleFont );

    // The display is rotated, so listTop feeds y and marginX feeds x, the same offsets
    // handlePointer reads.
    int y = App.listTop;
    int x = App.marginX;

    if ( title != null && title.length() > 0 )
    {
      SceneUtils.drawText( g, title, x, y, App.topLeftAnchor, 0xFFFFFF );
      y += Constants.titleFont.getHeight() + 4;
    }

    g.setFont( Constants.smallFont );

    for ( int i = 0; i < options.length; i++ )
    {
      int color = 0xCF7E3E;

      // The highlight wins over the disabled grey.
      if ( i == selected && !busy )
      {
        color = 0xF8D8BD;
      }
      else if (( 1 << i & disabledMask ) != 0 )
      {
        color = 0x404040;
      }

      SceneUtils.drawText( g, options[i], x, y, App.topLeftAnchor, color );

      y += Constants.smallFont.getHeight() + 2;
    }

    updateMusic( POLL_INTERVAL );
  }

  // ------------------------------------------------------------
  final private void updateMusic( int interval )
  {
    if ( !App.optionsData.toggles[2] )
      return;

    boolean musicPlaying = SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player != null &&
      SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player.getState() == Player.STARTED;

    if ( musicPlaying )
    {
      pollCounter = 0;
    }
    else if ( App.midlet.isRunning() )
    {
      // While player 5 is not started, the counter grows each frame; on the 6th such frame with
      // interval 5, the player is reloaded and set to loop without end (-1). Any failure is
      // swallowed so the menu keeps drawing, and the next try comes after another interval.
      if ( ++pollCounter > interval )
      {
        pollCounter = 0;

        try
        {
          SoundManager.closeAll();
          SoundManager.prepare( 5 );

          if ( SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player != null )
          {
            SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player.setLoopCount( -1 );
            SoundManager.play( 5 );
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
    String firstLabel,
    String secondLabel,
    String[] options,
    SceneScreen nextScreen )
  {
    // The priorities matter: GameScreen turns priority 1 into SOFT_KEY_1 (select) and priority 2
    // into SOFT_KEY_2 (navigate).
    if ( firstLabel != null )
      this.firstCommand = new Command( firstLabel, Command.OK, 1 );

    if ( secondLabel != null )
      this.secondCommand = new Command( secondLabel, Command.BACK, 2 );

    this.options = options;
    this.title = title;
    this.nextScreen = nextScreen;
  }
}
