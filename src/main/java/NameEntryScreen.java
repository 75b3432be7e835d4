import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class NameEntryScreen extends Scene implements CommandListener
{
	Scene onOk;
	Scene onCancel;
	Form form;
	TextField nameField;
	final Command okCommand=new Command(Strings.get(19), Command.OK, 1);
	final Command cancelCommand=new Command(Strings.get(115), Command.BACK, 2);

	/**
	 * Built once, prefilled with the saved name, and limited to 16 characters.
	 */
	NameEntryScreen(Scene ok, Scene cancel)
	{
		onOk=ok;
		onCancel=cancel;
		form=new Form(Strings.get(119));
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		nameField=new TextField(Strings.get(25), App.saveData.playerName, 16, TextField.ANY);
		form.append(nameField);
		form.setCommandListener(this);
	}

	void enter()
	{
		super.enter();
		// Shows the native form in place of the canvas. exit() switches back.
		SWATlet.display.setCurrent(form);
	}

	void exit()
	{
		SWATlet.display.setCurrent(App.gameCanvas);
		super.exit();
	}

	/**
	 * Commands are told apart by priority. OK (1) saves the name before switching. Cancel (2)
	 * leaves the saved name unchanged.
	 */
	public void commandAction(Command command, Displayable form)
	{
		if(command.getPriority() == 1)
		{
			App.saveData.playerName=nameField.getString();
			App.saveData.save();
			App.gameCanvas.setScene(onOk);
		}
		else if(command.getPriority() == 2)
		{
			App.gameCanvas.setScene(onCancel);
		}
	}

}
