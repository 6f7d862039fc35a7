/*
 * Runs the game loop and routes keys between three screens, play, the title and the menu or a
 * shop, chosen by the static state. A thread calls tick and then repaint every 40 ms. tick, paint
 * and handleKey are synchronized on the canvas, so a key is never handled in the middle of a tick
 * or a paint. Keys are first reduced to small codes by toKey, and the menu's return code sends
 * state back to play or to the title. A save writes the player and GameData's shared fields into
 * one record per slot, and loadGame reads them back in the same order before swapping the new
 * player in.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
  implements Runnable, GameConstants
{
    // Screen figures, fixed before the menu is built.
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    public static int lineHeight;
    // The width of one Chinese character.
    public static int charWidth;
    // Added to a box centre's y to centre text drawn with anchor BASELINE | HCENTER.
    public static int textOffset;
    /**
     * Index of the current map into MapData's tables; a save stores it in one byte.
     */
    public static int mapIndex;
    // The hero's face, drawn at the top left of the HUD.
    public static Image faceImage;
    // 0 play, 1 the title, 2 the menu or a shop.
    public static int state;
    public static boolean hideExits;
    // What stands on the current map.
    public static Vector entities = new Vector();
    /**
     * The same object as player; setPlayer keeps the two in step.
     */
    public static Entity hero;
    // The two save slots as last read.
    public static byte[][] saveData = new byte[2][];
    public Player player;
    public EquipmentMenu menu;
    // Play time in 40 ms ticks.
    public int playTicks;
    /**
     * 0 starts a new game, 1 opens menu mode 100 variant 1, and 2 quits.
     */
    private int titleCursor;
    private boolean running;
    private static final String[] titleItems = {"\u65b0\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};

    public GameCanvas()
    {
        // Full screen is set first so that getWidth and getHeight give the full screen's size.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        centerX = width >> 1;
        centerY = height >> 1;
        lineHeight = FONT.getHeight();
        charWidth = FONT.charWidth('\u4e00');
        // For example, with a line height of 14 and a baseline at 11, the offset is 11 - 7 = 4.
        textOffset = FONT.getBaselinePosition() - (lineHeight >> 1);
        try {
            faceImage = Image.createImage("/face.png");
            GameData.heroImage = Image.createImage("/hero.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] settings = readRecord("settings");
        // With no settings record, music starts off; a first byte of 1 turns it on.
        EquipmentMenu.musicOn = settings != null && settings[0] == 1;
        player = new Player();
        hero = player;
        // The menu is built on the player made just before it, so player must exist first.
        menu = new EquipmentMenu(player);
        state = 1;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        // Only clears the flag: the loop ends after the frame it is running.
        running = false;
    }

    // One tick every 40 ms: play time and cooldowns run in play, and the screen is repainted, which
    // also advances the menu's timers and animations.
    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // For example, a frame that took 15 ms sleeps 25 ms. One that took 50 ms still sleeps
            // 1 ms, so the thread always yields.
            long wait = 40 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop but leaves running set.
                return;
            }
        }
    }

    synchronized void tick() {
        // Play time and cooldowns stand still on the title and in the menus.
        if (state != 0) {
            return;
        }
        playTicks++;
        for (int i = 0; i < player.skillCooldowns.length; i++) {
            // Cooldowns stop at 0, which is the value handleKey treats as ready.
            if (player.skillCooldowns[i] > 0) {
                player.skillCooldowns[i]--;
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        g.setFont(FONT);
        switch (state) {
            case 0:
                // The world is not part of this program: play shows the HUD on black.
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                menu.drawHud(g);
                break;
            case 1:
                EquipmentMenu.fillBackground(g);
                for (int i = 0; i < titleItems.length; i++) {
                    g.setColor(i == titleCursor ? 8907774 : 13814389);
                    // Anchor 17 is TOP | HCENTER. The three items sit two lines apart around the
                    // centre: with a line height of 14 they are at centerY - 28, centerY and
                    // centerY + 28.
                    g.drawString(titleItems[i], centerX, centerY + (i - 1) * lineHeight * 2, 17);
                }
                break;
            default:
                menu.paint(g);
                break;
        }
    }

    protected void keyPressed(int keyCode) {
        handleKey(toKey(keyCode));
    }

    // Digits, '*' and '#' keep their codes, the soft keys give 6 and 7, and the game actions up,
    // down, left, right and fire give 1 to 5.
    private int toKey(int keyCode) {
        // These keep their raw codes, which never collide with the codes 0 to 7 returned below.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND) {
            return keyCode;
        }
        // Codes -6 and -7 become 6 and 7.
        if (keyCode == -6 || keyCode == -7) {
            return -keyCode;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 5;
            default:
                return 0;
        }
    }

    synchronized void handleKey(int key) {
        switch (state) {
            case 0:
                switch (key) {
                    case 6:
                        openMenu(100, 0);
                        break;
                    case 7:
                        // The system panel alone shows the sound, save and exit rows.
                        menu.inSaveMenu = true;
                        openMenu(100, 2);
                        break;
                    case KEY_STAR:
                        openMenu(101, 0);
                        break;
                    case KEY_POUND:
                        openMenu(101, 1);
                        break;
                    case KEY_NUM1:
                    case KEY_NUM2:
                        // Keys 1 and 2 read shortcut slots 0 and 1, and -1 marks an empty slot.
                        if (GameData.shortcuts[key - KEY_NUM1] >= 0) {
                            player.useItem(GameData.shortcuts[key - KEY_NUM1]);
                        }
                        break;
                    case KEY_NUM3:
                        player.autoMode = !player.autoMode;
                        break;
                    case KEY_NUM4:
                    case KEY_NUM5:
                        {
                            // A skill casts only when its cooldown has run out, and casting starts
                            // it again.
                            int skill = GameData.shortcuts[key - KEY_NUM2];
                            // Requiring skill >= 2 also rules out an empty slot (-1). Cooldowns
                            // are indexed by skill id.
                            if (skill >= 2 && player.skillCooldowns[skill] == 0) {
                                player.skillCooldowns[skill] = GameData.skillMaxCooldown(0, skill);
                            }
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 1:
                if (key == 1 || key == KEY_NUM2) {
                    // Moves up with wrap-around: from 0, (0 + 3 - 1) % 3 = 2. Key 2 counts as up
                    // and key 8 as down.
                    titleCursor = (titleCursor + titleItems.length - 1) % titleItems.length;
                } else if (key == 2 || key == KEY_NUM8) {
                    titleCursor = (titleCursor + 1) % titleItems.length;
                } else if (key == 5 || key == 6 || key == KEY_NUM5) {
                    if (titleCursor == 0) {
                        newGame();
                        // newGame fills the fresh player before play shows it.
                        play();
                    } else if (titleCursor == 1) {
                        openMenu(100, 1);
                    } else {
                        Midlet.quit();
                    }
                }
                break;
            default:
                // 1 returns to play, and 2 returns to the title with the cursor reset. 3 goes
                // through play, which also starts the music when it is on.
                switch (menu.onKey(key)) {
                    case 1:
                        state = 0;
                        break;
                    case 2:
                        titleCursor = 0;
                        state = 1;
                        break;
                    case 3:
                        play();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    private void openMenu(int mode, int variant) {
        // The mode is set before state changes, so the next paint draws the chosen menu.
        menu.setMode(mode, variant);
        state = 2;
    }

    private void play() {
        state = 0;
        if (EquipmentMenu.musicOn) {
            Sound.play(3);
        }
    }

    // A new game starts with something for every menu job to work on.
    private void newGame() {
        // The fresh player is set first so the steps below fill it, and so that the menu and hero
        // see it.
        setPlayer(new Player());
        // Index 2 is the level (3), the one saveGame writes into the header. There are 29 entries,
        // so indices reach 28, the highest stats index an attribute raises.
        int[] stats = {0, 0, 3, 0, 0, 60, 20, 150, 60, 20, 10, 40, 30000, 0, 0, 5, 3, 10, 19, 10, 10, 100, -1, -1, -1,
                -1, -1, 0, 5};
        player.stats = stats;
        // A plain spear (worn), one too strong for level 3, wood armour whose bonus the water boots
        // activate, water boots, and a metal jade.
        player.addItem(GameData.createEquipment(0, 0));
        player.addItem(GameData.createEquipment(3, 0));
        player.addItem(GameData.createEquipment(5, 6));
        player.addItem(GameData.createEquipment(10, 7));
        player.addItem(GameData.createEquipment(20, 5));
        player.setEquipped(0, true);
        player.stones.put("0", new int[] {0, 5, 0, -1});
        player.stones.put("1", new int[] {2, 3, 2, 3});
        player.tasks.addElement("0");
        player.tasks.addElement("1");
        player.tasks.addElement("5");
        // Resets medicine counts, empty shortcuts, skill levels (skills 2 and 3 at level 1) and
        // task flags.
        GameData.newGame();
        playTicks = 0;
        mapIndex = 0;
        // Clears entities and fills them from map 0's people row.
        MapData.place(mapIndex, entities);
    }

    private void setPlayer(Player p) {
        player = p;
        hero = p;
        menu.game = p;
    }

    // Reads both save slots into saveData and tells which hold a game.
    public static boolean[] getSaveSlots() {
        boolean[] slots = new boolean[2];
        for (int i = 0; i < 2; i++) {
            // Slots are numbered 1 and 2 in the record names but 0 and 1 here.
            saveData[i] = readRecord("save" + (i + 1));
            slots[i] = saveData[i] != null;
        }
        return slots;
    }

    public static void saveSettings() {
        writeRecord("settings", new byte[] {(byte) (EquipmentMenu.musicOn ? 1 : 0)});
    }

    // The header, which the menu reads to show a slot: play time, map, hero x and y, auto mode,
    // task progress, level. Then all that the menu shows and changes.
    public synchronized void saveGame(int slot) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(playTicks);
            // The fields from here on must be written in exactly the order loadGame reads them.
            out.writeByte(mapIndex);
            out.writeInt(player.props[1]);
            out.writeInt(player.props[2]);
            out.writeBoolean(player.autoMode);
            out.writeShort(GameData.taskProgress);
            // The level is written again in full below. This copy lets a slot be shown without
            // parsing the rest, and loadGame skips it.
            out.writeInt(player.stats[2]);
            writeInts(out, player.stats);
            // Each map and list is written as its size followed by its entries.
            out.writeInt(player.items.size());
            Enumeration keys = player.items.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Item item = (Item) player.items.get(key);
                out.writeUTF(key);
                out.writeInt(item.iconId);
                out.writeInt(item.quality);
                out.writeBoolean(item.enhanced);
                for (int n = 0; n < 10; n++) {
                    writeInts(out, item.attributes[n]);
                }
            }
            out.writeInt(player.stones.size());
            keys = player.stones.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                writeInts(out, (int[]) player.stones.get(key));
            }
            out.writeInt(player.tasks.size());
            for (int i = 0; i < player.tasks.size(); i++) {
                out.writeUTF((String) player.tasks.elementAt(i));
            }
            for (int i = 0; i < GameData.medicines.length; i++) {
                // Only the counts are saved; types, amounts and prices come from the fixed table.
                out.writeInt(GameData.medicines[i][0]);
            }
            writeInts(out, GameData.shortcuts);
            writeInts(out, GameData.skillLevels);
            for (int i = 0; i < GameData.taskDone.length; i++) {
                out.writeBoolean(GameData.taskDone[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an error nothing is written, and the slot keeps its earlier record.
            return;
        }
        writeRecord("save" + slot, bytes.toByteArray());
    }

    public synchronized void loadGame(int slot) {
        byte[] data = readRecord("save" + slot);
        // A missing or unreadable slot leaves the current game unchanged.
        if (data == null) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // The new player is swapped in only after the whole record has been read.
        Player p = new Player();
        try {
            playTicks = in.readInt();
            mapIndex = in.readByte();
            p.props[1] = in.readInt();
            p.props[2] = in.readInt();
            p.autoMode = in.readBoolean();
            GameData.taskProgress = in.readShort();
            // Skips the header copy of the level; stats carries it.
            in.readInt();
            p.stats = readInts(in);
            for (int i = in.readInt(); i > 0; i--) {
                String key = in.readUTF();
                // The constructor rebuilds the default attributes and the element from the id and
                // quality. The saved slots then overwrite all ten attribute slots.
                Item item = new Item(in.readInt(), in.readInt());
                item.enhanced = in.readBoolean();
                for (int n = 0; n < 10; n++) {
                    item.attributes[n] = readInts(in);
                }
                p.items.put(key, item);
            }
            for (int i = in.readInt(); i > 0; i--) {
                String key = in.readUTF();
                p.stones.put(key, readInts(in));
            }
            for (int i = in.readInt(); i > 0; i--) {
                p.tasks.addElement(in.readUTF());
            }
            for (int i = 0; i < GameData.medicines.length; i++) {
                // Counts are matched to medicines by position, so the table's order and length
                // must match the save.
                GameData.medicines[i][0] = in.readInt();
            }
            GameData.shortcuts = readInts(in);
            GameData.skillLevels = readInts(in);
            for (int i = 0; i < GameData.taskDone.length; i++) {
                GameData.taskDone[i] = in.readBoolean();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        setPlayer(p);
        // Rebuilds what stands on the loaded map; the hero's x and y came from the save.
        MapData.place(mapIndex, entities);
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        // Writes a length prefix, so readInts can allocate the array. For example, {5, -1} becomes
        // 2, 5, -1, which is 12 bytes.
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    // Each record store holds one record; null when there is none.
    private static byte[] readRecord(String name) {
        try {
            // false means an absent store throws, and the catch turns that into null, as it does
            // for an empty store.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The first write adds record 1, and later writes replace it, so each store keeps
            // exactly one record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A failed write is only printed, and the caller is not told.
            e.printStackTrace();
        }
    }
}
