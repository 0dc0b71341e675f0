/*
 * Edits an ordered list of limit rules, held as LimitData rows in tableLimit. A CardLayout swaps
 * the panel between a table card and an editor card. Toolbar commands, keys and double clicks
 * route to newItem, copyItem, editItem or deleteItem; the first three load a LimitData and the
 * services element into the editor and switch cards, and the editor's OK button writes the result
 * back into the table. Changes stay in the table until updateData, which sends DeleteLimit for the
 * limit set and then re-sends every row in table order. As a pattern tab, the same table is filled
 * from XML by setParams and written to XML by serializeParams, with initParams supplying the
 * services list.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.contract.pattern.PatternModuleTabPanel;
import seltevo.billing.module.services.ServicePanel;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;

public class SPP_ConnectLimit extends ServicePanel implements ActionListener, PatternModuleTabPanel.PatternModuleTabPanelItemParams {
    /**
     * Services list handed to the editor on every init. It stays null until setDocument succeeds
     * or initParams runs.
     */
    private Element services=null;
    private LimitEditor serviceConditionEditor = new LimitEditor();
    private DialogToolBar dialogToolBar = new DialogToolBar();
    private TableLimit tableLimit = new TableLimit();
    /**
     * Switches jPanel4 between the "table" card (jPanel2) and the "editor" card (jPanel3).
     */
    private CardLayout cardLayout1 = new CardLayout();
    private JPanel jPanel2 = new JPanel();
    private JPanel jPanel3 = new JPanel();
    private JPanel jPanel4 = new JPanel();

    public SPP_ConnectLimit() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // This panel is the toolbar's listener. The toolbar ids listed below are the same strings
        // actionPerformed compares, and the "separator" entries have no handler there.
        dialogToolBar.setDefaultButtons(this);
        dialogToolBar.setOrientation(JToolBar.VERTICAL);
        dialogToolBar.setToolBar(new String[]{"newItem", "copyItem", "editItem", "deleteItem", "separator", "refresh", "separator", "upItem", "downItem"});

        // The table card is the first one added to jPanel4, so CardLayout shows it first. These
        // calls only set the starting visibility of the two cards.
        jPanel2.setVisible(true);
        jPanel3.setVisible(false);
    }

    private void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        jPanel2.setBorder(new BGTitleBorder(" Ограничения "));
        jPanel2.setLayout(new GridBagLayout());
        jPanel3.setLayout(new GridBagLayout());

        // Restore, OK and Cancel buttons for the editor card. Their "reset", "ok" and "cancel"
        // commands are handled in bGControlPanel_02_actionPerformed.
        BGButtonPanelRestoreOkCancelHelp bGControlPanel_02 = new BGButtonPanelRestoreOkCancelHelp();
        bGControlPanel_02.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bGControlPanel_02_actionPerformed(e);
            }
        });

        jPanel4.setLayout(cardLayout1);

        jPanel4.add(jPanel2, "table");
        jPanel4.add(jPanel3, "editor");
        jPanel3.setVisible(false);

        jPanel2.add(dialogToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        jPanel2.add(new JScrollPane(tableLimit), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jPanel3.add(serviceConditionEditor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        jPanel3.add(bGControlPanel_02,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        this.add(jPanel4, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        tableLimit.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                tableLimit_keyPressed(e);
            }
        });
        tableLimit.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                tableLimit_mouseClicked(e);
            }
        });
        dialogToolBar.setFloatable(false);
    }

    /**
     * Функция загрузки данных в таблицу
     */
    public void setData() {
        // Requests ListServicesLimit for the inherited contract cid and limit set id, then hands
        // the reply to setDocument.
        Request request = new Request();
        request.setModule(module);
        request.setModuleID(mid);
        request.setAction("ListServicesLimit");
        request.setContractID(cid);
        request.setAttribute("lid", id);

        setDocument(getDocument(request));
    }

    /**
     * Функция установки данных в таблицу
     */
    public void setDocument(Document doc) {
        // On a failed status nothing changes. Otherwise the table rows and the services list are
        // both replaced from the same reply.
        if (ClientUtils.checkStatus(this, doc)) {
            tableLimit.setRowData(XMLUtils.getNode(doc, "limit"));
            services = (Element) XMLUtils.getNode(doc, "services");
        }
    }

    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();

        if ("newItem".equals(actionCommand)) {
            newItem();
        } else if ("copyItem".equals(actionCommand)) {
            copyItem();
        } else if ("editItem".equals(actionCommand)) {
            editItem();
        } else if ("deleteItem".equals(actionCommand)) {
            deleteItem();
        } else if ("refresh".equals(actionCommand)) {
            setData();
        } else if ("upItem".equals(actionCommand)) {
            // moveRow takes 0 for up and 1 for down, the same mapping that the Page Up and Page
            // Down keys use.
            tableLimit.moveRow(0);
        } else if ("downItem".equals(actionCommand)) {
            tableLimit.moveRow(1);
        }
    }

    void tableLimit_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            editItem();
        }
    }

    void tableLimit_keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_INSERT) {
            newItem();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            editItem();
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            deleteItem();
        } else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            tableLimit.moveRow(0);
        } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
            tableLimit.moveRow(1);
        }
    }

    /**
     * Добавление условия
     */
    public void newItem() {
        // The fresh LimitData is flagged new, so OK appends it instead of updating the selected
        // row.
        serviceConditionEditor.init(new LimitData(true),services);
        cardLayout1.show(jPanel4, "editor");
    }

    /**
     * Копирование условия
     */
    public void copyItem() {
        int index = tableLimit.getSelectedRow();
        if (index == -1) {
            JOptionPane.showMessageDialog(parentFrame, "Выберите строку", "Сообщение", JOptionPane.ERROR_MESSAGE);
            return;
        }
        LimitData limitData = (LimitData) tableLimit.getValueAt(index, 0);
        // The editor works on a clone of the selected row rather than on the row object itself.
        LimitData copy = (LimitData) limitData.clone();
        serviceConditionEditor.init(copy,services);
        // Marked new so that OK appends it as an extra row rather than overwriting the selected
        // one.
        copy.setNew(true);
        cardLayout1.show(jPanel4, "editor");
    }

    /**
     * Изменение условия
     */
    public void editItem() {
        int index = tableLimit.getSelectedRow();
        if (index == -1) {
            JOptionPane.showMessageDialog(parentFrame, "Выберите строку", "Сообщение", JOptionPane.ERROR_MESSAGE);
            return;
        }
        LimitData limitData = (LimitData) tableLimit.getValueAt(index, 0);
        // The row's own object goes to the editor, and OK puts it back at the selected index
        // through updateRow.
        serviceConditionEditor.init(limitData,services);
        cardLayout1.show(jPanel4, "editor");

    }

    /**
     * Удаление условия из таблицы
     */
    public void deleteItem() {
        int index = tableLimit.getSelectedRow();
        if (index == -1) {
            JOptionPane.showMessageDialog(parentFrame, "Выберите строку", "Сообщение", JOptionPane.ERROR_MESSAGE);
        } else {
            // Removes the row from the table only. The stored limits change on the next
            // updateData.
            tableLimit.removeRow(index);
        }
    }

    // событие нажатия на кнопки редактора - Восстановить, ОК, Отмена
    private void bGControlPanel_02_actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();

        // Restore reloads the editor fields through the editor's setData, and the editor card
        // stays shown.
        if ("reset".equals(actionCommand)) {
            serviceConditionEditor.setData();
        } else if ("ok".equals(actionCommand)) {
            // Copies the editor fields into its LimitData before that object is read back.
            serviceConditionEditor.updateLimitData();
            LimitData limitData = serviceConditionEditor.getLimitData();
            // New rows are appended and their flag cleared, so a later edit of the same row takes
            // the update path.
            if (limitData.isNew()) {
                tableLimit.addRow(limitData);
                limitData.setNew(false);
            } else {
                // Existing rows are written to whichever row is selected now. With no selection
                // (-1), the edit is not stored in the table.
                int index = tableLimit.getSelectedRow();
                if (index > -1) {
                    tableLimit.updateRow(index, limitData);
                }
            }

            // OK and Cancel both return to the table card; Cancel stores nothing.
            cardLayout1.show(jPanel4, "table");
        } else if ("cancel".equals(actionCommand)) {
            cardLayout1.show(jPanel4, "table");
        }
    }

    /**
     * Функция сохранения данных
     */
    public boolean updateData() {
        // Persists the table in two steps. It first sends DeleteLimit for the limit set id, then,
        // only if that status passes, one UpdateLimitService request per row.
        Request request = new Request();

        request.setModule(module);
        request.setAction("DeleteLimit");
        request.setAttribute("lid", id);
        request.setModuleID(mid);
        if (ClientUtils.checkStatus(this, getDocument(request))) {

            DefaultTableModel defaultModel = tableLimit.getDefaultModel();

            // Rows are read in the table's current order, so up and down moves decide each row's
            // num. For example, three rows give num 0, 1 and 2.
            for (int i = 0; i < tableLimit.getRowCount(); i++) {
                LimitData limitData = (LimitData)defaultModel.getValueAt(i, 0);

                request = new Request();
                request.setModule(module);
                request.setAction("UpdateLimitService");
                request.setModuleID(mid);
                request.setAttribute("lid", id);

                request.setAttribute("num", String.valueOf(i));
                request.setAttribute("type", String.valueOf(limitData.getType()));
                request.setAttribute("param1", limitData.getParam1());
                request.setAttribute("param2", limitData.getParam2());
                request.setAttribute("date1", limitData.getDate1());
                request.setAttribute("date2", limitData.getDate2());
                request.setAttribute("sid", limitData.getServices());
                request.setAttribute("kr", limitData.getTimeCondition());
                request.setAttribute("comment", limitData.getComment());

                // Each row's reply status is checked, and the loop goes on to the next row either
                // way.
                ClientUtils.checkStatus(this, getDocument(request));
            }
            return true;
        }
        return true;
    }

    public void initParams(int mid) {
        // Fetches GetServiceList from module "service" for the given mid and keeps the result for
        // later editor inits. The table is not touched here.
        Request request = new Request();
        request.setModule("service");
        request.setModuleID(mid);
        request.setAction("GetServiceList");

        Document doc = getDocument(request);
        this.services = (Element)XMLUtils.getNode(doc, "services");
    }

    public void setParams(Element parameters) {
        // A null parameters element clears the table; otherwise the rows come from its "limit"
        // child.
        if (parameters != null) {
            tableLimit.setRowData(XMLUtils.selectElement(parameters, "limit"));
        }
        else {
            tableLimit.setRowData(null);
        }
    }

    public void serializeParams(Element parameters) {
        // Writes one "limit" element with a "service" child per row. Each child carries the same
        // attributes updateData sends, plus "item" children parsed from the time condition.
        Element element = XMLUtils.newElement(parameters, "limit");

        DefaultTableModel defaultModel = tableLimit.getDefaultModel();

        for (int i = 0; i < tableLimit.getRowCount(); i++) {
            LimitData limitData = (LimitData)defaultModel.getValueAt(i, 0);
            Element serviceElement = XMLUtils.newElement(element, "service");

            serviceElement.setAttribute("num", String.valueOf(i));
            serviceElement.setAttribute("type", String.valueOf(limitData.getType()));
            serviceElement.setAttribute("param1", limitData.getParam1());
            serviceElement.setAttribute("param2", limitData.getParam2());
            serviceElement.setAttribute("date1", limitData.getDate1());
            serviceElement.setAttribute("date2", limitData.getDate2());
            serviceElement.setAttribute("sid", limitData.getServices());
            serviceElement.setAttribute("kr", limitData.getTimeCondition());
            serviceElement.setAttribute("comment", limitData.getComment());
            // условие времени: элементы через "-", поля элемента через "_" (часы, дни недели, дни месяца, месяцы)
            Set<String> items = new HashSet<>();
            // For "9_1_15_6-9_1_15_6-10_2", the repeated first item is written once, and "10_2"
            // gives hh=10, dw=2 and empty dm and mm.
            StringTokenizer itemTokens = new StringTokenizer(limitData.getTimeCondition(), "-");
            while (itemTokens.hasMoreTokens()) {
                String item = itemTokens.nextToken();
                // Items are deduplicated by their exact text, so an identical item appearing twice
                // yields one "item" element.
                if (items.contains(item)) {
                    continue;
                }
                StringTokenizer st = new StringTokenizer(item, "_");

                // Missing trailing fields become empty strings, so every "item" element always
                // gets all four attributes.
                String hh = st.hasMoreTokens() ? st.nextToken() : "";
                String dw = st.hasMoreTokens() ? st.nextToken() : "";
                String dm = st.hasMoreTokens() ? st.nextToken() : "";
                String mm = st.hasMoreTokens() ? st.nextToken() : "";
                Element e = XMLUtils.newElement(serviceElement, "item");
                e.setAttribute("dm", dm);
                e.setAttribute("dw", dw);
                e.setAttribute("hh", hh);
                e.setAttribute("mm", mm);
                items.add(item);
            }
        }
    }
}
