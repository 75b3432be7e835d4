/**
 * Holds one entry's title, file name, four time limits, goal and three flags.
 */
class SaveData {
    String title;
    String fileName;
    int[] timeLimits = new int[4];
    int goal;
    boolean unlocked;
    boolean available;
    boolean showsResults;
}
