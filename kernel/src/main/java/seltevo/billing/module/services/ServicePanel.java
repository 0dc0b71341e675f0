package seltevo.billing.module.services;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;

/**
 * A contract's panel of a module, or a sub-tab of the item editor (id = the item, e.g. a login).
 * The item editor's tabs are the module document's {@code <login><tab title class/></login>}; a tab
 * loads its data when first shown (fl) and only loaded tabs are saved, each with the first tab's item id
 * (a new item's once the first tab has saved it).
 */
public class ServicePanel extends BGPanel implements ActionListener {
    protected int cid = -1;
    protected int objectId;
    protected boolean fl;
    protected boolean init;
    protected CardLayout cardLayout1 = new CardLayout();
    protected JTabbedPane editorsTabbedPane;

    public void init(JFrame frame, int cid, int mid, int objectId) {
        this.parentFrame = frame;
        this.cid = cid;
        this.mid = mid;
        this.objectId = objectId;
    }

    public void init(JFrame frame, int cid, int mid) {
        init(frame, cid, mid, 0);
    }

    public boolean updateData() {
        return true;
    }

    /**
     * Tool bar commands newItem, editItem, deleteItem; item editor buttons reset, ok, cancel.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("newItem".equals(command)) {
            newItem();
        } else if ("editItem".equals(command)) {
            editItem();
        } else if ("deleteItem".equals(command)) {
            deleteItem();
        } else if ("reset".equals(command)) {
            for (Component c : editorsTabbedPane.getComponents()) {
                if (((ServicePanel) c).fl) ((ServicePanel) c).setData();
            }
        } else if ("ok".equals(command)) {
            for (Component c : editorsTabbedPane.getComponents()) {
                ((ServicePanel) c).id = ((ServicePanel) editorsTabbedPane.getComponent(0)).id;
                if (((ServicePanel) c).fl && !((ServicePanel) c).updateData()) return;
            }
            cardLayout1.show(this, "table");
            setData();
        } else if ("cancel".equals(command)) {
            cardLayout1.show(this, "table");
        }
    }

    protected void setTabbedPanel() {
        editorsTabbedPane = new JTabbedPane();
        editorsTabbedPane.addChangeListener(e -> {
            ServicePanel tab = (ServicePanel) editorsTabbedPane.getSelectedComponent();
            if (tab != null && !tab.fl) {
                tab.fl = true;
                tab.setData();
            }
        });
    }

    /**
     * Fills the editor with new tabs for item id (0 = a new item); the first one loads at once.
     */
    protected void initServiceSubPanel(JTabbedPane tabs, int id) {
        tabs.removeAll();
        for (Element t : ClientUtils.elements(moduleDoc, "/module/login/tab")) {
            ServicePanel tab = (ServicePanel) ClientUtils.newInstance(t.getAttribute("class"));
            tab.id = String.valueOf(id);
            tab.init(parentFrame, cid, mid, objectId);
            tab.init(parentFrame, module, mid);
            tabs.addTab(t.getAttribute("title"), tab);
        }
    }

    protected void showMessageDialog() {
        JOptionPane.showMessageDialog(this, "Сначала закончите редактирование", "Сообщение", JOptionPane.INFORMATION_MESSAGE);
    }

    protected JPopupMenu createPopupMenu(BGTable table) {
        JPopupMenu menu = new JPopupMenu();
        table.setComponentPopupMenu(menu);
        return menu;
    }

    /**
     * Moves the selected row's item (column idColumn, sent as requestParam) to the contract cid_to.
     */
    protected void initTransferContractPopup(JPopupMenu menu, BGTable table, String action, String idColumn, String requestParam) {
        addMoveItem(menu, "Перенести на другой договор", table, action, idColumn, requestParam, false);
    }

    /**
     * As the transfer, from the date from_date on; before it the item stays with this contract.
     */
    protected void initWrapContractPopup(JPopupMenu menu, BGTable table, String action, String idColumn, String requestParam) {
        addMoveItem(menu, "Перенести на другой договор с даты", table, action, idColumn, requestParam, true);
    }

    private void addMoveItem(JPopupMenu menu, String title, BGTable table, String action, String idColumn, String requestParam, boolean withDate) {
        JMenuItem item = new JMenuItem(title);
        item.addActionListener(e -> {
            int row = table.getSelectedRow();
            if (row < 0) {
                JOptionPane.showMessageDialog(this, "Выберите строку", "Сообщение", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            JTextField cidTo = new JTextField(8);
            JTextField fromDate = new JTextField(TimeUtils.formatDate(new GregorianCalendar()), 8);
            Object[] fields = withDate ? new Object[]{"ID договора:", cidTo, "С даты:", fromDate} : new Object[]{"ID договора:", cidTo};
            if (JOptionPane.showConfirmDialog(this, fields, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
            Request request = new Request();
            request.setModule(module);
            request.setAction(action);
            request.setModuleID(mid);
            request.setContractID(cid);
            request.setAttribute(requestParam, table.getColumnValueString(row, idColumn));
            request.setAttribute("cid_to", cidTo.getText().trim());
            if (withDate) request.setAttribute("from_date", fromDate.getText().trim());
            if (ClientUtils.checkStatus(this, getDocument(request))) setData();
        });
        menu.add(item);
    }

    /**
     * The contract's objects to bind an item to; this install keeps none, so only "none" (0) is offered.
     */
    protected void buildObjectCombo(BGComboBox combo, boolean withNone, String selectedObjectId) {
        combo.removeAllItems();
        if (withNone) combo.addItem(new ComboBoxItem("0", "-- нет --"));
        ClientUtils.setComboBoxSelection(combo, selectedObjectId);
    }
}
