/*
 * Shows a login's additional parameters in an editable table, with a hidden log table under it.
 * setData loads them with "GetLoginParameter" and hides the log. updateData joins every row into
 * one "name:value" list and sends it with "SaveLoginParameter". A double-click on a row toggles
 * the log panel and requests "DynDNSLog" for that row's parameter name.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Диалапный логин. - Дополнительное. Панель свойств.
 */

public class SPP_Parameter extends ServicePanel {

    /**
     * Column 3 holds the parameter name and column 1 its value; updateData and setLogs read these
     * positions.
     */
    private TableLoginParameter parameterTable = new TableLoginParameter();
    private BGTable logTable = new BGTable();
    /**
     * Hidden until a double-click; both rows have vertical weight 1, so when shown it shares the
     * height with the parameter table.
     */
    private JPanel logPanel = new JPanel();

    public SPP_Parameter() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());

        JPanel panel1 = new JPanel();
        panel1.setBorder(new BGTitleBorder("Параметры"));
        JScrollPane scrollPane = new JScrollPane(parameterTable);
        panel1.setLayout(new GridBagLayout());

        panel1.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        this.add(panel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // A double-click with a row selected shows or hides the switch log.
        parameterTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1 && parameterTable.getSelectedRow() >= 0) {
                    viewLogs();
                }
            }
        });

        // The header is set during construction from the inherited rb_name and moduleDoc, so it
        // uses whatever values those hold at that point.
        logTable.setHeader(rb_name, moduleDoc, "login_parameters_log");
        logPanel.setBorder(new BGTitleBorder("Логи переключений"));
        JScrollPane scrollPane2 = new JScrollPane(logTable);
        logPanel.setLayout(new GridBagLayout());
        logPanel.setVisible(false);

        logPanel.add(scrollPane2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        this.add(logPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    }

    /**
     * Устанавливает данные.
     */
    public void setData() {
        Request request = new Request();
        request.setModule(module);
        request.setAction("GetLoginParameter");
        request.setModuleID(mid);
        request.setAttribute("lid", String.valueOf(id));
        Document doc = getDocument(request);
        if (ClientUtils.checkStatus(parentFrame, doc)) {
            parameterTable.setRowsData(XMLUtils.getElement(XMLUtils.getNode(doc, "parameters"), "data"));
        }
        // Hides the log after each reload so it does not keep showing entries for a row chosen
        // before.
        logPanel.setVisible(false);
    }

    /**
     * Обновляет данные.
     */
    public boolean updateData() {
        StringBuilder values = new StringBuilder();

        int n = parameterTable.getRowCount();
        // Builds "name:value" pairs joined by commas; a ComboBoxItem contributes its key, anything
        // else its text. For example, rows (speed, an item with key 2) and (host, "a") give
        // "speed:2,host:a".
        for (int i = 0; i < n; i++) {
            Object obj = parameterTable.getValueAt(i, 1);

            String value = null;
            if (obj instanceof ComboBoxItem) {
                value = ((ComboBoxItem) obj).getObject().toString();
            } else {
                value = obj.toString();
            }

            String name = parameterTable.getValueAt(i, 3).toString();
            if (values.length() > 0) {
                values.append(",");
            }
            values.append(name);
            values.append(":");
            values.append(value);
        }
        // Without a module or module id, nothing is sent and the save counts as successful.
        if (module == null || mid == 0) {
            return true;
        }

        Request request = new Request();
        request.setModule(module);
        request.setModuleID(mid);
        request.setAction("SaveLoginParameter");
        request.setAttribute("lid", String.valueOf(id));
        request.setAttribute("values", values.toString().trim());

        Document doc = getDocument(request);
        // A non-blank access_error attribute on the reply's root also counts as success, and
        // checkStatus is not consulted.
        if (Utils.notBlankString(doc.getDocumentElement().getAttribute("access_error"))) {
            return true;
        }
        return ClientUtils.checkStatus(this, doc);
    }

    /**
     * isVisible here tests this panel, not logPanel, so logs are requested both when the log is
     * shown and when it is hidden.
     */
    private void viewLogs() {
        logPanel.setVisible(!logPanel.isVisible());
        if (isVisible()) {
            setLogs();
        }
    }

    /**
     * Needs a selected row, which the double-click handler checks before calling viewLogs.
     */
    public void setLogs() {
        Request request = new Request();
        request.setModule(module);
        request.setAction("DynDNSLog");
        request.setModuleID(mid);
        request.setContractID(cid);
        request.setAttribute("lid", String.valueOf(id));

        String name = parameterTable.getValueAt(parameterTable.getSelectedRow(), 3).toString();
        request.setAttribute("name", name);
        Document doc = getDocument(request);
        if (ClientUtils.checkStatus(parentFrame, doc)) {
            logTable.updateData(XMLUtils.getNode(doc, "logs"));
        }
    }
}
