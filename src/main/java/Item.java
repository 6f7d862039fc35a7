public final class Item
{
    // The equipment index: the icon in layout group (0, 1) and the row of GameData.equipment.
    public int iconId;
    // 0 weapon, 1 armour, 2 boots, 3 ring, 4 jade.
    public int type;
    // What GameData.createEquipment was given. 5 to 9 make an item of element quality - 5.
    public int quality;
    // The item's element (0 metal, 1 wood, 2 water, 3 fire, 4 earth), or -1.
    public int setIndex;
    public boolean enhanced;
    // Ten slots of { attribute id or -1, value, 1 while active }.
    public int[][] attributes;
    /**
     * The slot type named by each entry of EquipmentMenu.bonusSlotLabels (jade, boots, ring,
     * armour, weapon).
     */
    public static final int[] setSlotTypes = {4, 2, 3, 1, 0};
    /**
     * The element that generates each element, as EquipmentMenu.generatingElement gives it.
     */
    public static final int[] generatedBy = {4, 2, 0, 1, 3};

    public Item(int id, int quality)
    {
        iconId = id;
        type = id / 5;
        this.quality = quality;
        setIndex = quality >= 5 && quality < 10 ? quality - 5 : -1;
        attributes = new int[10][3];
        for (int n = 0; n < 10; n++) {
            attributes[n][0] = -1;
        }
        int[] row = GameData.equipment[id];
        attributes[0][0] = row[2];
        attributes[0][1] = row[3];
        // Only an item of an element carries the set bonus.
        if (hasSetBonus()) {
            attributes[1][0] = row[4];
            attributes[1][1] = row[5];
        }
    }

    public static String attributeName(int id) {
        return GameData.attributeNames[id];
    }

    public String getName() {
        return GameData.equipmentName(iconId) + (hasSetBonus() ? GameData.suffix(setIndex) : "");
    }

    public String getDescription() {
        return GameData.equipmentDescription(iconId);
    }

    public boolean isType(byte t) {
        return type == t;
    }

    public int getRequiredLevel() {
        return GameData.equipment[iconId][0];
    }

    public boolean canEquip(int level) {
        return level >= getRequiredLevel();
    }

    // Adds a base attribute of the given type (a stats index), to the slot that has it or to the
    // first free one.
    public void addAttribute(int type, int value) {
        int id = 0;
        while (GameData.attributeType(id) != type || GameData.attributeKind(id) != 0) {
            id++;
        }
        int free = -1;
        for (int n = 9; n >= 0; n--) {
            if (attributes[n][0] == id) {
                free = n;
                break;
            }
            if (attributes[n][0] == -1) {
                free = n;
            }
        }
        if (free == -1) {
            return;
        }
        if (attributes[free][0] == -1) {
            attributes[free][0] = id;
            attributes[free][1] = 0;
        }
        attributes[free][1] += value;
        enhanced = true;
    }

    public int getQuality() {
        return quality;
    }

    public boolean isEnhanced() {
        return enhanced;
    }

    public boolean hasSetBonus() {
        return setIndex >= 0;
    }

    // Each type's bonus depends on another slot: EquipmentMenu.bonusSlotLabels names it by the
    // type.
    public int getSetSlot() {
        return type;
    }
}
