package ui;

/**
 * Names and values of the compounding periods, paired by index, and the selected index.
 */
public class PeriodOptions {

    final String[] names;
    final String[] values;
    int selectedIndex;

    /**
     * option selects the entry whose value equals it; with none equal, the first is selected.
     */
    public PeriodOptions(String[] names, String[] values, int option) {
        this.names = names;
        this.values = values;
        for (int i = 0; i < values.length; i++) {
            if (Integer.parseInt(values[i]) == option) {
                selectedIndex = i;
                break;
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedValue() {
        return Integer.parseInt(values[selectedIndex]);
    }
}
