package seltevo.billing.module.common;

import org.w3c.dom.Element;

/**
 * A list entry backed by an <item> element of a reply; shown by its title.
 */
public class ListItem {
    private final Element item;

    public ListItem(Element item) {
        this.item = item;
    }

    public Object getAttribute(String name) {
        return item.getAttribute(name);
    }

    public String toString() {
        return item.getAttribute("title");
    }
}
