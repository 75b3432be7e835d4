/**
 * Builds a text panel from messages 108 and 109 joined, passing previous through.
 */
class InfoScreen extends TextPanel {
    InfoScreen(SceneScreen previous) {
        super(null, Localization.getMessage(108) + Localization.getMessage(109), false, previous);
    }
}
