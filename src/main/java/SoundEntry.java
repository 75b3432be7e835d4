/*
 * Holds one sound's name, id and player, plus state and start-time fields for playback.
 */
import javax.microedition.media.Player;

public class SoundEntry
{
	public String soundName = "";
	public int soundId = 0;
	public Player player;
	public int state;
	public long startTime;
 
	public SoundEntry(String soundName, int soundId)
	{
		super();
		this.soundName = soundName;
		this.soundId = soundId;
	}
}
