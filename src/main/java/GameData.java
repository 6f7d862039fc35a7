import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameData
{
    public static final String[] mapNames = {"\u5e38\u5c71", "\u771f\u5b9a", "\u754c\u6865", "\u78d0\u6cb3", "\u6613\u4eac", "\u90ba\u57ce", "\u8bb8\u90fd", "\u6c5d\u5357", "\u65b0\u91ce",
            "\u957f\u5742\u5761", "\u5f53\u9633", "\u6c5f\u9675"};

    // Equipment index i is of type i / 5 (weapon, armour, boots, ring, jade): { required level,
    // price, base attribute id, base value, bonus attribute id, bonus value }.
    public static final int[][] equipment = {{0, 500, 0, 5, 5, 2}, {5, 1500, 0, 12, 5, 4}, {10, 4000, 0, 20, 5, 6},
            {20, 9000, 0, 32, 5, 9}, {30, 20000, 0, 50, 5, 14}, {0, 400, 1, 3, 6, 1}, {5, 1200, 1, 8, 6, 3},
            {10, 3500, 1, 14, 6, 5}, {20, 8000, 1, 22, 6, 8}, {30, 18000, 1, 35, 6, 12}, {0, 300, 4, 1, 9, 1},
            {5, 1000, 4, 2, 9, 1}, {10, 3000, 4, 3, 9, 2}, {20, 7000, 4, 5, 9, 3}, {30, 16000, 4, 8, 9, 4},
            {0, 600, 3, 20, 5, 2}, {5, 1800, 3, 40, 5, 3}, {10, 4500, 3, 70, 5, 5}, {20, 9500, 3, 110, 5, 8},
            {30, 21000, 3, 160, 5, 12}, {0, 600, 2, 30, 7, 20}, {5, 1800, 2, 60, 7, 40}, {10, 4500, 2, 100, 7, 60},
            {20, 9500, 2, 150, 7, 90}, {30, 21000, 2, 220, 7, 130}};
    private static final String[] equipmentNames = {"\u94c1\u67aa", "\u94a2\u67aa", "\u94f6\u67aa", "\u9f99\u80c6\u67aa", "\u6daf\u4e91\u67aa", "\u5e03\u8863", "\u76ae\u7532",
            "\u9501\u5b50\u7532", "\u660e\u5149\u94e0", "\u9f99\u9cde\u7532", "\u8349\u978b", "\u5e03\u9774", "\u76ae\u9774", "\u4e91\u9774", "\u8e0f\u98ce\u9774", "\u94dc\u6212", "\u94f6\u6212", "\u91d1\u6212", "\u7389\u6212",
            "\u9f99\u7eb9\u6212", "\u9752\u7389\u4f69", "\u767d\u7389\u4f69", "\u78a7\u7389\u4f69", "\u7d2b\u7389\u4f69", "\u9f99\u7389\u4f69"};
    private static final String[] equipmentDescriptions = {"\u957f\u67aa\uff0c\u53ef\u589e\u52a0\u653b\u51fb\u3002", "\u62a4\u7532\uff0c\u53ef\u589e\u52a0\u9632\u5fa1\u3002",
            "\u9774\u5b50\uff0c\u53ef\u589e\u52a0\u95ea\u907f\u3002", "\u6307\u73af\uff0c\u53ef\u589e\u52a0\u771f\u6c14\u4e0a\u9650\u3002", "\u7389\u4f69\uff0c\u53ef\u589e\u52a0\u751f\u547d\u4e0a\u9650\u3002"};
    // The five elements: metal, wood, water, fire, earth. Each is exactly 3 characters.
    public static final String[] suffixes = {"(\u91d1)", "(\u6728)", "(\u6c34)", "(\u706b)", "(\u571f)"};

    // Medicines: { count, type (5 restores HP, 6 MP), amount, price }.
    public static final int[][] medicines = {{0, 5, 50, 100}, {0, 5, 150, 300}, {0, 5, 400, 800}, {0, 6, 30, 120},
            {0, 6, 80, 350}, {0, 6, 200, 900}, {0, 5, 1000, 3000}};
    private static final String[] medicineTexts = {"\u91d1\u521b\u836f", "\u6062\u590d\u5c11\u91cf\u751f\u547d\u3002", "\u5c0f\u8fd8\u4e39", "\u6062\u590d\u4e00\u4e9b\u751f\u547d\u3002", "\u5927\u8fd8\u4e39",
            "\u6062\u590d\u5927\u91cf\u751f\u547d\u3002", "\u6e05\u5fc3\u6563", "\u6062\u590d\u5c11\u91cf\u771f\u6c14\u3002", "\u51dd\u795e\u4e39", "\u6062\u590d\u4e00\u4e9b\u771f\u6c14\u3002", "\u7389\u9732\u4e38", "\u6062\u590d\u5927\u91cf\u771f\u6c14\u3002",
            "\u4e5d\u8f6c\u8fd8\u9b42\u4e39", "\u751f\u547d\u51e0\u4e4e\u5168\u6ee1\u3002"};

    // Stones: the name of kind k at k * 2 and its description at k * 2 + 1.
    public static final String[] stoneTexts = {"\u8d64\u94c1\u77f3", "\u7194\u70bc\u53ef\u589e\u52a0\u653b\u51fb\u3002", "\u7384\u6b66\u77f3", "\u7194\u70bc\u53ef\u589e\u52a0\u9632\u5fa1\u3002", "\u8840\u7389\u77f3",
            "\u7194\u70bc\u53ef\u589e\u52a0\u751f\u547d\u4e0a\u9650\u3002", "\u78a7\u7075\u77f3", "\u7194\u70bc\u53ef\u589e\u52a0\u771f\u6c14\u4e0a\u9650\u3002", "\u6d41\u98ce\u77f3", "\u7194\u70bc\u53ef\u589e\u52a0\u95ea\u907f\u3002"};

    // Attributes by id: the name, and { type (the stats index it raises), kind (0 base, 1 bonus) }.
    public static final String[] attributeNames = {"\u653b\u51fb+", "\u9632\u5fa1+", "\u751f\u547d+", "\u771f\u6c14+", "\u95ea\u907f+", "\u653b\u51fb+", "\u9632\u5fa1+",
            "\u751f\u547d+", "\u771f\u6c14+", "\u95ea\u907f+"};
    private static final int[][] attributes = {{9, 0}, {10, 0}, {7, 0}, {8, 0}, {28, 0}, {9, 1}, {10, 1}, {7, 1},
            {8, 1}, {28, 1}};

    // Skills 2 to 8, at id - 2: { power at level 0, power per level, cooldown in ticks }. Only 2 to 4
    // are cast.
    private static final int[][] skills = {{20, 12, 50}, {35, 15, 75}, {60, 25, 125}, {0, 3, 0}, {0, 2, 0}, {0, 1, 0},
            {0, 5, 0}};
    private static final String[] skillTexts = {"\u767e\u9e1f\u671d\u51e4", "\u7b2cN\u91cd\uff0c\u67aa\u5f71\u5982\u767e\u9e1f\u9f50\u98de\uff0c\u4f24\u5bb3N\u70b9\u3002", "\u9f99\u80c6", "\u7b2cN\u91cd\uff0c\u4e00\u67aa\u76f4\u523a\uff0c\u4f24\u5bb3N\u70b9\u3002",
            "\u4e03\u63a2\u86c7\u76d8", "\u7b2cN\u91cd\uff0c\u8fde\u73af\u4e03\u67aa\uff0c\u4f24\u5bb3N\u70b9\u3002", "\u67aa\u6cd5\u7cbe\u901a", "\u7b2cN\u91cd\uff0c\u653b\u51fb\u589e\u52a0N\u70b9\u3002", "\u94c1\u9aa8", "\u7b2cN\u91cd\uff0c\u9632\u5fa1\u589e\u52a0N\u70b9\u3002",
            "\u8f7b\u8eab", "\u7b2cN\u91cd\uff0c\u95ea\u907f\u589e\u52a0N\u70b9\u3002", "\u8c03\u606f", "\u7b2cN\u91cd\uff0c\u771f\u6c14\u6062\u590dN\u70b9\u3002"};

    private static final String[] taskTexts = {"\u521d\u51fa\u5e38\u5c71", "\u524d\u5f80\u771f\u5b9a\uff0c\u6295\u5954\u516c\u5b59\u74d2\u3002", "\u754c\u6865\u4e4b\u6218", "\u5728\u754c\u6865\u51fb\u9000\u4e09\u961f\u8881\u519b\u3002",
            "\u6613\u4eac\u544a\u6025", "\u8d76\u5f80\u6613\u4eac\u89e3\u56f4\u3002", "\u957f\u5742\u6551\u4e3b", "\u5728\u957f\u5742\u5761\u5bfb\u56de\u5e7c\u4e3b\u3002", "\u5355\u9a91\u62a4\u4e3b", "\u62a4\u9001\u5e7c\u4e3b\u5e73\u5b89\u5230\u8fbe\u5f53\u9633\u3002", "\u5bfb\u8bbf\u540d\u533b",
            "\u4e3a\u6751\u4e2d\u8001\u4eba\u5bfb\u627e\u540d\u533b\u3002"};

    // Game state that is not the hero's, kept in a save with the hero: medicine counts (above),
    // the five HUD shortcut slots ([0] and [1] medicine ids, [2] and [3] skill ids, -1 for
    // none), skill levels by id, task flags and the progress of task 1.
    public static int[] shortcuts = new int[5];
    public static int[] skillLevels = new int[9];
    public static boolean[] taskDone = new boolean[6];
    public static int taskProgress;

    private static final int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180,
            Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR, Sprite.TRANS_ROT180};
    // The hero's sheet, loaded by the start.
    public static Image heroImage;

    public static String equipmentName(int i) {
        return equipmentNames[i];
    }

    public static String equipmentDescription(int i) {
        return equipmentDescriptions[i / 5];
    }

    public static int equipmentPrice(int i) {
        return equipment[i][1];
    }

    public static String suffix(int k) {
        return suffixes[k];
    }

    public static Item createEquipment(int id, int quality) {
        return new Item(id, quality);
    }

    public static String medicineName(int i) {
        return medicineTexts[i << 1];
    }

    public static String medicineDescription(int i) {
        return medicineTexts[(i << 1) + 1];
    }

    public static int medicinePrice(int i) {
        return medicines[i][3];
    }

    public static int medicineCount(int i) {
        return medicines[i][0];
    }

    public static int medicineType(int i) {
        return medicines[i][1];
    }

    public static int attributeType(int id) {
        return attributes[id][0];
    }

    public static int attributeKind(int id) {
        return attributes[id][1];
    }

    // Skills belong to the hero, owner 0.
    public static String skillName(int owner, int id) {
        return skillTexts[(id - 2) << 1];
    }

    public static int skillLevel(int owner, int id) {
        return skillLevels[id];
    }

    public static int skillPower(int owner, int id) {
        return skills[id - 2][0] + skills[id - 2][1] * skillLevels[id];
    }

    // A template with two 'N's: the level, then the power.
    public static String skillDescription(int owner, int id) {
        return skillTexts[((id - 2) << 1) + 1];
    }

    public static int skillMaxCooldown(int owner, int id) {
        return skills[id - 2][2];
    }

    public static String taskName(int id) {
        return taskTexts[id << 1];
    }

    public static String taskDescription(int id) {
        return taskTexts[(id << 1) + 1];
    }

    public static boolean isTaskDone(int id) {
        return taskDone[id];
    }

    // Puts the state above as a new game starts it.
    public static void newGame() {
        int[] counts = {3, 1, 0, 2, 0, 0, 0};
        for (int i = 0; i < medicines.length; i++) {
            medicines[i][0] = counts[i];
        }
        for (int i = 0; i < shortcuts.length; i++) {
            shortcuts[i] = -1;
        }
        skillLevels = new int[] {0, 0, 1, 1, 0, 0, 0, 0, 0};
        taskDone = new boolean[taskDone.length];
        taskDone[0] = true;
        taskProgress = 1;
    }

    public static boolean roll(int percent) {
        return Math.abs(Entity.random.nextInt()) % 100 < percent;
    }

    public static String formatNumber(int value, int radix, int width, char pad) {
        String s = Integer.toString(value, radix);
        while (s.length() < width) {
            s = pad + s;
        }
        return s;
    }

    // transform is the game's own code: 1 flips top to bottom, 2 turns half round, 4 mirrors left
    // to right, and the sums combine them.
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
        g.drawRegion(image, sx, sy, w, h, transforms[transform], x, y, anchor);
    }

    // argb carries the alpha in its top byte.
    public static void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    public static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int colour, int outline) {
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }

    // The hero's sheet holds one row of 24 x 32 cells: the standing animation facing down, the only
    // one the menu shows. Gives the number of cells from the given one on.
    public static int frameCount(int sprite, int action, int facing, int first) {
        return heroImage.getWidth() / 24 - first;
    }

    // Draws cell frame of the sprite with its feet at x, y (mirrored when flip is set) and gives
    // the next frame.
    public static int drawAnimation(Graphics g, int sprite, int count, int x, int y, int frame, boolean flip) {
        frame %= count;
        g.drawRegion(heroImage, frame * 24, 0, 24, 32, flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y,
                Graphics.BOTTOM | Graphics.HCENTER);
        return (frame + 1) % count;
    }
}
