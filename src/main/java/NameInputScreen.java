/*
 * Collects the player name through an LCDUI Form that replaces the game canvas while this scene is
 * active; onHide puts the canvas back. commandAction tells the two commands apart by priority.
 * Priority 1 copies the field text into App.optionsData.playerName, saves the settings and moves
 * to nextScreen. Priority 2 moves to cancelScreen with nothing saved.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class NameInputScreen extends SceneScreen implements CommandListener {
    SceneScreen nextScreen;
    SceneScreen cancelScreen;
    Form nameForm;
    TextField nameField;
    final Command okCommand;
    final Command cancelCommand;

    void resetScene() {
        super.resetScene();
        SWATlet.display.setCurrent(this.nameForm);
    }

    void onHide() {
        SWATlet.display.setCurrent(App.gameCanvas);
        super.onHide();
    }

    public void commandAction(Command command, Displayable displayable) {
        // Because the match is on priority rather than on the command object, any other command
        // with priority 1 or 2 on this form would act the same way.
        if(command.getPriority() == 1) {
            App.optionsData.playerName = this.nameField.getString();
            // The name is saved before the screen changes, so the stored name is current when
            // nextScreen starts.
            App.optionsData.saveSettings();
            App.gameCanvas.setScreen(this.nextScreen);
        }
        else if(command.getPriority() == 2) {
            App.gameCanvas.setScreen(this.cancelScreen);
        }
    }

    NameInputScreen(SceneScreen nextScreen, SceneScreen cancelScreen) {
        super();
        this.okCommand = new Command(Localization.getMessage(19), Command.OK, 1);
        this.cancelCommand = new Command(Localization.getMessage(115), Command.BACK, 2);
        this.nextScreen = nextScreen;
        this.cancelScreen = cancelScreen;
        this.nameForm = new Form(Localization.getMessage(119));
        this.nameForm.addCommand(this.okCommand);
        this.nameForm.addCommand(this.cancelCommand);
        // Holds at most 16 characters, and the field is prefilled with the stored name.
        this.nameField = new TextField(Localization.getMessage(25), App.optionsData.playerName, 16, TextField.ANY);
        this.nameForm.append(this.nameField);
        this.nameForm.setCommandListener(this);
    }
}
