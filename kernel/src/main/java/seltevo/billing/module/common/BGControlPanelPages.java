/*
 * A page switcher with previous and next buttons, a "page / count" label and a page-size list. The
 * owner listens for "toPage" and "toSize" property changes, loads the data, then passes the reply
 * table to setPageInfo to update the page index and count.
 */
package seltevo.billing.module.common;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.common.Utils;

/**
 * Page switcher. A change the user asks for fires a property change named "toPage" or "toSize".
 */
public class BGControlPanelPages extends JPanel {
    private final JLabel info = new JLabel();
    private final JComboBox<Integer> size = new JComboBox<>(new Integer[]{25, 50, 100, 500});
    /**
     * These values start at 1 and are reset to 1 by init(). The server's reply then overwrites
     * them through setPageInfo.
     */
    private int pageIndex = 1, pageCount = 1;

    public BGControlPanelPages() {
        super(new FlowLayout(FlowLayout.RIGHT, 3, 0));
        JButton prev = new JButton("<");
        JButton next = new JButton(">");
        prev.addActionListener(e -> toPage(pageIndex - 1));
        next.addActionListener(e -> toPage(pageIndex + 1));
        size.addActionListener(e -> {
            // Resetting to page 1 before firing means a listener that reads getPageIndex gets 1
            // for the new size. The old value 0 never equals a listed size, so the event always
            // fires.
            init();
            firePropertyChange("toSize", 0, getPageSize());
        });
        add(prev);
        add(info);
        add(next);
        add(size);
    }

    private void toPage(int index) {
        // Out-of-range requests fire nothing, so "<" on page 1 or ">" on the last page does
        // nothing. pageIndex changes before firing, so listeners see the new page.
        if (index < 1 || index > pageCount) return;
        int old = pageIndex;
        pageIndex = index;
        firePropertyChange("toPage", old, index);
    }

    public void init() {
        pageIndex = 1;
        pageCount = 1;
        info.setText("1 / 1");
    }

    public void setKey(String key) {
        setName(key);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return (Integer) size.getSelectedItem();
    }

    public void setPageInfo(Element table) {
        pageIndex = Utils.parseInt(table.getAttribute("pageIndex"), 1);
        // A missing, unreadable or zero count shows as one page, so an empty result displays "1 /
        // 1".
        pageCount = Math.max(1, Utils.parseInt(table.getAttribute("pageCount"), 1));
        info.setText(pageIndex + " / " + pageCount);
    }
}
