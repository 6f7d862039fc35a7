// A person who talks instead of fighting: the minimap marks NPCs apart from enemies.
public class Npc extends Entity
{
    public Npc(int type, int x, int y)
    {
        super(type, x, y);
    }
}
