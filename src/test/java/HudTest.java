/*
 * Checks the in-play HUD and the title by driving a fresh canvas through Phone with key codes,
 * ticks and off-screen paints, then counting pixels of given colours. The tests also read and set
 * static game state such as GameCanvas.state, GameData counts and GameCanvas.hideExits, so any
 * value a test changes must be put back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HudTest
{
    static final int FIRE = Phone.FIRE, UP = Phone.UP, DOWN = Phone.DOWN, RIGHT = Phone.RIGHT;
    static final int BACK = Phone.RIGHT_SOFT;

    // Keys 1 to 5 in play use the medicine and the skill that the menu put on the HUD slots.
    @Test
    public void shortcutKeysUseWhatTheMenuSet() {
        // Puts entries on HUD slots from the items panel, then, one row down on the top screen,
        // from the skills panel, and backs out to play.
        Phone phone = Phone.newGame().openPanel(6).press(FIRE, RIGHT, FIRE, FIRE, FIRE, BACK);
        phone.press(DOWN, FIRE, UP, FIRE, RIGHT, FIRE, FIRE, BACK, BACK);
        assertEquals(0, GameCanvas.state);
        phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM2);
        // Key 1 ate one medicine 0 and raised HP to 110.
        assertEquals(2, GameData.medicineCount(0));
        assertEquals(110, phone.hero.stats[5]);
        phone.press(Canvas.KEY_NUM3);
        assertTrue(phone.hero.autoMode);
        phone.press(Canvas.KEY_NUM5);
        // Casting sets skill 2's cooldown to 50 ticks.
        assertEquals(50, phone.hero.skillCooldowns[2]);
        for (int i = 0; i < 10; i++) {
            phone.canvas.tick();
        }
        phone.press(Canvas.KEY_NUM5);
        // 50 - 10 ticks = 40: a press during the cooldown neither casts nor restarts it.
        assertEquals(40, phone.hero.skillCooldowns[2]);
        phone.paint();
        for (int i = 0; i < 40; i++) {
            phone.canvas.tick();
        }
        assertEquals(0, phone.hero.skillCooldowns[2]);
        phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM3);
        // After 40 more ticks the cooldown is 0, so the skill casts again, and key 3 turns auto
        // mode back off.
        assertEquals(50, phone.hero.skillCooldowns[2]);
        assertFalse(phone.hero.autoMode);
    }

    // HP and MP bars in proportion; the minimap marks exits, NPCs, enemies and the hero.
    @Test
    public void hudShowsBarsAndMinimap() {
        Phone phone = Phone.newGame();
        Image screen = phone.paint();
        int[][] bars = phone.menu.getSprites(3, 0, 2);
        assertEquals(60 * bars[1][3] / 150 * bars[1][4], Phone.count(screen, bars[1][1], bars[1][2], bars[1][3], bars[1][4], 0xe11d1d));
        assertEquals(20 * bars[2][3] / 60 * bars[2][4], Phone.count(screen, bars[2][1], bars[2][2], bars[2][3], bars[2][4], 0x005aff));
        int[] map = phone.menu.getSprites(3, 0, 1)[0];
        assertEquals(8, Phone.count(screen, map[1], map[2], map[3], map[4], 0xff00ff));
        assertEquals(5, Phone.count(screen, map[1], map[2], map[3], map[4], 0xff0000));
        assertEquals(9, Phone.count(screen, map[1], map[2], map[3], map[4], 0x00ff00));
        assertTrue(Phone.count(screen, map[1], map[2], map[3], map[4], 0xffff00) > 0);
        // Entities gone from the map (state 7) and hidden exits are not marked.
        ((Entity) GameCanvas.entities.elementAt(0)).props[5] = 7;
        // hideExits is static, so it is put back before the asserts.
        GameCanvas.hideExits = true;
        screen = phone.paint();
        GameCanvas.hideExits = false;
        assertEquals(4, Phone.count(screen, map[1], map[2], map[3], map[4], 0xff00ff));
        assertEquals(0, Phone.count(screen, map[1], map[2], map[3], map[4], 0xffff00));
    }

    // The title's entries are drawn over the menu background.
    @Test
    public void titleIsDrawnOverTheBackground() {
        Image screen = Phone.title().paint();
        // More than 100 full 176-pixel rows' worth of the background colour.
        assertTrue(Phone.count(screen, 0, 0, 176, 220, 0x464731) > 176 * 100);
        assertTrue(Phone.count(screen, 0, 0, 176, 220, 0x87eafe) > 0);
        assertTrue(Phone.count(screen, 0, 0, 176, 220, 0xd2ca75) > 0);
    }
}
