/*
 * Provides static helpers for a rotated M3G game screen. It decodes UTF-8 lines and swaps byte
 * order, loads worlds from the record store or bundled resources, and fits their camera to the
 * viewport. It also toggles and finds scene nodes, projects mesh vertices, and draws text and
 * rectangles with x and y swapped. Text in image mode is drawn into one shared off-screen image,
 * keyed to transparency, turned 270 degrees and cached per string. The static scratch fields
 * (projection, tempTransform, scaleBias, textImage, pixelBuffer) are overwritten by each call that
 * uses them.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

/**
 * Static utility class for scene graph operations, text rendering, I/O, and resource loading.
 */
class SceneUtils {

  static Random random = new Random();

  /** Cached projection parameters */
  static float[] projection = new float[4];

  /**
   * Scratch transform reused by transformMeshVertices; its contents are replaced on every call.
   */
  private static final Transform tempTransform = new Transform();
  /**
   * Filled by VertexBuffer.getPositions as scale followed by the x, y and z bias.
   */
  private static final float[] scaleBias = new float[4];

  // Text rendering buffers
  private static int[] pixelBuffer;
  /**
   * Shared render target for renderText; it only ever grows, so it always covers the largest text
   * drawn since startup.
   */
  private static Image textImage;
  /**
   * Keyed by the string alone, so each string maps to one image whatever color it was first
   * rendered in.
   */
  private static Hashtable textCache = new Hashtable();
  private static Hashtable altTextCache = new Hashtable();
  /**
   * Used by drawTextAligned, apart from the other two caches, so column-rendered images never mix
   * with row-rendered ones.
   */
  private static Hashtable centeredTextCache = new Hashtable();

  // =====================================================================
  // File I/O
  // =====================================================================

