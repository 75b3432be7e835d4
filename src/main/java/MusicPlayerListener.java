/*
 * Restarts the menu music when a player it listens to reports end of media: it closes all sounds,
 * prepares the menu track and, if that yields a player, plays it looping without end.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MusicPlayerListener implements PlayerListener {

   public void playerUpdate(Player player, String event, Object eventData) {
      if (event == PlayerListener.END_OF_MEDIA) {
         SoundManager.closeAll();
         SoundManager.prepare(SWATlet.SFX_MUSIC_MENU);
         if (SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player != null) {
            SWATlet.sounds[SWATlet.SFX_MUSIC_MENU].player.setLoopCount(-1);
            SoundManager.play(SWATlet.SFX_MUSIC_MENU);
         }
      }

   }
}
