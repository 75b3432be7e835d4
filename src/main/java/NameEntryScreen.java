/*
 * Edits the player name in a native LCDUI Form, which replaces the canvas while this screen is
 * shown. The two commands are told apart by priority. Priority 1 stores the text field's contents
 * in the settings, saves them and goes to onOk. Priority 2 goes to onCancel without saving.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class NameEntryScreen extends SceneScreen implements CommandListener
{
	SceneScreen onOk;
	SceneScreen onCancel;
	Form form;
	TextField nameField;
	final Command okCommand=new Command(Localization.getMessage(19), Command.OK, 1);
	final Command cancelCommand=new Command(Localization.getMessage(115), Command.BACK, 2);

	NameEntryScreen(SceneScreen ok, SceneScreen cancel)
	{
		onOk=ok;
		onCancel=cancel;
		form=new Form(Localization.getMessage(119));
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		// Pre-filled with the saved name and limited to 16 characters of any kind.
		nameField=new TextField(Localization.getMessage(25), App.optionsData.playerName, 16, TextField.ANY);
		form.append(nameField);
		form.setCommandListener(this);
	}

	void resetScene()
	{
		super.resetScene();
		// Shows the native form in place of the canvas. onHide() switches back.
		SWATlet.display.setCurrent(form);
	}

	void onHide()
	{
		SWATlet.display.setCurrent(App.gameCanvas);
		super.onHide();
	}

	public void commandAction(Command command, Displayable displayable)
	{
		// Commands are identified by priority alone, so the OK and cancel priorities must stay 1
		// and 2.
		if(command.getPriority() == 1)
		{
			// The name is saved before the screen changes, so onOk already sees the new value.
			App.optionsData.playerName=nameField.getString();
			App.optionsData.saveSettings();
			App.gameCanvas.setScreen(onOk);
		}
		else if(command.getPriority() == 2)
		{
			App.gameCanvas.setScreen(onCancel);
		}
	}

}
