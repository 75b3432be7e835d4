/**
 * A TextPanel built from localized message 116, with no first argument and the given next screen.
 */
class TextScreen extends TextPanel {

   TextScreen(SceneScreen nextScreen) {
      super(null, Localization.getMessage(116), false, nextScreen);
   }
}
