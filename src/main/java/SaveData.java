class SaveData {
    String name;
    String label;
    /**
     * Four counts. The flags start false.
     */
    int[] counts = new int[4];
    int version;
    boolean hasData;
    boolean modified;
    boolean valid;
}
