import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

public class SystemTest
{
    static final int FIRE = Phone.FIRE, UP = Phone.UP, DOWN = Phone.DOWN, RIGHT = Phone.RIGHT;
    static final int BACK = Phone.RIGHT_SOFT;

    // Sound on and off from the sound row; the setting is stored and read back by a new start.
    @Test
    public void musicSwitchIsStoredAndReadBack() {
        Phone.clearSaves();
        Phone phone = Phone.newGame().openPanel(10);
        assertFalse(EquipmentMenu.musicOn);
        phone.press(FIRE);
        assertTrue(EquipmentMenu.musicOn);
        EquipmentMenu.musicOn = false;
        phone = Phone.newGame().openPanel(10);
        assertTrue(EquipmentMenu.musicOn);
        phone.press(RIGHT, FIRE);
        assertFalse(EquipmentMenu.musicOn);
        EquipmentMenu.musicOn = true;
        Phone.title();
        assertFalse(EquipmentMenu.musicOn);
    }

    // An empty slot asks to save, a used one to overwrite; the slot then shows map, level and time.
    @Test
    public void saveWritesASlotAndShowsIt() {
        Phone.clearSaves();
        Phone phone = Phone.newGame();
        phone.canvas.playTicks = 90000 + 25 * 61;
        phone.openPanel(10).press(DOWN, FIRE);
        assertTrue(phone.menu.noSaveConfirm);
        phone.press(FIRE);
        assertTrue(phone.menu.slotUsed[0]);
        assertFalse(phone.menu.slotUsed[1]);
        assertArrayEquals(new String[] {GameData.mapNames[0], "\u7b49\u7ea7\uff1a3", "01:01:01"}, phone.menu.saveSlotInfo[0]);
        phone.paint();
        phone.press(FIRE);
        assertTrue(phone.menu.overwriteConfirm);
        phone.press(BACK);
        assertFalse(phone.menu.overwriteConfirm);
        assertFalse(phone.menu.subMode == 10);
    }

    // The title's load gives back all that was saved and goes to play; an empty slot says so.
    @Test
    public void loadFromTheTitleGivesBackTheSavedGame() {
        Phone.clearSaves();
        Phone phone = Phone.newGame().openPanel(6).press(FIRE, FIRE, BACK, DOWN, FIRE, FIRE, UP, FIRE, FIRE, FIRE);
        Player saved = phone.hero;
        saved.setEquipped(2, true);
        saved.stones.remove("0");
        saved.getItem(4).addAttribute(9, 7);
        saved.autoMode = true;
        GameData.taskProgress = 2;
        GameData.taskDone[1] = true;
        GameCanvas.mapIndex = 7;
        phone.canvas.playTicks = 1234;
        phone.press(BACK, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE, FIRE);
        assertTrue(phone.menu.slotUsed[0]);
        int[] shortcuts = (int[]) GameData.shortcuts.clone();
        // A new game, then back to the title from the system panel, and load.
        phone = Phone.newGame().press(BACK, BACK, DOWN, FIRE, RIGHT, FIRE);
        assertTrue(phone.menu.emptySlotWarn);
        phone.press(FIRE, Phone.LEFT, FIRE);
        assertTrue(phone.menu.loadConfirm);
        phone.press(FIRE);
        assertEquals(0, GameCanvas.state);
        Player loaded = phone.hero;
        assertArrayEquals(saved.stats, loaded.stats);
        assertEquals(saved.items.size(), loaded.items.size());
        for (Enumeration keys = saved.items.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            Item a = (Item) saved.items.get(key);
            Item b = (Item) loaded.items.get(key);
            assertEquals(a.getName(), b.getName());
            assertEquals(a.isEnhanced(), b.isEnhanced());
            assertArrayEquals(a.attributes, b.attributes);
        }
        assertEquals(1, loaded.stones.size());
        assertArrayEquals((int[]) saved.stones.get("1"), (int[]) loaded.stones.get("1"));
        assertEquals(saved.tasks, loaded.tasks);
        assertTrue(loaded.autoMode);
        assertEquals(2, GameData.medicineCount(0));
        assertArrayEquals(shortcuts, GameData.shortcuts);
        assertEquals(2, GameData.skillLevel(0, 2));
        assertEquals(2, GameData.taskProgress);
        assertTrue(GameData.isTaskDone(1));
        assertEquals(7, GameCanvas.mapIndex);
        assertEquals(1234, phone.canvas.playTicks);
        assertEquals(loaded, GameCanvas.hero);
        phone.paint();
    }

    // Exit asks; no stays on the panel, yes goes to the title.
    @Test
    public void exitAsksThenGoesToTheTitle() {
        Phone phone = Phone.newGame().openPanel(10).press(DOWN, DOWN, FIRE, BACK);
        assertEquals(2, GameCanvas.state);
        assertFalse(phone.menu.subMode == 10);
        phone.press(FIRE, FIRE);
        assertEquals(1, GameCanvas.state);
    }

    // The right soft key in play opens the system panel alone; back goes to the title.
    @Test
    public void rightSoftKeyOpensTheSystemPanelAlone() {
        Phone phone = Phone.newGame().press(BACK);
        assertEquals(5, phone.menu.panelState);
        assertTrue(phone.menu.inSaveMenu);
        phone.paint();
        // Back on the save confirmation closes it alone.
        phone.press(DOWN, FIRE);
        assertTrue(phone.menu.noSaveConfirm || phone.menu.overwriteConfirm);
        phone.press(BACK);
        assertFalse(phone.menu.noSaveConfirm || phone.menu.overwriteConfirm);
        assertEquals(2, GameCanvas.state);
        phone.press(BACK);
        assertEquals(1, GameCanvas.state);
    }
}
