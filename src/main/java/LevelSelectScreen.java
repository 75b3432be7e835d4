/*
 * Handles keys for a scrolling text entity inside the mission sprite list. Each frame it looks for
 * the first entity whose flags equal 4. Keys act only when such an entity exists and no mission is
 * active. Every closing key also resumes mission timing and refreshes the current Level.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class LevelSelectScreen extends SceneScreen
{
	final Command skipCommand=new Command(Localization.getMessage(1), Command.OK, 1);
	final Command nextCommand=new Command(Localization.getMessage(0), Command.BACK, 2);

	void resetScene()
	{
		super.resetScene();
		App.gameCanvas.addCommand(skipCommand);
		App.gameCanvas.addCommand(nextCommand);
	}

	void onHide()
	{
		App.gameCanvas.removeCommand(skipCommand);
		App.gameCanvas.removeCommand(nextCommand);
		super.onHide();
	}

	void handleInput()
	{
		ScrollingTextScreen textScreen=null;
		for(int i=0; i < App.missions.spriteList.entities.size(); i++)
		{
			Entity entity=(Entity)App.missions.spriteList.entities.elementAt(i);
			// Any entity with flags 4 is cast to ScrollingTextScreen, so only such objects may
			// carry that flag.
			if(entity != null && entity.flags == 4)
			{
				textScreen = (ScrollingTextScreen)entity;
				break;
			}
		}

		// Without a matching entity, or while a mission is active, all keys are ignored.
		if(textScreen != null && !App.missions.active)
		{
			if(App.gameCanvas.keyHit[GameScreen.SOFT_KEY_2] || App.gameCanvas.keyHit[GameScreen.ACTION_FIRE])
			{
				App.overlay.setBlink(0, false);
				// Soft key 2 and fire close it. Mode 0 additionally sets Level.skipping before
				// refreshing.
				if(textScreen.mode != 0)
				{
					textScreen.close();
					App.missions.resumeTiming();
					Level.updateCurrent();
				}
				else
				{
					textScreen.close();
					Level.skipping=true;
					App.missions.resumeTiming();
					Level.updateCurrent();
				}
			}
			else if(App.gameCanvas.keyHit[GameScreen.SOFT_KEY_1])
			{
				// Soft key 1 closes it and asks Music to resume.
				App.overlay.setBlink(0, false);
				textScreen.close();
				Level.skippingNested=true;
				App.missions.resumeTiming();
				Level.updateCurrent();
			}
			else if(App.gameCanvas.keyHit[GameScreen.ACTION_RIGHT]) textScreen.keyPressed(-1);
			else if(App.gameCanvas.keyHit[GameScreen.ACTION_DOWN]) textScreen.keyPressed(1);
		}
	}

	void render(Graphics graphics)
	{
		super.render(graphics);
	}

}
