import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

// -----------------------------------------------------------------------------
class MainCanvas extends GameCanvas implements CommandListener
{
  static final int KEY_0 = 0;
  static final int KEY_1 = 1;
  static final int KEY_2 = 2;
  static final int KEY_3 = 3;
  static final int KEY_4 = 4;
  static final int KEY_5 = 5;
  static final int KEY_6 = 6;
  static final int KEY_7 = 7;
  static final int KEY_8 = 8;
  static final int KEY_9 = 9;
  static final int KEY_LEFT = 10;
  static final int KEY_RIGHT = 11;
  static final int KEY_UP = 12;
  static final int KEY_DOWN = 13;
  /**
   * KEY_HASH and KEY_STAR share indexes 17 and 18 with KEY_GAME_A and KEY_GAME_B, so each pair
   * reads as one key. Indexes 14 and 15 are unused.
   */
  static final int KEY_FIRE = 16;
  static final int KEY_GAME_A = 17;
  static final int KEY_GAME_B = 18;
  static final int KEY_HASH = 17;
  static final int KEY_STAR = 18;
  static final int COMMAND_2 = 19;
  static final int COMMAND_1 = 20;
  static final int KEY_SPECIAL = 21;

  /**
   * Must stay above the highest index, 21.
   */
  public final int KEY_COUNT = 22;

  /**
   * keyHeld stays true from press to release. keyPressed is true only for the frame after the
   * first press, because renderFrame clears it after update().
   */
  boolean[] keyHeld = new boolean[KEY_COUNT];
  boolean[] keyPressed = new boolean[KEY_COUNT];
  boolean pointerHeld = false;
  int pointerX = -1;
  int pointerY = -1;
  Timer timer = null;
  boolean painting = false;
  Graphics graphics = null;

  int viewX = 0;
  int viewY = 0;
  int viewWidth = 100;
  int viewHeight = 100;

  private boolean loadingActive = false;
  private Image loadingImage = null;
  private Graphics loadingGraphics = null;
  private String loadingLabel = null;
  private String loadingDots = null;
  private int labelWidth = 0;
  private int labelHeight = 0;
  private int dotPhase = 0;
  private int dotStep = -1;

  Scene screen;
  /**
   * Drawn when no screen is set, so the 3D world and HUD still render.
   */
  Scene defaultScreen = new Scene();
  Vector commands = new Vector();

  // ------------------------------------------------------------
  void clearKeys()
  {
    for ( int i = 0; i < keyPressed.length; i++ )
    {
      keyPressed[i] = false;
    }
  }

  // ------------------------------------------------------------
  protected void pressKey( int key )
  {
    // Only the first press of a held key counts, so repeated press events do not fire again.
    if ( !keyHeld[key] )
      keyPressed[key] = true;

    keyHeld[key] = true;
  }

  // ------------------------------------------------------------
  private void softKey( boolean right )
  {
    // Commands are kept in the order added. With one command it is the right soft key. With two or
    // more, the last added is left and the one before it is right, so OptionMenu's OK-then-BACK
    // puts BACK on the left and OK on the right.
    int size = commands.size();
    int leftIndex = -1;
    int rightIndex = size - 1;

    if ( size > 1 )
    {
      leftIndex = rightIndex;
      rightIndex = size - 2;
    }

    int i = -1;

    if ( right && rightIndex >= 0 )
      i = rightIndex;
    else if ( !right && leftIndex >= 0 )
      i = leftIndex;

    if ( i >= 0 )
    {
      commandAction( ( Command ) commands.elementAt( i ), this );
    }
  }

  // ------------------------------------------------------------
  private static boolean inRect( int x, int y, int l, int t, int w, int h )
  {
    return x >= l && x < l + w && y >= t && y < t + h;
  }

