/*
 * Opens a module instance's configuration as a new tab of the main frame. init must run first: it
 * stores the module name, instance id and title that actionPerformed and createPanel use later.
 * createPanel builds one panel per tab element of the module document and sets each one up for
 * this module and instance. It then puts a tool bar above the tabs.
 */
package seltevo.billing.module.services;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.DialogToolBar;

/**
 * Opens a module instance's configuration: the tabs {@code <config><tab title class/></config>} of the
 * module document beside the action's class, with a tool bar acting on the tab shown.
 */
public class ActionServiceConfigBase extends AbstractAction {
    protected String module;
    protected int mid;
    protected String title;

    public void init(String module, int mid, String title) {
        this.module = module;
        this.mid = mid;
        this.title = title;
        putValue(NAME, "Настройка");
    }

    public void actionPerformed(ActionEvent e) {
        ShellFrame.getFrame().getTabbedPane().addTab(createPanel());
    }

    public JPanel createPanel() {
        JTabbedPane tabs = new JTabbedPane();
        for (Element t : ClientUtils.elements(ClientUtils.getModuleDoc(getClass()), "/module/config/tab")) {
            // The class attribute must name a BGPanel subclass, or the cast throws.
            BGPanel tab = (BGPanel) ClientUtils.newInstance(t.getAttribute("class"));
            tab.init(ShellFrame.getFrame(), module, mid);
            tabs.addTab(t.getAttribute("title"), tab);
            // setData runs once the tab is in the pane, so every tab loads its data while the
            // panel is built, not when first shown.
            tab.setData();
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(title + ": настройка");
        panel.add(DialogToolBar.forTabs(tabs, "newItem", "editItem", "deleteItem", "separator", "refresh"), BorderLayout.NORTH);
        panel.add(tabs, BorderLayout.CENTER);
        return panel;
    }
}