  static int readUtf8Line(DataInputStream stream, StringBuffer buffer)
      throws IOException {
    // Counts decoded characters from -1, so the result is one less than the number of characters
    // consumed; an empty line or end of stream returns -1.
    int lastIndex = -1;
    buffer.setLength(0);
    while (true) {
      int nextByte = stream.read();
      if (nextByte <= 0) break;
      if (nextByte == 10) break;

      if (nextByte == 0) break;

      lastIndex++;
      // The switch below dispatches on the high nibble: 0-7 is one-byte ASCII, 12-13 a two-byte
      // lead, 14 a three-byte lead; continuation bytes (8-11) and 15 throw.
      nextByte &= 0xFF;
      switch (nextByte >> 4) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          // Dropping CR lets CRLF files read the same as LF files.
          if (nextByte != 0xD) {
            buffer.append((char) nextByte);
          }
          break;
        case 12:
        case 13:
          int byte2 = stream.read();
          // If the stream ends right after a lead byte, the character is dropped and the next read
          // ends the loop.
          if (byte2 >= 0) {
            if ((byte2 & 0xC0) != 0x80) {
              throw new IOException();
            }
            // Example: bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
            buffer.append((char) (((nextByte & 0x1F) << 6) | (byte2 & 0x3F)));
          }
          break;
        case 14:
          byte2 = stream.read();
          if (byte2 < 0) break;

          int byte3 = stream.read();
          if (byte3 < 0) break;

          if ((byte2 & 0xC0) != 0x80 || (byte3 & 0xC0) != 0x80) {
            throw new IOException();
          }
          buffer.append((char) (((nextByte & 0x0F) << 12) | ((byte2 & 0x3F) << 6) | (byte3 & 0x3F)));
          break;
        default:
          throw new IOException();
      }
    }
    return lastIndex;
  }

  /**
   * Reverses byte order, converting between big- and little-endian, e.g. 0x11223344 becomes
   * 0x44332211.
   */
  static int swapIntBytes(int value) {
    return ((value >> 24) & 0xFF)
        | (((value >> 16) & 0xFF) << 8)
        | (((value >> 8) & 0xFF) << 16)
        | ((value & 0xFF) << 24);
  }

  /**
   * Example: 0x1234 becomes 0x3412.
   */
  static short swapShortBytes(short value) {
    return (short) (((value >> 8) & 0xFF) | ((value & 0xFF) << 8));
  }

  // =====================================================================
  // Resource loading
  // =====================================================================

  static final InputStream openResourceStream(String path) {
    App.gameCanvas.drawMessage();
    // A copy in the record store takes priority over the bundled resource under /res/.
    if (RecordStoreHelper.hasRecords(path)) {
      RecordFile conn = RecordStoreHelper.open(path, false);
      return conn.openInputStream();
    }
    return App.class.getResourceAsStream("/res/" + path);
  }

  // =====================================================================
  // Scene graph operations
  // =====================================================================

  static Transform getTransformToRoot(Node node) {
    if (node == null) return null;
    Transform transform = new Transform();
    // The boolean result is ignored; a node outside the current world leaves whatever
    // getTransformTo wrote.
    node.getTransformTo(App.currentWorld, transform);
    return transform;
  }

  static void setNodeEnabled(Node node, boolean enabled) {
    if (node != null) {
      // Picking is switched with rendering so hidden nodes cannot be picked.
      node.setRenderingEnable(enabled);
      node.setPickingEnable(enabled);
    }
  }

  static void setNodeEnabledById(int id, boolean enabled) {
    // The object with that id must be a Node, or the cast throws.
    Node node = (Node) App.currentWorld.find(id);
    if (node != null) {
      node.setRenderingEnable(enabled);
      node.setPickingEnable(enabled);
    }
  }

  static void findNodes(Node[] outputArray, int[] idArray) {
    for (int i = 0; i < idArray.length; i++) {
      // outputArray must be at least as long as idArray; ids not found leave null entries.
      outputArray[i] = (Node) App.currentWorld.find(idArray[i]);
    }
  }

  static void noop() {}

  static World loadWorld(String path) {
    try {
      World world = null;
      if (RecordStoreHelper.hasRecords(path)) {
        RecordFile conn = RecordStoreHelper.open(path, false);
        byte[] data = conn.readRecord();
        conn.close();
        Object3D[] objects = Loader.load(data, 0);
        world = (World) objects[0];
      } else {
        Object3D[] objects = Loader.load("/res/" + path);
        world = (World) objects[0];
        if (App.activeAnim != null) {
          // Only the resource path resets the active animation to frame 0.
          App.activeAnim.setFrame(0);
        }
      }
      setupCamera(world.getActiveCamera(), App.gameCanvas.viewportWidth, App.gameCanvas.viewportHeight);
      Background bg = world.getBackground();
      int modeX = bg.getImageModeX();
      int modeY = bg.getImageModeY();
      // Swaps the background image modes for X and Y. A world without a background throws here,
      // and the catch below turns that into a null result.
      bg.setImageMode(modeY, modeX);

      // The training world additionally switches on rendering of every node listed in
      // Level.states.
      if (path.equals("training.m3g")) {
        for (int i = 0; i < Level.states.length; i++) {
          Node node = (Node) world.find(Level.states[i]);
          if (node != null) {
            node.setRenderingEnable(true);
          }
        }
      }
      return world;
    } catch (Exception e) {
      return null;
    }
  }

  static World loadWorldWithAnimReset(String path, boolean resetAnimations) {
    World world = loadWorld(path);
    if (resetAnimations && world != null) {
      disableAnimations(world);
    }
    return world;
  }

  static void setupCamera(Camera camera, int width, int height) {
    camera.getProjection(projection);
    if (camera.getUserObject() == null) {
      camera.setOrientation(90.0F, 0.0F, 0.0F, -1.0F);
      // The Boolean user object marks the camera, so the 90 degree turn about -Z is applied only
      // once per camera even if setupCamera runs again.
      camera.setUserObject(new Boolean(true));
    }

    // projection holds fovy, aspect, near and far. Scaling fovy by old aspect over new aspect
    // keeps the original framing. Example: fovy 60 with aspect 4/3 on a 240x320 viewport (aspect
    // 0.75) becomes about 106.7.
    projection[0] *= projection[1] / ((float) width / (float) height);
    camera.setPerspective(projection[0], (float) width / (float) height, projection[2], projection[3]);
  }

  static void disableAnimations(Node node) {
    for (int i = 0; i < Constants.table.length; i++) {
      Object3D found = node.find(Constants.table[i]);
      // Zero weight stops the controller from affecting animation without removing it; ids not
      // found under node are skipped.
      if (found != null && found instanceof AnimationController) {
        ((AnimationController) found).setWeight(0.0F);
      }
    }
  }

  // =====================================================================
  // Text rendering
  // =====================================================================

  static Image createTextImage(String text, Font font, int color) {
    return renderText(text, font, color, true, false);
  }

  private static void drawCenteredText(Graphics g, String text, int x, int y, int rowWidth) {
    // Draws one character per row, each centered in rowWidth and placed a font height below the
    // previous one.
    int height = g.getFont().getHeight();
    int length = text.length();
    int centerX = x + rowWidth / 2;
    for (int i = 0; i < length; i++) {
      g.drawChar(text.charAt(i), centerX, y, Graphics.TOP | Graphics.HCENTER);
      y += height;
    }
  }

  static Image renderText(String text, Font font, int color, boolean antiAlias, boolean columnMode) {
    int width; // string pixel width
    int height;

    // Column mode stacks characters vertically: width is the widest character and height is one
    // font height per character.
    if (columnMode) {
      int length = text.length();
      width = 0;
      for (int i = 0; i < length; i++) {
        char c = text.charAt(i);
        int charWidth = font.charWidth(c);
        if (charWidth > width) {
          width = charWidth;
        }
      }
      height = font.getHeight() * length;
    } else {
      width = font.stringWidth(text);
      height = font.getHeight();
    }

    // The outline needs one extra pixel on every side.
    if (antiAlias) {
      height += 2;
      width += 2;
    }

    int pixelCount = width * height;
    if (textImage == null) {
      textImage = Image.createImage(width, height);
      pixelBuffer = new int[pixelCount];
    } else {
      int prevHeight = textImage.getHeight();
      int prevWidth = textImage.getWidth();
      // The image is recreated only when a dimension grows, and the buffer is reallocated with it,
      // so it always holds at least width * height pixels.
      if (height > prevHeight || width > prevWidth) {
        if (height > prevHeight) prevHeight = height;
        if (width > prevWidth) prevWidth = width;
        textImage = Image.createImage(prevWidth, prevHeight);
        pixelBuffer = new int[prevWidth * prevHeight];
      }
    }

    Graphics g = textImage.getGraphics();
    // Magenta acts as the color key that is made transparent below; only the width x height corner
    // is cleared.
    g.setColor(0xFF00FF);
    g.fillRect(0, 0, width, height);
    g.setFont(font);

    if (columnMode) {
      if (antiAlias) {
        g.setColor(App.COLOR_BLACK);
        // The black outline is drawn at four one-pixel offsets around (1,1), then the text itself
        // at (1,1) in its color.
        drawCenteredText(g, text, 2, 1, width);
        drawCenteredText(g, text, 0, 1, width);
        drawCenteredText(g, text, 1, 0, width);
        drawCenteredText(g, text, 1, 2, width);
        g.setColor(color);
        drawCenteredText(g, text, 1, 1, width);
      } else {
        g.setColor(color);
        drawCenteredText(g, text, 0, 0, width);
      }
    } else if (antiAlias) {
      g.setColor(App.COLOR_BLACK);
      g.drawString(text, 2, 1, Graphics.TOP | Graphics.LEFT);
      g.drawString(text, 0, 1, Graphics.TOP | Graphics.LEFT);
      g.drawString(text, 1, 0, Graphics.TOP | Graphics.LEFT);
      g.drawString(text, 1, 2, Graphics.TOP | Graphics.LEFT);
      g.setColor(color);
      g.drawString(text, 1, 1, Graphics.TOP | Graphics.LEFT);
    } else {
      g.setColor(color);
      g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // Scanlength equals width, so the region is packed densely into the first width * height
    // entries.
    textImage.getRGB(pixelBuffer, 0, width, 0, 0, width, height);

    // Convert magenta pixels to transparent
    for (int i = 0; i < pixelCount; i++) {
      int rgb = pixelBuffer[i];
      // Masking the low nibble of each channel also catches near-magenta values from reduced color
      // depth, e.g. 0xF800F8. Text colored near magenta is made transparent too.
      if ((rgb & 0xF0F0F0) == 0xF000F0) {
        pixelBuffer[i] = 0;
      }
    }

    return Image.createRGBImage(pixelBuffer, width, height, true);
  }

  static void drawImageRegion(Graphics g, Image image, int x, int y, int anchor) {
    // Draws rotated by TRANS_ROT270 (270 degrees) at (y, screenHeight - x), turning the anchor with
    // it: TOP|LEFT (20) becomes BOTTOM|LEFT (36); BASELINE is dropped.
    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270, y, App.screenHeight - x,
        (anchor & 4) << 3 | (anchor & 9) << 1 | (anchor & 2) >> 1 | (anchor & 0x30) >> 2);
  }

  static void clearTextCaches() {
    // New tables drop every cached image at once; the GC call asks for the freed images to be
    // collected.
    textCache = new Hashtable();
    altTextCache = new Hashtable();
    centeredTextCache = new Hashtable();
    System.gc();
  }

  static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
    // Caches key on text alone, so a string keeps its first cached color; App.COLOR_SELECTED has
    // its own cache. This variant reads but never fills the cache.
    drawTextInternal(g, text, x, y, anchor, color, true, true, false, false,
        color == App.COLOR_SELECTED ? altTextCache : textCache);
  }

  /**
   * Same as drawText but stores a newly rendered image, so later drawText calls with the same
   * string reuse it.
   */
  static void drawTextCached(Graphics g, String text, int x, int y, int anchor, int color) {
    drawTextInternal(g, text, x, y, anchor, color, true, true, true, false,
        color == App.COLOR_SELECTED ? altTextCache : textCache);
  }

  private static void drawTextInternal(Graphics g, String text, int x, int y,
      int anchor, int color, boolean imageMode, boolean antiAlias,
      boolean useCache, boolean columnMode, Hashtable cache) {

    if (!imageMode) {
      // Direct drawing mirrors x across the screen width when sound is off.
      if (!App.soundOn) {
        x = App.screenWidth - x;
      }
      if (antiAlias) {
        g.setColor(App.COLOR_BLACK);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
      }
      g.setColor(color);
      g.drawString(text, x, y, anchor);
    } else {
      // Image mode mirrors x across the screen height when sound is on, except for column text.
      if (App.soundOn && !columnMode) {
        x = App.screenHeight - x;
      }
      Font font = g.getFont();
      Image image = (Image) cache.get(text);
      if (image == null) {
        image = renderText(text, font, color, antiAlias, columnMode);
        if (useCache) {
          cache.put(text, image);
        }
      }
      // Rotates the anchor with the image. Example: TOP|HCENTER (17) becomes VCENTER|LEFT (6). The
      // coordinates are also passed swapped, as (y, x).
      int regionAnchor = (anchor & 4) << 3 | (anchor & 9) << 1 | (anchor & 2) >> 1 | (anchor & 0x30) >> 2;
      if (columnMode) {
        // Column images keep (x, y) unswapped, and their TOP/BOTTOM bits are replaced by VCENTER.
        // Example: TOP|LEFT (20) becomes LEFT|VCENTER (6).
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270,
            x, y, (anchor & ~0x30) | 2);
      } else {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270,
            y, x, regionAnchor);
      }
    }
  }

  static void drawTextAligned(Graphics g, String text, int x, int y, int width, int height, int anchor) {
    // The same flag selects image mode, caching and column rendering, so image-mode text is always
    // cached in centeredTextCache.
    boolean imageMode = Constants.loaded;
    int textY;
    if (imageMode) {
      textY = y + (height / 2);
    } else {
      // Centers the font in the box. Example: height 30 and font height 16 give y + (30 - 16 + 2)
      // / 2 = y + 8.
      textY = y + (height - g.getFont().getHeight() + 2) / 2;
    }
    // x is moved to the right edge or the middle so that the anchor applies to the box rather than
    // to its left edge.
    if ((anchor & Graphics.RIGHT) != 0) {
      x += width;
    } else if ((anchor & Graphics.HCENTER) != 0) {
      x += width / 2;
    }

    drawTextInternal(g, text, x, textY, Graphics.TOP | anchor, g.getColor(),
        imageMode, true, imageMode, imageMode, centeredTextCache);
  }

  // =====================================================================
  // Text layout
  // =====================================================================

  static int getFittingCharCount(String text, Font font, int maxWidth) {
    int i = 1;
    // Scans prefix widths one character at a time. The result is the longest prefix that fits: 0
    // if the first character is too wide, and 0 for empty text.
    while (i <= text.length() && font.substringWidth(text, 0, i) <= maxWidth) {
      i++;
    }
    return i - 1;
  }

  static String[] wrapText(String text, Font font, int maxWidth) {
    Vector lines = new Vector();
    while (text.length() > 0) {
      // A first character too wide for the line still takes a line of its own.
      int fittingChars = Math.max(1, getFittingCharCount(text, font, maxWidth));
      int breakAt = fittingChars;
      int scanEnd;
      // Records the last space within the fitting prefix, and stops at the first CR or LF, which
      // forces a break there.
      for (scanEnd = 0; scanEnd < fittingChars; scanEnd++) {
        if (text.charAt(scanEnd) == ' ') {
          breakAt = scanEnd;
        } else if (text.charAt(scanEnd) == '\r' || text.charAt(scanEnd) == '\n') {
          breakAt = scanEnd;
          break;
        }
      }
      int lineEnd;
      // The whole remaining text fits with no line break, so all of it is taken. Otherwise the cut
      // is at the last space or newline, or at fittingChars for a word with no space.
      if (scanEnd == text.length()) {
        lineEnd = scanEnd;
      } else {
        lineEnd = breakAt;
      }
      breakAt = lineEnd;
      // Skips the spaces and then the whole CR/LF run after the cut. Example: "ab cd" with room
      // for 4 characters gives "ab" and then "cd", and "a\n\nb" gives "a" and "b".
      while (breakAt < text.length() && text.charAt(breakAt) == ' ') {
        breakAt++;
      }
      while (breakAt < text.length() && (text.charAt(breakAt) == '\r' || text.charAt(breakAt) == '\n')) {
        breakAt++;
      }
      lines.addElement(text.substring(0, lineEnd));
      text = text.substring(breakAt);
    }
    String[] result = new String[lines.size()];
    for (int i = 0; i < lines.size(); i++) {
      result[i] = (String) lines.elementAt(i);
    }
    return result;
  }

  // =====================================================================
  // Scene rendering
  // =====================================================================

  static void hideNode(int id) {
    if (App.currentWorld != null) {
      Object3D node = App.currentWorld.find(id);
      // isInstance ignores ids that are missing or not nodes, and a missing world is skipped
      // entirely.
      if (Node.class.isInstance(node)) {
        ((Node) node).setRenderingEnable(false);
        ((Node) node).setPickingEnable(false);
      }
    }
  }

  static void setBackgroundFromNode(int id) {
    // An unknown id, or an object that is neither Appearance nor Sprite3D, leaves color 0 and no
    // image, which clears the background.
    int bgColor = 0;
    Image2D bgImage = null;
    Object3D node = App.currentWorld.find(id);
    if (node != null) {
      if (Appearance.class.isInstance(node)) {
        Material material = ((Appearance) node).getMaterial();
        if (material != null) {
          // Only texture unit 0 is read.
          bgColor = material.getColor(Material.DIFFUSE);
        }
        Texture2D texture = ((Appearance) node).getTexture(0);
        if (texture != null) {
          bgImage = texture.getImage();
        }
      } else {
        if (Sprite3D.class.isInstance(node)) {
          bgImage = ((Sprite3D) node).getImage();
        }
      }
    }

    Background bg = App.currentWorld.getBackground();
    bg.setColor(bgColor);
    bg.setImage(bgImage);
  }

  static void transformMeshVertices(Mesh mesh, Camera camera, float[] output) {
    // Writes four clip-space floats (x, y, z, w) per vertex to output; dividing by w is left to
    // the caller. Shares tempTransform and scaleBias across calls.
    VertexBuffer vb = mesh.getVertexBuffer();
    mesh.getTransformTo(camera, tempTransform);
    // Positions are stored scaled and biased; postTranslate then postScale gives scale * v + bias
    // before the mesh-to-camera transform. output needs four floats per vertex.
    VertexArray vertices = vb.getPositions(scaleBias);
    tempTransform.postTranslate(scaleBias[1], scaleBias[2], scaleBias[3]);
    tempTransform.postScale(scaleBias[0], scaleBias[0], scaleBias[0]);
    tempTransform.transform(vertices, output, true);
    // The camera projection is applied in place over the camera-space results.
    camera.getProjection(tempTransform);
    tempTransform.transform(output);
  }

  public static int hashString(String s) {
    int r1 = 0;
    int i = s.length();
    while (i > 0) {
      i--;
      // Hashes from the last character to the first; int overflow wraps. Example: "a" gives
      // 1013904223 + 97 = 1013904320.
      r1 = r1 * 1664525 + 1013904223 + s.charAt(i);
    }
    // The mask keeps the result in 0..0x3FFFFFFF even when Math.abs returns Integer.MIN_VALUE; an
    // empty string hashes to 0.
    return Math.abs(r1) & 0x3FFFFFFF;
  }

  static void drawRectFlipped(Graphics g, int x, int y, int h, int w) {
    if (App.soundOn) {
      // Mirrors the whole span, not only its start. Example: screenHeight 320, x 10, h 20 gives
      // 290, covering 290..310 in place of 10..30; the rectangle is then drawn with x and y
      // swapped.
      x = App.screenHeight - x - h;
    }
    g.drawRect(y, x, w, h);
  }

  static void fillRectFlipped(Graphics g, int x, int y, int h, int w) {
    // Uses the same mirroring and swap as drawRectFlipped.
    if (App.soundOn) {
      x = App.screenHeight - x - h;
    }
    g.fillRect(y, x, w, h);
  }

  static void setClipFlipped(Graphics g, int x, int y, int h, int w) {
    // Uses the same mirroring and swap as drawRectFlipped, applied to the clip.
    if (App.soundOn) {
      x = App.screenHeight - x - h;
    }
    g.setClip(y, x, w, h);
  }
}