  // ------------------------------------------------------------
  private int touchKey( int x, int y, boolean press )
  {
    // '0' means no key, so a touch can never produce the 0 digit.
    int k = '0';

    int softkey = 0;

    if ( press )
    {
      if ( inRect( x, y, 12, Res.leftSoftY, 68, 25 ) )
        softkey = 2;
      else if ( inRect( x, y, 162, Res.rightSoftY, 68, 25 ) )
        softkey = 5;
    }

    // Outside the soft keys, the view is a 3x3 grid giving '1' to '9' as column times 3 plus 3
    // minus row. In a 240x320 view at 0,0, a touch at (200, 300) is column 2, row 2, so '0' + 6 +
    // 1 = '7'.
    if ( softkey != 0 )
      softKey( softkey == 5 );
    else if ( x >= viewX && x < viewX + viewWidth && y >= viewY && y < viewY + viewHeight )
      k += 3 * ( x - viewX ) / viewWidth * 3 + (( 2 - 3 * ( y - viewY ) / viewHeight ) + 1 );

    return k;
  }

  // ------------------------------------------------------------
  protected void pointerPressed( int x, int y )
  {
    // The position is kept only for touches inside the view. It is handled at most once per frame,
    // and only when the screen is an OptionMenu.
    if ( x >= viewX && x < viewX + viewWidth && y >= viewY && y < viewY + viewHeight )
    {
      pointerHeld = true;
      pointerX = x;
      pointerY = y;
    }

    int k = touchKey( x, y, true );

    if ( k != '0' )
      handleKey( k );
  }

  // ------------------------------------------------------------
  protected void pointerReleased( int x, int y )
  {
    int k = touchKey( x, y, false );

    if ( k != '0' )
      keyReleased( k );
  }

  // the display is rotated a quarter turn, so the directions turn with it
  private int mapGameAction( int action )
  {
    // Press and release both go through this mapping, so a release clears the same held flag its
    // press set.
    switch ( action )
    {
      case Canvas.UP :
      {
        action = Canvas.RIGHT;
        break;
      }

      case Canvas.LEFT :
      {
        action = Canvas.UP;
        break;
      }

      case Canvas.RIGHT :
      {
        action = Canvas.DOWN;
        break;
      }

      case Canvas.DOWN :
      {
        action = Canvas.LEFT;
        break;
      }
    }

    return action;
  }

  // ------------------------------------------------------------
  protected void keyPressed( int key )
  {
    int action = getGameAction( key );

    // Game keys A and B act as the left and right soft keys and are not recorded as held.
    if ( action == GAME_A || action == GAME_B )
    {
      softKey( action == GAME_B );
    }
    else
    {
      handleKey( key );
    }
  }

  // ------------------------------------------------------------
  private void handleKey( int key )
  {
    switch ( key )
    {
      case 666:
        pressKey( KEY_SPECIAL );
        break;

      case '0':
        pressKey( KEY_0 );
        break;

      case '1':
        pressKey( KEY_1 );
        break;

      case '2':
        pressKey( KEY_2 );
        break;

      case '3':
        pressKey( KEY_3 );
        break;

      case '4':
        pressKey( KEY_4 );
        break;

      case '5':
        pressKey( KEY_5 );
        break;

      case '6':
        pressKey( KEY_6 );
        break;

      case '7':
        pressKey( KEY_7 );
        break;

      case '8':
        pressKey( KEY_8 );
        break;

      case '9':
        pressKey( KEY_9 );
        break;

      case '*':
        pressKey( KEY_STAR );
        break;

      case '#':
        pressKey( KEY_HASH );
        break;

      default:
      {
        int action = getGameAction( key );

        switch ( mapGameAction( action ))
        {
          case LEFT:
            pressKey( KEY_LEFT );
            break;

          case RIGHT:
            pressKey( KEY_RIGHT );
            break;

          case UP:
            pressKey( KEY_UP );
            break;

          case DOWN:
            pressKey( KEY_DOWN );
            break;

          case FIRE:
            pressKey( KEY_FIRE );
            break;

          case GAME_A:
            pressKey( KEY_GAME_A );
            break;

          case GAME_B:
            pressKey( KEY_GAME_B );
            break;
        }
      }
    }
  }

