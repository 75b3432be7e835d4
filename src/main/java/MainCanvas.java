/*
 * Turns device key, soft-key and touch events into per-frame key flags, and drives a fixed-rate
 * frame loop on a rotated display. Key and pointer callbacks record presses in pendingHits,
 * keyDown and the pointer fields. FrameTask runs every 66 ms under the App.class lock and calls
 * render, which turns pending presses into keyHit, lets the current screen read them, clears them,
 * updates game state and draws. Soft-key commands are kept in a local list, picked by position and
 * sent to commandAction, which raises SOFT_KEY_1 or SOFT_KEY_2.
 */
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
  /**
   * Indexes into keyDown, keyHit and pendingHits; each digit key uses the index equal to its
   * digit, so '7' sets index 7.
   */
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
  /**
   * The four directions use indexes 10 to 13; pressKeyCode fills them from the rotated game
   * actions.
   */
  static final int ACTION_UP = 10;
  static final int ACTION_LEFT = 11;
  static final int ACTION_RIGHT = 12;
  static final int ACTION_DOWN = 13;
  /**
   * KEY_POUND and KEY_STAR share indexes 17 and 18 with HOLD_POUND and HOLD_STAR, so each pair
   * reads as one key. Indexes 14 and 15 are unused.
   */
  static final int ACTION_FIRE = 16;
  static final int HOLD_POUND = 17;
  static final int HOLD_STAR = 18;
  static final int KEY_POUND = 17;
  static final int KEY_STAR = 18;
  /**
   * Soft-key indexes are set only in commandAction, by command priority: priority 2 sets
   * SOFT_KEY_2 and priority 1 sets SOFT_KEY_1.
   */
  static final int SOFT_KEY_2 = 19;
  static final int SOFT_KEY_1 = 20;
  /**
   * Set by key code 666 in pressKeyCode and cleared by the same code in keyReleased.
   */
  static final int KEY_SPECIAL = 21;

  /**
   * Sizes the three key arrays, so it must stay one above the largest index, KEY_SPECIAL at 21.
   */
  public final int stateCount = 22;

  /**
   * keyDown stays true from press to release. keyHit is true only for the frame after the
   * first press, because render clears it after handleInput(); a press is kept in pendingHits until
   * that frame starts.
   */
  boolean[] keyDown = new boolean[stateCount];
  boolean[] keyHit = new boolean[stateCount];
  boolean[] pendingHits = new boolean[stateCount];
  /**
   * Set only by a press inside the viewport; render consumes it once and passes pointerX and
   * pointerY to an OptionMenu screen.
   */
  boolean pointerHeld = false;
  int pointerX = -1;
  int pointerY = -1;
  /**
   * Non-null only between startTimer and stopTimer.
   */
  Timer frameTimer = null;
  /**
   * True while FrameTask is inside render and the flush; stopTimer also clears it.
   */
  boolean painting = false;
  /**
   * Buffer graphics shared by FrameTask and drawMessage; stopTimer sets it to null.
   */
  Graphics graphics = null;

  /**
   * The viewport bounds the 3x3 touch grid in hitButton and the 3D viewport set by Scene, and it
   * anchors the message image.
   */
  int originX = 0;
  int originY = 0;
  int viewportWidth = 100;
  int viewportHeight = 100;

  /**
   * Scrolling-message state. The image and its graphics exist only between showMessage and
   * clearMessage; the title and text are kept once built.
   */
  private boolean messageShown = false;
  private Image messageImage = null;
  private Graphics messageGraphics = null;
  private String messageTitle = null;
  private String messageText = null;
  private int titleWidth = 0;
  private int titleHeight = 0;
  /**
   * Start of the three-character window into messageText, moved by scrollStep after each draw.
   */
  private int scrollIndex = 0;
  private int scrollStep = -1;

  SceneScreen currentScreen;
  /**
   * Drawn by render whenever currentScreen is null.
   */
  SceneScreen defaultScreen = new SceneScreen();
  /**
   * Commands in the order they were added; fireSoftKey picks from the end of this list, so the add
   * order decides which soft key fires which command.
   */
  Vector commands = new Vector();

  // ------------------------------------------------------------
  void clearKeyHits()
  {
    for ( int i = 0; i < keyHit.length; i++ )
    {
      keyHit[i] = false;
    }
  }

  // ------------------------------------------------------------
  protected void pressKey( int key )
  {
    // Only the change from up to down queues a hit, so a key reported pressed again while still
    // held does not count twice; keyRepeated adds nothing either.
    if ( !keyDown[key] )
      pendingHits[key] = true;

    keyDown[key] = true;
  }

  // ------------------------------------------------------------
  private void fireSoftKey( boolean right )
  {
    // With one command, the right key gets it and the left key gets nothing. With two or more, the
    // left key takes the last command and the right key the one before it: an OptionMenu that adds
    // firstCommand, then secondCommand, gets left = index 1 (secondCommand) and right = index 0
    // (firstCommand).
    int size = commands.size();
    int leftIndex = -1;
    int rightIndex = size - 1;

    if ( size > 1 )
    {
      leftIndex = rightIndex;
      rightIndex = size - 2;
    }

    int selected = -1;

    if ( right && rightIndex >= 0 )
      selected = rightIndex;
    else if ( !right && leftIndex >= 0 )
      selected = leftIndex;

    if ( selected >= 0 )
    {
      commandAction( ( Command ) commands.elementAt( selected ), this );
    }
  }

  // ------------------------------------------------------------
  private static boolean inRect( int x, int y, int l, int t, int w, int h )
  {
    // Left and top edges count as inside; right and bottom edges count as outside.
    return x >= l && x < l + w && y >= t && y < t + h;
  }

  // ------------------------------------------------------------
  private int hitButton( int x, int y, boolean press )
  {
    // '0' is the no-hit result, because the grid below only yields '1' to '9'; callers skip it.
    int keyCode = '0';

    int softkey = 0;

    // Soft-key rectangles count only on press, so a release over them falls through to the grid
    // test.
    if ( press )
    {
      if ( inRect( x, y, 12, Constants.leftCmdY, 68, 25 ) )
        softkey = 2;
      else if ( inRect( x, y, 162, Constants.rightCmdY, 68, 25 ) )
        softkey = 5;
    }

    // A soft-key tap fires its command at once and returns '0', so no key flag is set.
    if ( softkey != 0 )
      fireSoftKey( softkey == 5 );
    else if ( x >= originX && x < originX + viewportWidth && y >= originY && y < originY + viewportHeight )
      keyCode += 3 * ( x - originX ) / viewportWidth * 3 + (( 2 - 3 * ( y - originY ) / viewportHeight ) + 1 );

    return keyCode;
  }

  // ------------------------------------------------------------
  protected void pointerPressed( int x, int y )
  {
    // The position is kept only for taps inside the viewport; a tap elsewhere can still fire a
    // soft key through hitButton.
    if ( x >= originX && x < originX + viewportWidth && y >= originY && y < originY + viewportHeight )
    {
      pointerHeld = true;
      pointerX = x;
      pointerY = y;
    }

    // The same tap can also press a digit key from the grid.
    int keyCode = hitButton( x, y, true );

    if ( keyCode != '0' )
      pressKeyCode( keyCode );
  }

  // ------------------------------------------------------------
  protected void pointerReleased( int x, int y )
  {
    // A release outside the viewport returns '0' and changes nothing; inside, it releases the
    // digit of the cell under the release point.
    int keyCode = hitButton( x, y, false );

    if ( keyCode != '0' )
      keyReleased( keyCode );
  }

  // the display is rotated a quarter turn, so the directions turn with it
  private int mapGameAction( int action )
  {
    // Actions other than the four directions come back unchanged, so FIRE, GAME_A and GAME_B pass
    // straight through.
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
    // GAME_A and GAME_B are handled here as the left and right soft keys instead of being passed
    // to pressKeyCode.
    int action = getGameAction( key );

    if ( action == GAME_A || action == GAME_B )
    {
      fireSoftKey( action == GAME_B );
    }
    else
    {
      pressKeyCode( key );
    }
  }

  // ------------------------------------------------------------
  private void pressKeyCode( int key )
  {
    // Digit, star and pound codes map directly; any other code is looked up as a game action and
    // rotated.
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
        pressKey( KEY_POUND );
        break;

      default:
      {
        // Traced through both switches, a raw UP becomes RIGHT and presses ACTION_LEFT, LEFT
        // presses ACTION_RIGHT, RIGHT presses ACTION_DOWN and DOWN presses ACTION_UP.
        int action = getGameAction( key );

        switch ( mapGameAction( action ))
        {
          case LEFT:
            pressKey( ACTION_UP );
            break;

          case RIGHT:
            pressKey( ACTION_LEFT );
            break;

          case UP:
            pressKey( ACTION_RIGHT );
            break;

          case DOWN:
            pressKey( ACTION_DOWN );
            break;

          case FIRE:
            pressKey( ACTION_FIRE );
            break;

          case GAME_A:
            pressKey( HOLD_POUND );
            break;

          case GAME_B:
            pressKey( HOLD_STAR );
            break;
        }
      }
    }
  }

  // ------------------------------------------------------------
  protected void keyReleased( int key )
  {
    // Must mirror pressKeyCode case for case so that every flag it sets gets cleared; a release
    // only touches keyDown, so a hit that is still pending is still delivered.
    switch ( key )
    {
      case 666:
        keyDown[KEY_SPECIAL] = false;
        break;

      case '0':
        keyDown[KEY_0] = false;
        break;

      case '1':
        keyDown[KEY_1] = false;
        break;

      case '2':
        keyDown[KEY_2] = false;
        break;

      case '3':
        keyDown[KEY_3] = false;
        break;

      case '4':
        keyDown[KEY_4] = false;
        break;

      case '5':
        keyDown[KEY_5] = false;
        break;

      case '6':
        keyDown[KEY_6] = false;
        break;

      case '7':
        keyDown[KEY_7] = false;
        break;

      case '8':
        keyDown[KEY_8] = false;
        break;

      case '9':
        keyDown[KEY_9] = false;
        break;

      case '*':
        keyDown[KEY_STAR] = false;
        break;

      case '#':
        keyDown[KEY_POUND] = false;
        break;

      default:
      {
        switch ( mapGameAction( getGameAction( key )))
        {
          case LEFT:
            keyDown[ACTION_UP] = false;
            break;

          case RIGHT:
            keyDown[ACTION_LEFT] = false;
            break;

          case UP:
            keyDown[ACTION_RIGHT] = false;
            break;

          case DOWN:
            keyDown[ACTION_DOWN] = false;
            break;

          case FIRE:
            keyDown[ACTION_FIRE] = false;
            break;

          case GAME_A:
            keyDown[HOLD_POUND] = false;
            break;

          case GAME_B:
            keyDown[HOLD_STAR] = false;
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
  void updateGame( int frame )
  {
    // Once state 1 passes frame 3200, the game moves to state 2; later calls see the new state and
    // skip this.
    if ( App.currentState == 1 && frame > 3200 )
      App.setGameState( 2 );

    if ( Level.current != null )
      Level.current.update( App.activeAnim.getFrame() );

    if ( App.playerState != null )
      App.playerState.tick();
  }

  // ------------------------------------------------------------
  public void stopTimer()
  {
    // This is the same lock FrameTask.run holds, so graphics is never dropped in the middle of a
    // frame.
    synchronized ( App.class )
    {
      if ( frameTimer != null )
      {
        frameTimer.cancel();
        frameTimer = null;
      }

      graphics = null;
      painting = false;
    }
  }

  // ------------------------------------------------------------
  public void acquireGraphics()
  {
    // Fetches the canvas buffer graphics; startTimer calls this under the lock, so FrameTask
    // always finds it set.
    graphics = getGraphics();
  }

  // ------------------------------------------------------------
  public void startTimer()
  {
    synchronized ( App.class )
    {
      acquireGraphics();
      frameTimer = new Timer();
      // No initial delay and a 66 ms period; the first run waits for this lock, so it cannot start
      // before graphics is set.
      frameTimer.schedule( new FrameTask( this ), 0, 66 );
    }
  }

  // ------------------------------------------------------------
  public void clearMessage()
  {
    // Dropping the image makes drawMessage return early until showMessage runs again.
    messageShown = false;
    messageImage = null;
    messageGraphics = null;
  }

  // ------------------------------------------------------------
  public void showMessage()
  {
    // The title and text are built only on the first call and reused after that.
    if ( messageTitle == null )
    {
      messageTitle = Localization.getMessage( 192 );
      messageText = "  ...  ";
      titleWidth = Constants.commandFont.stringWidth( messageTitle );
      titleHeight = Constants.commandFont.getHeight();
    }

    messageShown = true;
    // Width is 2 px of padding on each side of the title plus the full text; height is one font
    // line plus the same padding.
    messageImage = Image.createImage( 2 + titleWidth + Constants.commandFont.stringWidth( messageText ) + 2, 2 + titleHeight + 2 );
    messageGraphics = messageImage.getGraphics();
    // Starting at 4 makes the first step move the window back toward 0.
    scrollIndex = 4;
    drawMessage();
  }

  // ------------------------------------------------------------
  public void drawMessage()
  {
    if ( !messageShown )
      return;

    Graphics g = messageGraphics;
    int width = messageImage.getWidth();
    // Uses the image's own size, so the drawn region matches what showMessage allocated.
    int height = messageImage.getHeight();

    g.setFont( Constants.commandFont );

    int fontHeight = Constants.commandFont.getHeight();

    g.setColor( App.COLOR_BLACK );
    g.fillRect( 0, 0, width, height );
    g.setColor( App.COLOR_NORMAL );
    // scrollIndex bounces between 0 and 4, so the 3-character window stays inside the 7-character
    // dots string.
    g.drawString( messageTitle + messageText.substring( scrollIndex, scrollIndex + 3 ), 2, 2, Graphics.TOP | Graphics.LEFT );
    // Needs graphics from startTimer() or acquireGraphics(). The image is turned 270 degrees and pinned to
    // the top right of the view to match the rotated display.
    graphics.drawRegion( messageImage, 0, 0, width, height, Sprite.TRANS_ROT270, originX + viewportWidth, originY, Graphics.TOP | Graphics.RIGHT );
    flushGraphics();

    // The step flips at each end, so from 4 the window goes 3, 2, 1, 0 and then 1, 2, 3, 4.
    if ( scrollIndex == 0 )
      scrollStep = 1;
    else if ( scrollIndex == 4 )
      scrollStep = -1;

    scrollIndex += scrollStep;
  }

  public void render( Graphics g )
  {
    try
    {
      // Advancing first gives every reader in this frame the same frame number.
      App.activeAnim.advance();

      int frame = App.activeAnim.getFrame();

      // Presses made since the last frame become this frame's; one made while it runs waits for
      // the next.
      for ( int i = 0; i < keyHit.length; i++ )
      {
        if ( pendingHits[i] )
        {
          pendingHits[i] = false;
          keyHit[i] = true;
        }
      }

      if ( currentScreen != null )
      {
        // Order matters: handleInput() reads this frame's presses, the pointer is handled next, and
        // presses are cleared before drawing, so each press lasts exactly one frame.
        currentScreen.handleInput();

        if ( pointerHeld )
        {
          pointerHeld = false;

          // Only OptionMenu screens receive taps; on any other screen the tap is dropped after one
          // frame.
          if ( currentScreen instanceof OptionMenu )
          {
            ((OptionMenu)currentScreen).handlePointer( pointerX, pointerY );
          }
        }
      }

      clearKeyHits();

      // Game state updates after input handling and before drawing, so the screen draws state that
      // already reflects this frame's input.
      updateGame( frame );

      if ( currentScreen != null )
      {
        currentScreen.render( g );
      }
      else
      {
        defaultScreen.render( g );
      }

      // Sprites are painted last, over the screen and its HUD.
      if ( App.missions.spriteList != null )
      {
        App.missions.spriteList.paintAll( g );
      }
    }
    catch ( Throwable e )
    {
    }
  }

  void setScreen( SceneScreen screen )
  {
    // The old screen exits before the new one enters, so its commands are removed before new ones
    // are added. A null screen is allowed, and render then draws defaultScreen.
    if ( this.currentScreen != null )
      this.currentScreen.onHide();

    this.currentScreen = screen;

    if ( this.currentScreen != null )
      this.currentScreen.resetScene();
  }

  public void commandAction( Command command, Displayable displayable )
  {
    // Only priorities 1 and 2 do anything. The flag is set without keyDown, so every activation
    // counts as a press.
    if ( command.getPriority() == 1 )
    {
      pendingHits[SOFT_KEY_1] = true;

      if ( App.overlay != null )
      {
        // The flash argument is 1 with SOFT_KEY_1 and 0 with SOFT_KEY_2; flushGraphics shows the
        // buffer at once instead of at the next frame.
        App.overlay.startFlash( App.activeAnim.getFrame(), 1, true );
        flushGraphics();
      }
    }
    else if ( command.getPriority() == 2 )
    {
      pendingHits[SOFT_KEY_2] = true;

      if ( App.overlay != null )
      {
        App.overlay.startFlash( App.activeAnim.getFrame(), 0, true );
        flushGraphics();
      }
    }
  }

  public void addCommand( Command command )
  {
    // super is not called, so commands live only in this list and reach commandAction through
    // fireSoftKey.
    commands.addElement( command );
  }

  public void removeCommand( Command command )
  {
    // Removing a command shifts later commands down, which changes which soft key reaches them.
    commands.removeElement( command );
  }

  // ------------------------------------------------------------
  private static class FrameTask extends TimerTask
  {
    private final MainCanvas canvas;

    // ------------------------------------------------------------
    private FrameTask( MainCanvas canvas )
    {
      this.canvas = canvas;
    }

    // ------------------------------------------------------------
    public void run()
    {
      synchronized ( App.class )
      {
        // painting marks the span of render and flush, under the same lock that stopTimer takes.
        canvas.painting = true;
        // Resetting to the full clip each frame lets SceneScreen's first-frame clear cover the whole
        // canvas.
        canvas.graphics.setClip( 0, 0, canvas.getWidth(), canvas.getHeight() );
        canvas.render( canvas.graphics );
        canvas.flushGraphics();
        canvas.painting = false;
      }
    }
  }

  // ------------------------------------------------------------
  MainCanvas()
  {
    // Passing false keeps keyPressed and keyReleased called for game keys, and all key input here
    // depends on those calls.
    super( false );
  }
}
