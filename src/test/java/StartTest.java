import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    // The MIDlet shows its canvas on the title; new game goes to play, the left soft key opens the
    // menu with every panel, '*' and '#' the two shops with every tab.
    @Test
    public void startsPlaysAndOpensMenuAndShops() {
        GameCanvas canvas = Phone.boot();
        assertTrue(canvas.isShown());
        assertEquals(176, GameCanvas.width);
        assertEquals(1, Phone.startState);
        GameCanvas.state = 1;
        Phone phone = new Phone(canvas);
        phone.paint();
        phone.press(Phone.FIRE);
        assertEquals(0, GameCanvas.state);
        assertSame(canvas.player, GameCanvas.hero);
        phone.paint();
        for (int row = 5; row <= 10; row++) {
            phone.openPanel(row);
            assertEquals(2, GameCanvas.state);
            assertEquals(100, EquipmentMenu.mode);
            assertEquals(row - 5, phone.menu.panelState);
            phone.paint();
            // Back to the top screen, then back to play, which puts the cursor on row 0 again.
            phone.press(Phone.RIGHT_SOFT).times(11 - row, Phone.DOWN).press(Phone.RIGHT_SOFT);
            assertEquals(0, GameCanvas.state);
        }
        int[] shops = {42, 35};
        for (int kind = 0; kind < 2; kind++) {
            phone.press(shops[kind]);
            assertEquals(101, EquipmentMenu.mode);
            assertEquals(kind, EquipmentMenu.menuKind);
            for (int tab = 0; tab < 3 - kind; tab++) {
                assertEquals(tab, phone.menu.tabCursor[0]);
                phone.paint();
                phone.press(Phone.RIGHT);
            }
            phone.press(Phone.RIGHT_SOFT);
            assertEquals(0, GameCanvas.state);
        }
    }
}
