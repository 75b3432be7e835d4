import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

//-----------------------------------------------------------------------------
class Scene // base screen: the 3D world with the HUD drawn over it
{
  // ------------------------------------------------------------
  void resetScene()
  {
    // Only the one-frame presses are dropped, so a press that opened this screen is not acted on
    // again; held keys stay held.
    App.gameCanvas.clearKeyHits();
    App.overlay.setBlink(0, false);
    App.overlay.setBlink(1, false);
    needsClear = true;
  }

  // ------------------------------------------------------------
  void onHide() {}

  // ------------------------------------------------------------
  void render( Graphics g )
  {
    // needsClear is set by resetScene(), so the clip area is painted black once, on the first frame
    // after each screen change.
    if ( needsClear )
    {
      g.setColor( App.COLOR_BLACK );
      g.fillRect( g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() );
      needsClear = false;
    }

    // render the 3D world (background + child objects), if there is one
    if ( App.currentWorld != null )
    {
      App.currentWorld.animate( App.activeAnim.getFrame() );

      Background bg = App.currentWorld.getBackground();

      if ( bg != null )
      {
        int cropX = bg.getCropX();
        int cropY = bg.getCropY();

        // the crop was changed elsewhere: turn it a quarter to match the rotated display
        if ( cropX != lastCropX || cropY != lastCropY )
        {
          // A quarter turn maps crop (x, y) to (y, -x), so (10, 20) becomes (20, -10). Storing the
          // turned value lets the next frame see no change, so the crop is not turned again.
          bg.setCrop( cropY, -cropX, bg.getCropWidth(), bg.getCropHeight() );
          lastCropX = cropY;
          lastCropY = -cropX;
        }
      }

      Graphics3D g3d = Graphics3D.getInstance();

      // 3D rendering into the 2D graphics
      g3d.bindTarget( g );
      // releaseTarget must run even if render throws, or the next bindTarget on the shared
      // instance is refused.
      try
      {
        g3d.setViewport( App.gameCanvas.originX, App.gameCanvas.originY, App.gameCanvas.viewportWidth, App.gameCanvas.viewportHeight );
        g3d.render( App.currentWorld );
      }
      finally
      {
        // clean up in case of errors
        g3d.releaseTarget();
      }
    }
    // update and draw the overlaid information
    if ( App.currentState != 1 )
      App.overlay.render( g, App.activeAnim.getFrame() );
  }

  // ------------------------------------------------------------
  void handleInput() {}

  boolean needsClear;
  int lastCropX;
  int lastCropY;

  // ------------------------------------------------------------
  /// Constructor
  Scene()
  {
    // Seeding the last crop with the current one keeps render from turning a crop that is already
    // set. A MenuScreen starts from 0,0 and so turns any nonzero crop on its first frame.
    if ( App.currentWorld != null && !( ( ( Object ) this ) instanceof MenuScreen ) )
    {
      // initialize the crop to match the background scroll offset
      Background bg = App.currentWorld.getBackground();

      if ( bg != null )
      {
        lastCropX = bg.getCropX();
        lastCropY = bg.getCropY();
      }
    }
  }
}
