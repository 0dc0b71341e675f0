package seltevo.billing.module.common.table;

/**
 * Cell value of a radio column: at most one row of the column is meant to be selected.
 */
public class BGRadio {
    private boolean selected;

    public BGRadio(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
