/*
 * Tool bar built from a list of command names, whose buttons take a title from a fixed map or, for
 * an unmapped name, the name itself, with the same text as tooltip. A listener stored by
 * setDefaultButtons is attached to each button as it is created, so it must be set before
 * setToolBar. forTabs wires such a bar to a tabbed pane of BGPanel instances and sends each
 * command to whichever tab is selected.
 */
package seltevo.billing.module.common;

import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Tool bar of named commands: each name is the button's action command and icon name; "separator"
 * is a gap.
 */
public class DialogToolBar extends JToolBar {
    private static final Map<String, String> TITLES = Map.of("newItem", "Новый", "copyItem", "Копировать",
            "editItem", "Изменить", "deleteItem", "Удалить", "refresh", "Обновить", "upItem", "Вверх", "downItem", "Вниз");
    /**
     * Null until setDefaultButtons; buttons made while it is null get no listener, and setting it
     * later does not reach buttons already made.
     */
    private ActionListener listener;

    public void setDefaultButtons(ActionListener listener) {
        this.listener = listener;
    }

    public void setToolBar(String[] names) {
        for (String name : names) {
            if ("separator".equals(name)) {
                addSeparator();
                continue;
            }
            JButton button = new JButton(TITLES.getOrDefault(name, name), ClientUtils.getIcon(name));
            button.setActionCommand(name);
            button.setToolTipText(button.getText());
            if (listener != null) button.addActionListener(listener);
            add(button);
        }
    }

    /**
     * A fixed tool bar whose commands go to the module panel shown in the tabs; refresh reloads it.
     */
    public static DialogToolBar forTabs(JTabbedPane tabs, String... names) {
        DialogToolBar toolBar = new DialogToolBar();
        toolBar.setFloatable(false);
        // Set before setToolBar below, because buttons only pick the listener up when they are
        // created.
        toolBar.setDefaultButtons(e -> {
            // The selected tab is looked up on every click, so commands follow the tab shown; the
            // cast requires every tab to be a BGPanel.
            BGPanel tab = (BGPanel) tabs.getSelectedComponent();
            String command = e.getActionCommand();
            // Any command other than the four item commands, such as refresh, upItem or downItem,
            // ends in setData.
            if ("newItem".equals(command)) tab.newItem();
            else if ("copyItem".equals(command)) tab.copyItem();
            else if ("editItem".equals(command)) tab.editItem();
            else if ("deleteItem".equals(command)) tab.deleteItem();
            else tab.setData();
        });
        toolBar.setToolBar(names);
        return toolBar;
    }
}
