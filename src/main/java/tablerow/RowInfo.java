package tablerow;

/**
 * One measured row of a TableFlex: its height and how many cells it holds.
 */
public class RowInfo {
    private int height;
    private int count;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
