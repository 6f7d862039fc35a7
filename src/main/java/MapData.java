import java.util.Vector;

public final class MapData
{
    // Every map is this many pixels wide and high; the minimap scales positions by it.
    public static final int width = 480;
    public static final int height = 480;
    // Exits of each map: triples of { x, y, direction 0 left, 1 right, 2 up, 3 down }.
    public static final int[][] exits = {{470, 240, 1}, {10, 240, 0, 470, 240, 1}, {10, 240, 0, 240, 10, 2},
            {240, 470, 3, 470, 240, 1}, {10, 240, 0, 470, 240, 1}, {10, 240, 0, 240, 470, 3},
            {240, 10, 2, 470, 240, 1}, {10, 240, 0, 470, 240, 1}, {10, 240, 0, 240, 470, 3},
            {240, 10, 2, 470, 240, 1}, {10, 240, 0, 240, 10, 2}, {240, 470, 3}};
    // What stands on each map: quadruples of { 1 for an NPC or 0 for an enemy, type, x, y }. The two
    // shopkeepers stand on the first map.
    public static final int[][] people = {{1, 26, 120, 100, 1, 26, 360, 100, 0, 1, 400, 380},
            {0, 1, 120, 200, 0, 2, 300, 320}, {0, 2, 200, 150, 0, 3, 350, 300, 0, 3, 100, 400},
            {0, 4, 240, 240}, {0, 5, 100, 100, 0, 5, 380, 380}, {0, 6, 240, 160, 0, 7, 240, 320},
            {0, 8, 300, 200}, {0, 9, 150, 300, 0, 10, 330, 120}, {0, 11, 240, 240, 0, 12, 120, 360},
            {0, 13, 360, 240}, {0, 14, 200, 200, 0, 15, 280, 280}, {0, 16, 240, 200}};

    // Fills the given vector with what stands on the map.
    public static void place(int map, Vector entities) {
        entities.removeAllElements();
        for (int i = 0; i < people[map].length; i += 4) {
            if (people[map][i] == 1) {
                entities.addElement(new Npc(people[map][i + 1], people[map][i + 2], people[map][i + 3]));
            } else {
                entities.addElement(new Entity(people[map][i + 1], people[map][i + 2], people[map][i + 3]));
            }
        }
    }
}
