import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest
{
    static final int FIRE = Phone.FIRE, UP = Phone.UP, DOWN = Phone.DOWN, RIGHT = Phone.RIGHT;
    static final int BACK = Phone.RIGHT_SOFT;

    // Every equipment but each fifth, with a rolled element; buying adds an item of that element.
    @Test
    public void equipmentShopSellsEachItemWithAnElement() {
        Phone phone = Phone.newGame().press(Canvas.KEY_STAR);
        String[][] rows = phone.menu.itemRows;
        assertEquals(20, rows.length);
        for (int i = 0; i < rows.length; i++) {
            assertTrue(Integer.parseInt(rows[i][0].substring(0, rows[i][0].indexOf(' '))) % 5 != 4);
        }
        String suffix = rows[0][0].substring(rows[0][0].length() - 3);
        phone.press(FIRE);
        assertTrue(phone.menu.buyConfirm);
        phone.press(FIRE);
        Item bought = phone.hero.getItem(5);
        assertEquals(GameData.equipmentName(0) + suffix, bought.getName());
        assertEquals(suffix, GameData.suffix(bought.setIndex));
        assertEquals(29500, phone.hero.stats[12]);
        assertEquals("29500(\u6587)", phone.menu.goldText);
        phone.hero.stats[12] = 499;
        phone.press(FIRE);
        assertTrue(phone.menu.notEnoughMoney);
        assertEquals(6, phone.hero.items.size());
    }

    // The sell tab lists what is not worn at half price; selling removes it and pays.
    @Test
    public void equipmentShopBuysBackAtHalfPrice() {
        Phone phone = Phone.newGame().press(Canvas.KEY_STAR, RIGHT);
        String[][] rows = phone.menu.equipRows;
        assertEquals(4, rows.length);
        assertEquals(-1, Phone.row(rows, 0));
        int key = Phone.row(rows, 4);
        phone.times(key, DOWN).press(FIRE, FIRE);
        assertNull(phone.hero.getItem(4));
        assertEquals(30300, phone.hero.stats[12]);
    }

    // Stone, gold and item chosen, the forge adds the stone's attributes (ten times for max HP and
    // MP) and takes the stone and the gold; the item then shows green.
    @Test
    public void forgeAddsTheStoneToTheItem() {
        Phone phone = Phone.newGame().press(Canvas.KEY_STAR, RIGHT, RIGHT);
        EquipmentMenu menu = phone.menu;
        phone.times(Phone.row(menu.stoneRows, 1), DOWN).press(FIRE, FIRE, UP, UP);
        assertEquals(1, menu.forgeSlots[0]);
        assertEquals(2000, menu.forgeSlots[1]);
        assertEquals(17, menu.successChance);
        phone.times(28, UP);
        assertEquals(30000, menu.forgeSlots[1]);
        assertEquals(100, menu.successChance);
        phone.press(RIGHT, FIRE);
        assertTrue(menu.listFocus);
        phone.times(Phone.row(menu.equipRows, 2), DOWN).press(FIRE, FIRE, FIRE);
        assertEquals(20, menu.forgeTimer);
        // The forge runs 20 paints and resolves on the 19th.
        for (int i = 0; i < 19; i++) {
            phone.paint();
        }
        assertTrue(menu.forgeOk);
        Item armour = phone.hero.getItem(2);
        assertEquals(2, armour.attributes[2][0]);
        assertEquals(30, armour.attributes[2][1]);
        assertEquals(3, armour.attributes[3][0]);
        assertTrue(armour.isEnhanced());
        assertNull(phone.hero.stones.get("1"));
        assertEquals(0, phone.hero.stats[12]);
        assertEquals(-1, menu.forgeSlots[0]);
        phone.paint();
        phone.press(FIRE, BACK).openPanel(5).press(RIGHT);
        assertTrue(Phone.count(phone.paint(), 0, 0, 176, 220, 0x00ff00) > 0);
    }

    // A failed forge takes nothing and resets the choices.
    @Test
    public void failedForgeTakesNothing() {
        Phone phone = Phone.newGame().press(Canvas.KEY_STAR, RIGHT, RIGHT);
        EquipmentMenu menu = phone.menu;
        phone.press(FIRE, FIRE, RIGHT, FIRE, FIRE, FIRE, FIRE);
        int item = menu.forgeSlots[2];
        Entity.random.setSeed(1);
        for (int i = 0; i < 19; i++) {
            phone.paint();
        }
        assertTrue(menu.forgeFail);
        assertEquals(2, phone.hero.stones.size());
        assertEquals(30000, phone.hero.stats[12]);
        assertFalse(phone.hero.getItem(item).isEnhanced());
        assertEquals(-1, menu.forgeSlots[2]);
        assertEquals(0, menu.stepCursor[0]);
    }

    // Selling the item chosen for the forge empties the forge's item slot, so the forge asks for
    // another, and the shop opens again with no forge choices.
    @Test
    public void forgeChoicesGoWithTheSoldItemAndTheShop() {
        Phone phone = Phone.newGame().press(Canvas.KEY_STAR, RIGHT, RIGHT);
        EquipmentMenu menu = phone.menu;
        phone.press(FIRE, FIRE, RIGHT, FIRE, FIRE, FIRE, BACK, Phone.LEFT, FIRE, FIRE);
        assertEquals(-1, menu.forgeSlots[2]);
        phone.press(RIGHT, FIRE, FIRE, RIGHT, FIRE);
        assertEquals(0, menu.forgeTimer);
        phone.press(Phone.LEFT, BACK, Canvas.KEY_STAR);
        assertEquals(-1, menu.forgeSlots[0]);
    }

    // The medicine shop buys at the price and sells at half, one at a time.
    @Test
    public void medicineShopBuysAndSells() {
        Phone phone = Phone.newGame().press(Canvas.KEY_POUND);
        assertEquals(2, phone.menu.tabCursor[1]);
        phone.press(FIRE, FIRE);
        assertEquals(4, GameData.medicineCount(0));
        assertEquals(29900, phone.hero.stats[12]);
        phone.hero.stats[12] = 50;
        phone.press(FIRE);
        assertTrue(phone.menu.notEnoughMoney);
        phone.press(FIRE, RIGHT, FIRE, FIRE);
        assertEquals(3, GameData.medicineCount(0));
        assertEquals(100, phone.hero.stats[12]);
    }
}
