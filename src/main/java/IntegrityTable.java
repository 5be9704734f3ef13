public class IntegrityTable
{
    // Entries 8 to 13 are the keys that EnemySprite checks before each of its methods
    public static int[] keys = {0, 0, 0, 0, 0, 0, 0, 0, 54234, 30346, 40838, 9397, 54616, 346};
}
