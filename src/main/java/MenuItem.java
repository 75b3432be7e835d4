/**
 * Text panel built from localized message 117 with the given previous screen.
 */
class MenuItem extends TextPanel {

	MenuItem(SceneScreen previous) {
		super(null, Localization.getMessage(117), false,
				previous);
	}
}
