/*
 * Turns key, touch and command events into per-frame key states and runs a fixed-rate frame loop
 * for whichever SceneScreen is current. Events set keyDown and pendingHits. On each frame the
 * timer task holds the App.class lock, moves pending hits into keyHit, lets the current screen
 * read them in handleInput, clears them, updates level and player state, then draws the screen and
 * sprites. startTimer must run before frames or drawMessage use graphics, and stopTimer cancels
 * the timer and drops graphics. Soft keys pick from the commands vector through touch rectangles
 * or game keys A and B, and a command's priority becomes a soft-key hit.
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

class GameScreen extends GameCanvas implements CommandListener {

   /**
    * Indexes into the key-state arrays, not platform key codes; digits 0 to 9 sit at their own
    * value.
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
   static final int ACTION_UP = 10;
   static final int ACTION_LEFT = 11;
   static final int ACTION_RIGHT = 12;
   static final int ACTION_DOWN = 13;
   static final int ACTION_FIRE = 16;
   static final int KEY_POUND = 17;
   static final int KEY_STAR = 18;
   /**
    * HOLD_POUND and HOLD_STAR share slots 17 and 18 with KEY_POUND and KEY_STAR, so either source
    * sets the same state.
    */
   static final int HOLD_POUND = 17;
   static final int HOLD_STAR = 18;
   static final int SOFT_KEY_2 = 19;
   static final int SOFT_KEY_1 = 20;
   static final int KEY_SPECIAL = 21;
   /**
    * One more than the highest index, KEY_SPECIAL at 21; slots 14 and 15 are never set.
    */
   public final int stateCount = 22;
   /**
    * keyDown stays true while a key is held. A hit is set in pendingHits on the up-to-down edge,
    * moved to keyHit at the start of the next frame, and cleared after the current screen's handleInput
    * has read it.
    */
   boolean[] keyDown = new boolean[stateCount];
   boolean[] keyHit = new boolean[stateCount];
   boolean[] pendingHits = new boolean[stateCount];
   /**
    * Runs FrameTask and is null while stopped; a cancelled Timer cannot schedule again, so
    * startTimer makes a new one.
    */
   Timer frameTimer = null;
   /**
    * True only while FrameTask is inside a frame.
    */
   boolean painting = false;
   /**
    * Taken by acquireGraphics; FrameTask and drawMessage draw through it, so both need startTimer
    * first.
    */
   Graphics graphics = null;
   /**
    * Rectangle of the touch pad and message area; hitButton divides it into a 3x3 grid.
    */
   int originX = 0;
   int originY = 0;
   int viewportWidth = 100;
   int viewportHeight = 100;
   private boolean messageShown = false;
   private Image messageImage = null;
   private Graphics messageGraphics = null;
   private String messageTitle = null;
   private String messageText = null;
   private int titleWidth = 0;
   private int titleHeight = 0;
   /**
    * Start of the three-character window into messageText, and the step it moves by after each
    * draw.
    */
   private int scrollIndex = 0;
   private int scrollStep = -1;
   /**
    * Receives input and draws; when null, defaultScreen draws instead and no screen handles input.
    */
   SceneScreen currentScreen;
   SceneScreen defaultScreen;
   /**
    * Commands in the order screens added them; fireSoftKey picks from the last two.
    */
   Vector commands;

   GameScreen() {
      // Passing false keeps key events flowing to keyPressed and keyReleased.
      super(false);
      this.defaultScreen = new SceneScreen();
      this.commands = new Vector();
   }

   void clearKeyHits() {
      for (int i = 0; i < this.keyHit.length; i++) {
         this.keyHit[i] = false;
      }

   }

   /**
    * Until keyReleased clears keyDown, further presses of the same key add no hit.
    */
   protected void pressKey(int state) {
      if (!this.keyDown[state]) {
         this.pendingHits[state] = true;
      }

      this.keyDown[state] = true;
   }

   /**
    * With one command it is on the right soft key only; with two or more the last added is left
    * and the one before it is right. E.g. size 2: left fires index 1, right fires index 0; size 0
    * fires nothing.
    */
   private void fireSoftKey(boolean right) {
      int size = this.commands.size();
      int leftIndex = -1;
      int rightIndex = size - 1;
      if (size > 1) {
         leftIndex = rightIndex;
         rightIndex = size - 2;
      }

      int selected = -1;
      if (right && rightIndex >= 0) {
         selected = rightIndex;
      } else if (!right && leftIndex >= 0) {
         selected = leftIndex;
      }

      if (selected >= 0) {
         this.commandAction((Command)this.commands.elementAt(selected), this);
      }

   }

   private static boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
      return px >= rx && px < rx + rw && py >= ry && py < ry + rh;
   }

   // Maps a touch to a soft key or to a digit key code of the on-screen 3x3 pad; 48 means nothing was hit.
   private int hitButton(int x, int y, boolean pressed) {
      int keyCode = 48;
      int softKey = 0;
      // Soft-key rectangles are checked only on press, so a release over them does nothing; a
      // press that hits one fires its command and still returns 48.
      if (pressed) {
         if (inRect(x, y, 12, Constants.leftCmdY, 68, 25)) {
            softKey = 2;
         } else if (inRect(x, y, 162, Constants.rightCmdY, 68, 25)) {
            softKey = 5;
         }
      }

      if (softKey != 0) {
         this.fireSoftKey(softKey == 5);
      } else if (x >= this.originX && x < this.originX + this.viewportWidth && y >= this.originY && y < this.originY + this.viewportHeight) {
         // Integer division gives column c = 3*dx/w and row r = 3*dy/h, each 0 to 2, and the code
         // is 48 + 3c + (2 - r) + 1. E.g. a 100x100 pad at the origin, touch (10,10): c 0, r 0,
         // giving 51 (KEY_NUM3); touch (90,90): c 2, r 2, giving 55 (KEY_NUM7).
         keyCode += 3 * (x - this.originX) / this.viewportWidth * 3 + (2 - 3 * (y - this.originY) / this.viewportHeight) + 1;
      }

      return keyCode;
   }

   protected void pointerPressed(int x, int y) {
      int keyCode = this.hitButton(x, y, true);
      if (keyCode != 48) {
         this.pressKeyCode(keyCode);
      }

   }

   /**
    * The release goes through the same grid so the matching digit's keyDown is cleared; a drag
    * into another cell leaves the first digit held.
    */
   protected void pointerReleased(int x, int y) {
      int keyCode = this.hitButton(x, y, false);
      if (keyCode != 48) {
         this.keyReleased(keyCode);
      }

   }

   // Rotates the direction actions by a quarter turn.
   private int mapGameAction(int gameAction) {
      // Together with the switch in pressKeyCode and keyReleased, physical UP ends as ACTION_LEFT,
      // LEFT as ACTION_RIGHT, RIGHT as ACTION_DOWN and DOWN as ACTION_UP; other actions pass
      // through unchanged.
      switch (gameAction) {
         case UP:
            gameAction = RIGHT;
            break;
         case LEFT:
            gameAction = UP;
            break;
         case RIGHT:
            gameAction = DOWN;
            break;
         case DOWN:
            gameAction = LEFT;
            break;
      }

      return gameAction;
   }

   protected void keyPressed(int keyCode) {
      int gameAction = this.getGameAction(keyCode);
      // On press, game A and B act as left and right soft keys and touch no key state.
      if (gameAction != Canvas.GAME_A && gameAction != Canvas.GAME_B) {
         this.pressKeyCode(keyCode);
      } else {
         this.fireSoftKey(gameAction == Canvas.GAME_B);
      }

   }

   private void pressKeyCode(int keyCode) {
      switch (keyCode) {
         case Canvas.KEY_POUND:
            this.pressKey(KEY_POUND);
            break;
         case Canvas.KEY_STAR:
            this.pressKey(KEY_STAR);
            break;
         case KEY_NUM0:
            this.pressKey(KEY_0);
            break;
         case KEY_NUM1:
            this.pressKey(KEY_1);
            break;
         case KEY_NUM2:
            this.pressKey(KEY_2);
            break;
         case KEY_NUM3:
            this.pressKey(KEY_3);
            break;
         case KEY_NUM4:
            this.pressKey(KEY_4);
            break;
         case KEY_NUM5:
            this.pressKey(KEY_5);
            break;
         case KEY_NUM6:
            this.pressKey(KEY_6);
            break;
         case KEY_NUM7:
            this.pressKey(KEY_7);
            break;
         case KEY_NUM8:
            this.pressKey(KEY_8);
            break;
         case KEY_NUM9:
            this.pressKey(KEY_9);
            break;
         case 666:
            this.pressKey(KEY_SPECIAL);
            break;
         default:
            // Any other code is read as a game action; a code with no action sets nothing.
            switch (this.mapGameAction(this.getGameAction(keyCode))) {
               case UP:
                  this.pressKey(ACTION_RIGHT);
                  break;
               case LEFT:
                  this.pressKey(ACTION_UP);
                  break;
               case RIGHT:
                  this.pressKey(ACTION_LEFT);
                  break;
               case DOWN:
                  this.pressKey(ACTION_DOWN);
                  break;
               case FIRE:
                  this.pressKey(ACTION_FIRE);
                  break;
               case GAME_A:
                  this.pressKey(HOLD_POUND);
                  break;
               case GAME_B:
                  this.pressKey(HOLD_STAR);
                  break;
            }
            break;
      }
   }

   protected void keyReleased(int keyCode) {
      // Must mirror pressKeyCode case for case, or a state would stay down after release.
      switch (keyCode) {
         case Canvas.KEY_POUND:
            this.keyDown[KEY_POUND] = false;
            break;
         case Canvas.KEY_STAR:
            this.keyDown[KEY_STAR] = false;
            break;
         case KEY_NUM0:
            this.keyDown[KEY_0] = false;
            break;
         case KEY_NUM1:
            this.keyDown[KEY_1] = false;
            break;
         case KEY_NUM2:
            this.keyDown[KEY_2] = false;
            break;
         case KEY_NUM3:
            this.keyDown[KEY_3] = false;
            break;
         case KEY_NUM4:
            this.keyDown[KEY_4] = false;
            break;
         case KEY_NUM5:
            this.keyDown[KEY_5] = false;
            break;
         case KEY_NUM6:
            this.keyDown[KEY_6] = false;
            break;
         case KEY_NUM7:
            this.keyDown[KEY_7] = false;
            break;
         case KEY_NUM8:
            this.keyDown[KEY_8] = false;
            break;
         case KEY_NUM9:
            this.keyDown[KEY_9] = false;
            break;
         case 666:
            this.keyDown[KEY_SPECIAL] = false;
            break;
         default:
            switch (this.mapGameAction(this.getGameAction(keyCode))) {
               case UP:
                  this.keyDown[ACTION_RIGHT] = false;
                  break;
               case LEFT:
                  this.keyDown[ACTION_UP] = false;
                  break;
               case RIGHT:
                  this.keyDown[ACTION_LEFT] = false;
                  break;
               case DOWN:
                  this.keyDown[ACTION_DOWN] = false;
                  break;
               case FIRE:
                  this.keyDown[ACTION_FIRE] = false;
                  break;
               case GAME_A:
                  this.keyDown[HOLD_POUND] = false;
                  break;
               case GAME_B:
                  this.keyDown[HOLD_STAR] = false;
                  break;
            }
            break;
      }
   }

   /**
    * Repeats are ignored, so a held key keeps keyDown true and adds no further hits.
    */
   protected void keyRepeated(int keyCode) {
   }

   /**
    * Runs once per frame after input is handled; state 1 moves to state 2 once the animation frame
    * passes 3200.
    */
   void updateGame(int frame) {
      if (App.currentState == 1 && frame > 3200) {
         App.setGameState(2);
      }

      if (Level.current != null) {
         Level.current.update(App.activeAnim.getFrame());
      }

      if (App.playerState != null) {
         App.playerState.tick();
      }

   }

   public void stopTimer() {
      // Same lock as FrameTask, so a frame in progress finishes before graphics is dropped.
      synchronized (App.class) {
         if (this.frameTimer != null) {
            this.frameTimer.cancel();
            this.frameTimer = null;
         }

         this.graphics = null;
         this.painting = false;
      }

   }

   public void acquireGraphics() {
      this.graphics = this.getGraphics();
   }

   public void startTimer() {
      synchronized (App.class) {
         this.acquireGraphics();
         // The first frame runs at once, then one every 66 ms, about 15 per second.
         this.frameTimer = new Timer();
         this.frameTimer.schedule(new FrameTask(this), 0L, 66L);
      }

   }

   public void clearMessage() {
      this.messageShown = false;
      this.messageImage = null;
      this.messageGraphics = null;
   }

   public void showMessage() {
      // Title, text and their sizes are set once and kept across clearMessage.
      if (this.messageTitle == null) {
         this.messageTitle = Localization.getMessage(192);
         this.messageText = "  ...  ";
         this.titleWidth = Constants.commandFont.stringWidth(this.messageTitle);
         this.titleHeight = Constants.commandFont.getHeight();
      }

      this.messageShown = true;
      // Two pixels of padding around the title plus the whole dots text, though only three
      // characters of it are drawn each time.
      this.messageImage = Image.createImage(2 + this.titleWidth + Constants.commandFont.stringWidth(this.messageText) + 2, 2 + this.titleHeight + 2);
      this.messageGraphics = this.messageImage.getGraphics();
      // Starts the window at its rightmost position, index 4 of the seven-character text.
      this.scrollIndex = 4;
      this.drawMessage();
   }

   public void drawMessage() {
      if (this.messageShown) {
         Graphics target = this.messageGraphics;
         int width = this.messageImage.getWidth();
         int height = this.messageImage.getHeight();
         target.setFont(Constants.commandFont);
         int lineHeight = Constants.commandFont.getHeight();
         target.setColor(App.COLOR_BLACK);
         target.fillRect(0, 0, width, height);
         target.setColor(App.COLOR_NORMAL);
         // scrollIndex stays within 0 to 4, so the end index never passes the text length of 7.
         String text = this.messageTitle + this.messageText.substring(this.scrollIndex, this.scrollIndex + 3);
         target.drawString(text, 2, 2, Graphics.TOP | Graphics.LEFT);
         // The message stands vertically with its top-right corner at the pad's right edge.
         this.graphics.drawRegion(this.messageImage, 0, 0, width, height, Sprite.TRANS_ROT270, this.originX + this.viewportWidth, this.originY, Graphics.TOP | Graphics.RIGHT);
         this.flushGraphics();
         // Bounce the visible part of the dots back and forth.
         if (this.scrollIndex == 0) {
            this.scrollStep = 1;
         } else if (this.scrollIndex == 4) {
            this.scrollStep = -1;
         }

         // From 4 the index goes 3, 2, 1, 0, then back up to 4, one step per call.
         this.scrollIndex += this.scrollStep;
      }

   }

   public void render(Graphics target) {
      // Any Throwable ends the rest of this frame silently; the next timer tick starts over.
      try {
         // Advanced before reading, so this frame's number is what updateGame sees.
         App.activeAnim.advance();
         int frame = App.activeAnim.getFrame();
         // Order matters: handleInput reads the hits gathered since the last frame, and they are
         // cleared before update and drawing. A hit that comes in meanwhile waits for the next frame.
         for (int i = 0; i < this.keyHit.length; i++) {
            if (this.pendingHits[i]) {
               this.pendingHits[i] = false;
               this.keyHit[i] = true;
            }
         }
         if (this.currentScreen != null) {
            this.currentScreen.handleInput();
         }

         this.clearKeyHits();
         this.updateGame(frame);
         if (this.currentScreen != null) {
            // If handleInput called setScreen, the new screen already draws in this frame.
            this.currentScreen.render(target);
         } else {
            this.defaultScreen.render(target);
         }

         // Sprites paint last, on top of the screen.
         if (App.missions.spriteList != null) {
            App.missions.spriteList.paintAll(target);
         }
      } catch (Throwable ignored) {
      }

   }

   void setScreen(SceneScreen screen) {
      // The old screen hides before the new one resets, so commands it removes in onHide are gone
      // before the new screen adds its own.
      if (this.currentScreen != null) {
         this.currentScreen.onHide();
      }

      this.currentScreen = screen;
      if (this.currentScreen != null) {
         this.currentScreen.resetScene();
      }

   }

   /**
    * Only priorities 1 and 2 act. Priority 1 raises SOFT_KEY_1 and priority 2 raises SOFT_KEY_2, as
    * a hit without keyDown, so it lasts one frame.
    */
   public void commandAction(Command command, Displayable displayable) {
      if (command.getPriority() == 1) {
         this.pendingHits[SOFT_KEY_1] = true;
         if (App.overlay != null) {
            App.overlay.startFlash(App.activeAnim.getFrame(), 1, true);
            this.flushGraphics();
         }
      } else if (command.getPriority() == 2) {
         this.pendingHits[SOFT_KEY_2] = true;
         if (App.overlay != null) {
            App.overlay.startFlash(App.activeAnim.getFrame(), 0, true);
            this.flushGraphics();
         }
      }

   }

   /**
    * The order of adding decides which soft key fires the command; see fireSoftKey.
    */
   public void addCommand(Command command) {
      this.commands.addElement(command);
   }

   public void removeCommand(Command command) {
      this.commands.removeElement(command);
   }

   /**
    * Timer task that draws one frame per tick.
    */
   private static class FrameTask extends TimerTask {

      private final GameScreen outer;

      private FrameTask(GameScreen outer) {
         this.outer = outer;
      }

      public void run() {
         // Holding the App.class lock for the whole frame keeps startTimer and stopTimer from
         // swapping the timer or graphics mid-frame.
         synchronized (App.class) {
            this.outer.painting = true;
            // Resets the clip to the whole canvas so a clip left by earlier drawing does not cut
            // this frame.
            this.outer.graphics.setClip(0, 0, this.outer.getWidth(), this.outer.getHeight());
            this.outer.render(this.outer.graphics);
            // Drawing goes to the off-screen buffer; flushGraphics puts it on the display.
            this.outer.flushGraphics();
            this.outer.painting = false;
         }

      }
   }
}
