import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEFontManager;

// Test helper: starts the real MIDlet once in MicroEmulator without a window, then drives a canvas
// with the phone's key codes and paints it off screen.
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameCanvas started;
    static int startState;
    GameCanvas canvas;
    Player hero;
    EquipmentMenu menu;

    // The canvas the MIDlet shows. Its loop is stopped so that ticks and paints come from the test.
    static GameCanvas boot() {
        if (started == null) {
            Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
            for (int i = 0; i < 100 && Midlet.game == null; i++) {
                sleep(50);
            }
            started = Midlet.game;
            started.stop();
            startState = GameCanvas.state;
            // Plain text edges, so that text shows in its own colour.
            ((J2SEFontManager) DeviceFactory.getDevice().getFontManager()).setAntialiasing(false);
            sleep(100);
        }
        return started;
    }

    Phone(GameCanvas canvas) {
        this.canvas = canvas;
        menu = canvas.menu;
    }

    // A new canvas, built as the MIDlet builds it, on its title.
    static Phone title() {
        boot();
        Midlet.game = new GameCanvas();
        return new Phone(Midlet.game);
    }

    // A new canvas with a new game in play.
    static Phone newGame() {
        return title().press(FIRE);
    }

    Phone press(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            canvas.keyPressed(keyCodes[i]);
        }
        hero = canvas.player;
        return this;
    }

    Phone times(int n, int keyCode) {
        for (int i = 0; i < n; i++) {
            press(keyCode);
        }
        return this;
    }

    // Opens the menu from play and the panel on the given row of its top screen.
    Phone openPanel(int row) {
        return press(LEFT_SOFT).times(row, DOWN).press(FIRE);
    }

    Image paint() {
        Image image = Image.createImage(GameCanvas.width, GameCanvas.height);
        Graphics g = image.getGraphics();
        canvas.paint(g);
        return image;
    }

    // How many pixels of the colour the area holds, give or take the rounding of text colours.
    static int count(Image image, int x, int y, int w, int h, int rgb) {
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            boolean near = true;
            for (int shift = 0; shift < 24; shift += 8) {
                near &= Math.abs((pixels[i] >> shift & 255) - (rgb >> shift & 255)) <= 2;
            }
            if (near) {
                n++;
            }
        }
        return n;
    }

    // The row of the list whose leading id is key.
    static int row(String[][] rows, int key) {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0].startsWith(key + " ")) {
                return i;
            }
        }
        return -1;
    }

    static void clearSaves() {
        String[] names = {"save1", "save2", "settings"};
        for (int i = 0; i < names.length; i++) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
            }
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
