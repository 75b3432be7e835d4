/**
 * Builds a five-entry menu of localized strings and, on selection, opens a TextPanel with the
 * matching text through App.gameCanvas.setScreen, passing this menu as the last argument. The info
 * and credits texts are assembled once in the constructor and stored in final fields. The three
 * other entries read their text from a single message each at the moment they are selected.
 */
class MainMenuScreen2 extends OptionMenu {
    final String[] menuItems;
    final String infoText;
    final String creditsText;

    MainMenuScreen2(SceneScreen parent) {
        super(Localization.getMessage(87), Localization.getMessage(33), Localization.getMessage(34), null, parent);
        this.menuItems = new String[]{Localization.getMessage(100), Localization.getMessage(101), Localization.getMessage(102), Localization.getMessage(51), Localization.getMessage(52)};
        this.infoText = Localization.getMessage(53) + Localization.getMessage(54) + Localization.getMessage(55) + Localization.getMessage(56) + Localization.getMessage(57) + Localization.getMessage(58) + Localization.getMessage(59);
        this.creditsText = MainMenuScreen2.buildCredits();
        // The superclass receives null in that position and options is set here instead; the order
        // of menuItems must match the case numbers in onSelect, so index 3 (message 51) opens
        // infoText and index 4 opens creditsText.
        this.options = this.menuItems;
    }

    /**
     * Concatenates messages 60 to 85 in order, adding " \n" after messages 60, 61, 68, 69, 78 and
     * 85 and once more at the very end; the space before each newline is kept.
     */
    static String buildCredits() {
        return Localization.getMessage(60) + " \n" + Localization.getMessage(61) + " \n" + Localization.getMessage(62) + Localization.getMessage(63) + Localization.getMessage(64) + Localization.getMessage(65) + Localization.getMessage(66) + Localization.getMessage(67) + Localization.getMessage(68) + " \n" + Localization.getMessage(69) + " \n" + Localization.getMessage(70) + Localization.getMessage(71) + Localization.getMessage(72) + Localization.getMessage(73) + Localization.getMessage(74) + Localization.getMessage(75) + Localization.getMessage(76) + Localization.getMessage(77) + Localization.getMessage(78) + " \n" + Localization.getMessage(79) + Localization.getMessage(80) + Localization.getMessage(81) + Localization.getMessage(82) + Localization.getMessage(83) + Localization.getMessage(84) + Localization.getMessage(85) + " \n" + " \n";
    }

    void onSelect() {
        switch(this.selected) {
            case 0: {
                TextPanel panel = new TextPanel(Localization.getMessage(100), Localization.getMessage(91), false, this);
                App.gameCanvas.setScreen(panel);
                break;
            }
            case 1: {
                TextPanel panel = new TextPanel(Localization.getMessage(101), Localization.getMessage(92), false, this);
                App.gameCanvas.setScreen(panel);
                break;
            }
            case 2: {
                TextPanel panel = new TextPanel(Localization.getMessage(102), Localization.getMessage(93), false, this);
                App.gameCanvas.setScreen(panel);
                break;
            }
            case 3: {
                String text = this.infoText;
                // Message 193 is added only when Constants.text equals that fixed string; the
                // joined text goes into a local, so infoText stays unchanged and the suffix is not
                // stacked on repeated selections.
                if(Constants.text.equals("kongzhong")) {
                    text = text + Localization.getMessage(193);
                }

                TextPanel panel = new TextPanel(Localization.getMessage(51), text, false, this);
                App.gameCanvas.setScreen(panel);
                break;
            }
            case 4: {
                TextPanel panel = new TextPanel(Localization.getMessage(52), this.creditsText, false, this);
                App.gameCanvas.setScreen(panel);
                break;
            }
            // Any index outside 0 to 4 leaves the current screen in place.
            default: {
                return;
            }
        }
    }
}
