import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class LevelSelectScreen extends SceneScreen
{
	final Command cancelCommand=new Command(Localization.getMessage(1), Command.OK, 1);
	final Command selectCommand=new Command(Localization.getMessage(0), Command.BACK, 2);

	void resetScene()
	{
		super.resetScene();
		App.gameCanvas.addCommand(cancelCommand);
		App.gameCanvas.addCommand(selectCommand);
	}

	void onHide()
	{
		App.gameCanvas.removeCommand(cancelCommand);
		App.gameCanvas.removeCommand(selectCommand);
		super.onHide();
	}

	/**
	 * Input is handled only when an entity of type 4 exists and the game is not networked. Only
	 * the first such entity is used.
	 */
	void onStop()
	{
		ScrollingTextScreen actor=null;
		for(int i=0; i < App.missions.spriteList.entities.size(); i++)
		{
			Entity entity=(Entity)App.missions.spriteList.entities.elementAt(i);
			if(entity != null && entity.flags == 4)
			{
				actor = (ScrollingTextScreen)entity;
				break;
			}
		}

		if(actor != null && !App.missions.active)
		{
			if(App.gameCanvas.keyHit[19] || App.gameCanvas.keyHit[16])
			{
				App.audioPlayer.setBlink(0, false);
				// Keys 19 and 16 close it. Mode 0 additionally sets Level.skipping before
				// refreshing.
				if(actor.mode != 0)
				{
					actor.close();
					App.missions.resetAudio();
					Level.updateCurrent();
				}
				else
				{
					actor.close();
					Level.skipping=true;
					App.missions.resetAudio();
					Level.updateCurrent();
				}
			}
			else if(App.gameCanvas.keyHit[20])
			{
				// Key 20 closes it and asks Music to resume.
				App.audioPlayer.setBlink(0, false);
				actor.close();
				Level.skippingNested=true;
				App.missions.resetAudio();
				Level.updateCurrent();
			}
			else if(App.gameCanvas.keyHit[12]) actor.keyPressed(-1);
			else if(App.gameCanvas.keyHit[13]) actor.keyPressed(1);
		}
	}

	void render(Graphics graphics)
	{
		super.render(graphics);
	}

}
