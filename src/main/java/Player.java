import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Player extends Entity
{
    // 2 level, 5 HP, 6 MP, 7 max HP, 8 max MP, 9 attack, 10 defence, 11 exp, 12 money, 15 attribute
    // points, 16 skill points, 17 strength, 18 agility, 19 inner power, 20 outer power, 21 exp for
    // the next level, 22 to 26 the keys of the items worn as weapon, armour, boots, ring and jade
    // (-1 for none), 28 dodge. Attack, defence, max HP, max MP and dodge include what is worn.
    public int[] stats;
    // Item key -> Item.
    public Hashtable items;
    // Stone key -> { kind, value, attribute id, attribute id or -1 }.
    public Hashtable stones;
    // Task ids as Strings.
    public Vector tasks;
    public boolean autoMode;
    // Ticks left before each skill (by id) can be cast again.
    public int[] skillCooldowns;
    public int hitCount;

    public Player()
    {
        super(0, MapData.width >> 1, MapData.height >> 1);
        stats = new int[29];
        for (int i = 22; i <= 26; i++) {
            stats[i] = -1;
        }
        items = new Hashtable();
        stones = new Hashtable();
        tasks = new Vector();
        skillCooldowns = new int[9];
    }

    public Item getItem(int key) {
        if (key < 0) {
            return null;
        }
        return (Item) items.get(String.valueOf(key));
    }

    public void addItem(Item item) {
        int key = 0;
        while (items.containsKey(String.valueOf(key))) {
            key++;
        }
        items.put(String.valueOf(key), item);
        updateBonuses();
    }

    // Wears the item in the slot of its type, taking off what was there, or empties that slot.
    public void setEquipped(int key, boolean on) {
        Item item = getItem(key);
        if (item == null) {
            return;
        }
        addWorn(-1);
        if (on) {
            stats[22 + item.type] = key;
        } else if (stats[22 + item.type] == key) {
            stats[22 + item.type] = -1;
        }
        updateBonuses();
        addWorn(1);
        updateStats();
    }

    // Adds (sign 1) or takes away (sign -1) the active attributes of every worn item.
    private void addWorn(int sign) {
        for (int slot = 22; slot <= 26; slot++) {
            Item item = getItem(stats[slot]);
            if (item == null) {
                continue;
            }
            for (int n = 0; n < 10; n++) {
                int id = item.attributes[n][0];
                if (id >= 0 && (GameData.attributeKind(id) == 0 || item.attributes[n][2] == 1)) {
                    stats[GameData.attributeType(id)] += sign * item.attributes[n][1];
                }
            }
        }
    }

    // A bonus is active while the slot its item names holds an item of the generating element.
    private void updateBonuses() {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            Item item = (Item) e.nextElement();
            boolean active = false;
            if (item.hasSetBonus()) {
                Item other = getItem(stats[22 + Item.setSlotTypes[item.getSetSlot()]]);
                active = other != null && other.setIndex == Item.generatedBy[item.setIndex];
            }
            for (int n = 0; n < 10; n++) {
                if (item.attributes[n][0] >= 0 && GameData.attributeKind(item.attributes[n][0]) != 0) {
                    item.attributes[n][2] = active ? 1 : 0;
                }
            }
        }
    }

    // HP and MP stay within their maxima.
    public void updateStats() {
        if (stats[5] > stats[7]) {
            stats[5] = stats[7];
        }
        if (stats[6] > stats[8]) {
            stats[6] = stats[8];
        }
    }

    // Eats one of the medicine: type 5 restores HP and type 6 MP, up to the maximum two stats on.
    public void useItem(int medicine) {
        if (GameData.medicines[medicine][0] <= 0) {
            return;
        }
        GameData.medicines[medicine][0]--;
        int stat = GameData.medicineType(medicine);
        stats[stat] += GameData.medicines[medicine][2];
        if (stats[stat] > stats[stat + 2]) {
            stats[stat] = stats[stat + 2];
        }
    }

    // Spends a skill point on the skill: its level rises by one.
    public void useSkill(int skill) {
        GameData.skillLevels[skill]++;
    }

    public void spendMoney(int n) {
        stats[12] -= n;
    }
}
