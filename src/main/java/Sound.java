import java.io.InputStream;

import javax.microedition.media.Manager;

public final class Sound
{
    private static javax.microedition.media.Player player;

    // Plays /sound/<track>.mid in a loop. A phone without a sound device throws, and then the game
    // stays silent.
    public static void play(int track) {
        stop();
        try {
            InputStream in = Sound.class.getResourceAsStream("/sound/" + track + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public static void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
        }
        player.close();
        player = null;
    }
}
