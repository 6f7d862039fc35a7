import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet
{
    // The running canvas; the menu saves and loads through it.
    public static GameCanvas game;
    public static Midlet instance;

    protected void startApp() {
        if (game == null) {
            instance = this;
            game = new GameCanvas();
            game.start();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        game.stop();
        Sound.stop();
    }

    // Exit from the title ends the MIDlet.
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        game = null;
    }
}