  // ------------------------------------------------------------
  protected void keyReleased( int key )
  {
    switch ( key )
    {
      case 666:
        keyHeld[KEY_SPECIAL] = false;
        break;

      case '0':
        keyHeld[KEY_0] = false;
        break;

      case '1':
        keyHeld[KEY_1] = false;
        break;

      case '2':
        keyHeld[KEY_2] = false;
        break;

      case '3':
        keyHeld[KEY_3] = false;
        break;

      case '4':
        keyHeld[KEY_4] = false;
        break;

      case '5':
        keyHeld[KEY_5] = false;
        break;

      case '6':
        keyHeld[KEY_6] = false;
        break;

      case '7':
        keyHeld[KEY_7] = false;
        break;

      case '8':
        keyHeld[KEY_8] = false;
        break;

      case '9':
        keyHeld[KEY_9] = false;
        break;

      case '*':
        keyHeld[KEY_STAR] = false;
        break;

      case '#':
        keyHeld[KEY_HASH] = false;
        break;

      default:
      {
        switch ( mapGameAction( getGameAction( key )))
        {
          case LEFT:
            keyHeld[KEY_LEFT] = false;
            break;

          case RIGHT:
            keyHeld[KEY_RIGHT] = false;
            break;

          case UP:
            keyHeld[KEY_UP] = false;
            break;

          case DOWN:
            keyHeld[KEY_DOWN] = false;
            break;

          case FIRE:
            keyHeld[KEY_FIRE] = false;
            break;

          case GAME_A:
            keyHeld[KEY_GAME_A] = false;
            break;

          case GAME_B:
            keyHeld[KEY_GAME_B] = false;
            break;
        }
      }
    }
  }

  // ------------------------------------------------------------
  protected void keyRepeated( int key )
  {
  }

  // ------------------------------------------------------------
  void tick( int dt )
  {
    if ( App.currentState == 1 && dt > 3200 )
      App.setGameState( 2 );

    if ( Effects.instance != null )
      Effects.instance.update( App.activeController.getElapsed() );

    if ( App.playerStats != null )
      App.playerStats.update();
  }

  // ------------------------------------------------------------
  public void stop()
  {
    // This is the same lock RenderTask.run holds, so graphics is never dropped in the middle of a
    // frame.
    synchronized ( App.class )
    {
      if ( timer != null )
      {
        timer.cancel();
        timer = null;
      }

      graphics = null;
      painting = false;
    }
  }

  // ------------------------------------------------------------
  public void grabGraphics()
  {
    graphics = getGraphics();
  }

  // ------------------------------------------------------------
  public void start()
  {
    synchronized ( App.class )
    {
      grabGraphics();
      timer = new Timer();
      // A frame every 66 ms, about 15 per second.
      timer.schedule( new RenderTask( this ), 0, 66 );
    }
  }

  // ------------------------------------------------------------
  public void reset()
  {
    loadingActive = false;
    loadingImage = null;
    loadingGraphics = null;
  }

  // ------------------------------------------------------------
  public void showLoading()
  {
    // The label and its size are measured once and reused.
    if ( loadingLabel == null )
    {
      loadingLabel = Text.lookup( 192 );
      loadingDots = "  ...  ";
      labelWidth = Res.hudFont.stringWidth( loadingLabel );
      labelHeight = Res.hudFont.getHeight();
    }

    loadingActive = true;
    // 2 px margin on each side of the label plus dots.
    loadingImage = Image.createImage( 2 + labelWidth + Res.hudFont.stringWidth( loadingDots ) + 2, 2 + labelHeight + 2 );
    loadingGraphics = loadingImage.getGraphics();
    dotPhase = 4;
    drawLoading();
  }

