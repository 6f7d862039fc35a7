import java.util.Random;

public class Entity
{
    // Rolls every die of the game: shop suffixes, the forge and its flash.
    public static final Random random = new Random();
    // props: [0] type, [1] x, [2] y in map pixels, [5] state (7 is gone from the map).
    public int[] props;

    public Entity(int type, int x, int y)
    {
        props = new int[6];
        props[0] = type;
        props[1] = x;
        props[2] = y;
    }
}
