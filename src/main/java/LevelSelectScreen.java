import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class LevelSelectScreen extends Scene
{
	final Command cancelCommand=new Command(Strings.get(1), Command.OK, 1);
	final Command selectCommand=new Command(Strings.get(0), Command.BACK, 2);

	void enter()
	{
		super.enter();
		App.gameCanvas.addCommand(cancelCommand);
		App.gameCanvas.addCommand(selectCommand);
	}

	void exit()
	{
		App.gameCanvas.removeCommand(cancelCommand);
		App.gameCanvas.removeCommand(selectCommand);
		super.exit();
	}

	/**
	 * Input is handled only when an entity of type 4 exists and the game is not networked. Only
	 * the first such entity is used.
	 */
	void update()
	{
		Actor actor=null;
		for(int i=0; i < App.gameState.entities.entities.size(); i++)
		{
			Entity entity=(Entity)App.gameState.entities.entities.elementAt(i);
			if(entity != null && entity.type == 4)
			{
				actor = (Actor)entity;
				break;
			}
		}

		if(actor != null && !App.gameState.isNetwork)
		{
			if(App.gameCanvas.keyPressed[19] || App.gameCanvas.keyPressed[16])
			{
				App.soundPlayer.playSound(0, false);
				// Keys 19 and 16 close it. Mode 0 additionally sets Music.stopped before
				// refreshing.
				if(actor.mode != 0)
				{
					actor.close();
					App.gameState.onResume();
					Music.refresh();
				}
				else
				{
					actor.close();
					Music.stopped=true;
					App.gameState.onResume();
					Music.refresh();
				}
			}
			else if(App.gameCanvas.keyPressed[20])
			{
				// Key 20 closes it and asks Music to resume.
				App.soundPlayer.playSound(0, false);
				actor.close();
				Music.resumeMusic=true;
				App.gameState.onResume();
				Music.refresh();
			}
			else if(App.gameCanvas.keyPressed[12]) actor.moveSelection(-1);
			else if(App.gameCanvas.keyPressed[13]) actor.moveSelection(1);
		}
	}

	void render(Graphics graphics)
	{
		super.render(graphics);
	}

}