  // ------------------------------------------------------------
  public void drawLoading()
  {
    if ( !loadingActive )
      return;

    Graphics g = loadingGraphics;
    int screenWidth = loadingImage.getWidth();
    int screenHeight = loadingImage.getHeight();

    g.setFont( Res.hudFont );

    int fontHeight = Res.hudFont.getHeight();

    g.setColor( 0 );
    g.fillRect( 0, 0, screenWidth, screenHeight );
    g.setColor( 0xCF7E3E );
    // dotPhase bounces between 0 and 4, so the 3-character window stays inside the 7-character
    // dots string.
    g.drawString( loadingLabel + loadingDots.substring( dotPhase, dotPhase + 3 ), 2, 2, Graphics.TOP | Graphics.LEFT );
    // Needs graphics from start() or grabGraphics(). The image is turned 270 degrees and pinned to
    // the top right of the view to match the rotated display.
    graphics.drawRegion( loadingImage, 0, 0, screenWidth, screenHeight, Sprite.TRANS_ROT270, viewX + viewWidth, viewY, Graphics.TOP | Graphics.RIGHT );
    flushGraphics();

    if ( dotPhase == 0 )
      dotStep = 1;
    else if ( dotPhase == 4 )
      dotStep = -1;

    dotPhase += dotStep;
  }

  public void renderFrame( Graphics g )
  {
    // Any error is swallowed so the timer thread keeps running; only that frame is lost.
    try
    {
      App.activeController.advance();

      int dt = App.activeController.getElapsed();

      if ( screen != null )
      {
        // Order matters: update() reads this frame's presses, the pointer is handled next, and
        // presses are cleared before drawing, so each press lasts exactly one frame.
        screen.update();

        if ( pointerHeld )
        {
          if ( screen instanceof OptionMenu )
          {
            ((OptionMenu)screen).handlePointer( pointerX, pointerY );
          }

          pointerHeld = false;
        }
      }

      clearKeys();

      tick( dt );

      if ( screen != null )
      {
        screen.render( g );
      }
      else
      {
        defaultScreen.render( g );
      }

      if ( App.gameState.overlay != null )
      {
        App.gameState.overlay.render( g );
      }
    }
    catch ( Throwable e )
    {
    }
  }

  void setScreen( Scene screen )
  {
    // The old screen exits before the new one enters, so its commands are removed before new ones
    // are added. A null screen is allowed, and renderFrame then draws defaultScreen.
    if ( this.screen != null )
      this.screen.exit();

    this.screen = screen;

    if ( this.screen != null )
      this.screen.enter();
  }

  public void commandAction( Command command, Displayable displayable )
  {
    // Only priorities 1 and 2 do anything. The flag is set without keyHeld, so every activation
    // counts as a press.
    if ( command.getPriority() == 1 )
    {
      keyPressed[COMMAND_1] = true;

      if ( App.soundPlayer != null )
      {
        App.soundPlayer.playSound( App.activeController.getElapsed(), 1, true );
        flushGraphics();
      }
    }
    else if ( command.getPriority() == 2 )
    {
      keyPressed[COMMAND_2] = true;

      if ( App.soundPlayer != null )
      {
        App.soundPlayer.playSound( App.activeController.getElapsed(), 0, true );
        flushGraphics();
      }
    }
  }

  public void addCommand( Command command )
  {
    // super is not called, so commands live only in this list and reach commandAction through
    // softKey.
    commands.addElement( command );
  }

  public void removeCommand( Command command )
  {
    commands.removeElement( command );
  }

  // ------------------------------------------------------------
  private static class RenderTask extends TimerTask
  {
    private final MainCanvas canvas;

    // ------------------------------------------------------------
    private RenderTask( MainCanvas b_canvas )
    {
      this.canvas = b_canvas;
    }

    // ------------------------------------------------------------
    public void run()
    {
      synchronized ( App.class )
      {
        canvas.painting = true;
        // Resetting to the full clip each frame lets Scene's first-frame clear cover the whole
        // canvas.
        canvas.graphics.setClip( 0, 0, canvas.getWidth(), canvas.getHeight() );
        canvas.renderFrame( canvas.graphics );
        canvas.flushGraphics();
        canvas.painting = false;
      }
    }
  }

  // ------------------------------------------------------------
  MainCanvas()
  {
    // false keeps key events going to keyPressed and keyReleased.
    super( false );
  }
}
