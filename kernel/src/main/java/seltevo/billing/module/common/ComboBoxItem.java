/*
 * Pairs any value with a display title: combo boxes and lists show the title through toString,
 * while callers read the value back with getObject.
 */
package seltevo.billing.module.common;

public class ComboBoxItem {
    private final Object object;
    private final String title;

    public ComboBoxItem(Object object, String title) {
        this.object = object;
        this.title = title;
    }

    public Object getObject() {
        return object;
    }

    public String toString() {
        return title;
    }
}
