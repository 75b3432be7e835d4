import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MusicPlayerListener implements PlayerListener {

   /**
    * At end of media all players close and sound 5 restarts, looping without end.
    */
   public void playerUpdate(Player player, String event, Object eventData) {
      if (event == "endOfMedia") {
         SoundManager.closeAll();
         SoundManager.prepare(5);
         if (SWATlet.sounds[5].player != null) {
            SWATlet.sounds[5].player.setLoopCount(-1);
            SoundManager.play(5);
         }
      }

   }
}
