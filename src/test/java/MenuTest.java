import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest
{
    static final int FIRE = Phone.FIRE, UP = Phone.UP, DOWN = Phone.DOWN, LEFT = Phone.LEFT, RIGHT = Phone.RIGHT;
    static final int BACK = Phone.RIGHT_SOFT;

    // Select on rows 0 to 3 spends a point on strength, agility, inner and outer power.
    @Test
    public void attributePointsRaiseTheirStats() {
        Phone phone = Phone.newGame().press(Phone.LEFT_SOFT);
        int[] s = phone.hero.stats;
        phone.press(FIRE);
        assertEquals(11, s[17]);
        assertEquals(26, s[9]);
        phone.press(DOWN, FIRE);
        // Agility 20 adds 20 / 20 to dodge.
        assertEquals(20, s[18]);
        assertEquals(6, s[28]);
        phone.press(DOWN, FIRE);
        assertEquals(11, s[19]);
        assertEquals(64, s[8]);
        phone.press(DOWN, FIRE, FIRE);
        assertEquals(12, s[20]);
        assertEquals(166, s[7]);
        assertEquals(0, s[15]);
        phone.press(FIRE);
        assertEquals(12, s[20]);
        assertEquals(166, s[7]);
        phone.press(BACK);
        assertEquals(0, GameCanvas.state);
    }

    // Equip, refuse by level, activate a bonus, take off with '#', drop, and refuse to drop what
    // is worn.
    @Test
    public void equipmentPanelEquipsTakesOffAndDrops() {
        Phone phone = Phone.newGame().openPanel(5);
        EquipmentMenu menu = phone.menu;
        int[] s = phone.hero.stats;
        phone.times(Phone.row(menu.weaponRows, 1), DOWN).press(FIRE, FIRE);
        assertTrue(menu.levelTooLow);
        assertEquals(0, s[22]);
        phone.press(FIRE, RIGHT, FIRE, FIRE);
        assertEquals(2, s[23]);
        assertEquals(13, s[10]);
        Item armour = phone.hero.getItem(2);
        assertEquals(0, armour.attributes[1][2]);
        phone.press(RIGHT, FIRE, FIRE);
        // The water boots activate the wood armour's bonus of 1.
        assertEquals(3, s[24]);
        assertEquals(14, s[10]);
        assertEquals(6, s[28]);
        assertEquals(1, armour.attributes[1][2]);
        phone.paint();
        phone.press(Canvas.KEY_POUND);
        assertTrue(menu.unequipConfirm);
        phone.press(FIRE);
        assertEquals(-1, s[24]);
        assertEquals(13, s[10]);
        assertEquals(5, s[28]);
        assertEquals(0, armour.attributes[1][2]);
        phone.press(Canvas.KEY_POUND);
        assertTrue(menu.unequipWarn);
        // Drop the boots: the popup's second button, then yes.
        phone.press(FIRE, FIRE, RIGHT, FIRE);
        assertTrue(menu.dropConfirm);
        phone.press(FIRE);
        assertNull(phone.hero.getItem(3));
        phone.press(LEFT, FIRE, FIRE, FIRE);
        assertTrue(menu.dropRefused);
        assertEquals(armour, phone.hero.getItem(2));
    }

    // Eat a medicine from the list, put one on a HUD slot, and open a stone.
    @Test
    public void itemsPanelEatsSetsShortcutsAndShowsStones() {
        Phone phone = Phone.newGame().openPanel(6);
        int[] s = phone.hero.stats;
        phone.press(FIRE, FIRE);
        assertEquals(2, GameData.medicineCount(0));
        assertEquals(110, s[5]);
        // The last 小还丹 fills HP to its maximum and leaves the list.
        phone.press(DOWN, FIRE, FIRE);
        assertEquals(0, GameData.medicineCount(1));
        assertEquals(150, s[5]);
        assertEquals(-1, Phone.row(phone.menu.medicineRows, 1));
        phone.press(FIRE, RIGHT, FIRE, RIGHT, FIRE, FIRE);
        assertEquals(3, GameData.shortcuts[1]);
        phone.press(RIGHT, FIRE);
        assertTrue(phone.menu.pendingSelect);
        // The stone's attributes are listed in green.
        assertTrue(Phone.count(phone.paint(), 0, 0, 176, 220, 0x00ff00) > 0);
    }

    // Spend skill points, put an active skill on a HUD slot, and refuse a passive one.
    @Test
    public void skillsPanelSpendsPointsAndSetsShortcuts() {
        Phone phone = Phone.newGame().openPanel(7);
        phone.press(FIRE, FIRE, FIRE, FIRE);
        assertEquals(4, GameData.skillLevel(0, 2));
        assertEquals(0, phone.hero.stats[16]);
        phone.press(RIGHT, UP, FIRE, RIGHT, FIRE, FIRE);
        assertEquals(3, GameData.shortcuts[3]);
        for (int skill = 3; skill <= 8; skill++) {
            // Each description fills in its level and power.
            phone.press(FIRE).paint();
            phone.press(BACK, RIGHT);
        }
        phone.press(LEFT, FIRE, FIRE);
        assertTrue(phone.menu.skillError);
    }

    // The current map's name is highlighted, the others not.
    @Test
    public void mapPanelHighlightsTheCurrentMap() {
        Phone phone = Phone.newGame();
        GameCanvas.mapIndex = 10;
        Image screen = phone.openPanel(8).paint();
        assertTrue(Phone.count(screen, 120, 149, 36, 12, 0x87eafe) > 0);
        assertEquals(0, Phone.count(screen, 100, 37, 36, 12, 0x87eafe));
    }

    // Main-line tasks green with their mark, done ones grey, task 1 with its progress.
    @Test
    public void taskPanelListsTasksAndOpensOne() {
        Phone phone = Phone.newGame().openPanel(9);
        String[][] rows = phone.menu.taskRows;
        assertTrue(rows[Phone.row(rows, 0)][0].endsWith("-\u4e3b\u7ebf(\u5b8c\u6210)"));
        assertTrue(rows[Phone.row(rows, 1)][0].endsWith("-\u4e3b\u7ebf 1/3"));
        assertFalse(rows[Phone.row(rows, 5)][0].endsWith("\u7ebf"));
        Image screen = phone.paint();
        assertTrue(Phone.count(screen, 0, 0, 176, 220, 0x888888) > 0);
        assertTrue(Phone.count(screen, 0, 0, 176, 220, 0x00ff00) > 0);
        // The side task is in the normal text colour, whatever row comes before it. Its text band
        // starts 2 below its row, where the row above's text ends, whatever the glyphs' shapes.
        int[] box = phone.menu.getSprites(1, 5, 0)[1];
        int y = box[2] + 2 + Phone.row(rows, 5) * GameCanvas.lineHeight;
        assertEquals(0, Phone.count(screen, box[1], y, box[3] - 13, GameCanvas.lineHeight, 0x00ff00));
        assertTrue(Phone.count(screen, box[1], y, box[3] - 13, GameCanvas.lineHeight, 0xd2ca75) > 0);
        phone.press(FIRE);
        assertTrue(phone.menu.detailOpen);
        phone.paint();
    }

    // Wearing a weapon takes off the one in its slot, and only the new one counts.
    @Test
    public void wearingReplacesTheSlotsItem() {
        Player hero = Phone.newGame().hero;
        hero.addItem(GameData.createEquipment(1, 0));
        hero.setEquipped(5, true);
        assertEquals(5, hero.stats[22]);
        assertEquals(32, hero.stats[9]);
    }

    // A bonus needs the generating element in the named slot; HP falls with its maximum.
    @Test
    public void bonusesFollowTheElementsAndMaximaHoldHp() {
        Player hero = Phone.newGame().hero;
        hero.addItem(GameData.createEquipment(10, 8));
        hero.setEquipped(2, true);
        hero.setEquipped(5, true);
        assertEquals(0, hero.getItem(2).attributes[1][2]);
        assertEquals(13, hero.stats[10]);
        hero.setEquipped(3, true);
        assertEquals(14, hero.stats[10]);
        hero.setEquipped(4, true);
        hero.stats[5] = 180;
        hero.setEquipped(4, false);
        assertEquals(150, hero.stats[5]);
    }
}
