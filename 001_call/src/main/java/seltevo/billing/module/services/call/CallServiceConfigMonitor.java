/*
 * Builds a monitor panel whose controls all feed one GetLogAndError request, which setData builds
 * and sends. The mode, the hour offsets or date, the contract and login ids, the check boxes, the
 * traffic units and the chosen NAS become request attributes. The reply fills the log table, the
 * pager, the contract line and the NAS list. The button and the mode combo go through reload,
 * which switches the table header for the mode and resets the pager before fetching, while a pager
 * change fetches again without resetting. A right click on a log row selects it and opens a popup
 * whose first item sends a second request, GetRadiusLogInfo, for that row.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGControlPanelPages;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;

/**
 * Session monitor of a module's configuration (GetLogAndError): authorization errors, sessions or active sessions
 * of the month the period starts in, over hour offsets from now or one day from a date, filtered by NAS, contract
 * and login, paged. The log's popup shows a record's RADIUS requests, then the items of getMenuItems().
 */
public class CallServiceConfigMonitor extends ServiceConfigTabbedPanel {
    /**
     * Its header depends on the mode, monitor_error for authorization errors and monitor_session
     * otherwise, and its rows are read by column id.
     */
    protected BGTable tableLog = new BGTable();
    /**
     * Each item's object is sent as the mode attribute and decides the header; picking an item
     * reloads at once.
     */
    final JComboBox<ComboBoxItem> mode = new JComboBox<>(new ComboBoxItem[]{new ComboBoxItem("error", "ошибки авторизации"),
            new ComboBoxItem("logs", "сессии"), new ComboBoxItem("active", "активные сессии")});
    private final JComboBox<ComboBoxItem> units = new JComboBox<>(new ComboBoxItem[]{new ComboBoxItem("b", "байт"),
            new ComboBoxItem("kb", "Кбайт"), new ComboBoxItem("mb", "Мбайт"), new ComboBoxItem("gb", "Гбайт")});
    /**
     * Hour offsets from now, by default from -24 to 1; a non-blank date overrides both and sends
     * them as 1.
     */
    final JTextField from = new JTextField("-24", 3), to = new JTextField("1", 3), date = new JTextField(10);
    private final JTextField cid = new JTextField(5), lid = new JTextField(5);
    private final JCheckBox onlyLogin = new JCheckBox("только с логином");
    /**
     * setData reads these two check boxes by position, index 0 and 1, so their order here fixes
     * which flag each one sets.
     */
    private final JPanel voipPanel = row(new JCheckBox("без нулевой стоимости"), new JCheckBox("без нулевого времени"));
    /**
     * Stays empty until a reply brings NAS items; while it is empty, setData asks the server for
     * the list.
     */
    private final DefaultListModel<ComboBoxItem> nasModel = new DefaultListModel<>();
    private final JList<ComboBoxItem> nas = new JList<>(nasModel);
    private final JLabel contract = new JLabel(" ");
    private final BGControlPanelPages pages = new BGControlPanelPages();

    public CallServiceConfigMonitor() {
        rb_name = "seltevo.billing.module.services.call.setup";
        getModuleDoc(CallServiceConfigMonitor.class);
        JButton show = new JButton("Показать");
        show.addActionListener(e -> reload());
        mode.addActionListener(e -> reload());
        // Property names starting with to, such as page or page-size changes, fetch again without
        // resetting the pager, unlike reload.
        pages.addPropertyChangeListener(e -> {
            if (e.getPropertyName() != null && e.getPropertyName().startsWith("to")) setData();
        });
        nas.setVisibleRowCount(4);
        JScrollPane nasPane = new JScrollPane(nas);
        nasPane.setBorder(new BGTitleBorder(" NAS "));

        setLayout(new GridBagLayout());
        // Column 0 holds three filter rows and the contract line; the NAS list and the button span
        // rows 0 to 2 in columns 1 and 2, and the table fills row 4 across all columns with all
        // spare space.
        add(row("Показать", mode, "часы: с", from, "по", to, "или сутки с (дд.мм.гггг чч:мм)", date), at(0, 0, 1));
        add(row("ID договора", cid, "ID логина", lid, onlyLogin, "трафик в", units), at(0, 1, 1));
        add(voipPanel, at(0, 2, 1));
        add(nasPane, new GridBagConstraints(1, 0, 1, 3, 0.3, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        add(show, new GridBagConstraints(2, 0, 1, 3, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(contract, at(0, 3, 1));
        add(pages, new GridBagConstraints(1, 3, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        add(new JScrollPane(tableLog), new GridBagConstraints(0, 4, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JPopupMenu popup = new JPopupMenu();
        JMenuItem radiusLog = new JMenuItem("Запросы RADIUS");
        radiusLog.addActionListener(e -> showRadiusLog());
        popup.add(radiusLog);
        // The separator appears only when a subclass supplies items, so by default the popup holds
        // just the RADIUS item.
        JMenuItem[] items = getMenuItems();
        if (items.length > 0) popup.addSeparator();
        for (JMenuItem item : items) popup.add(item);
        tableLog.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Forwarding the press keeps the popup working on platforms that report the popup
                // trigger on press rather than on release.
                mouseReleased(e);
            }

            public void mouseReleased(MouseEvent e) {
                int row = tableLog.rowAtPoint(e.getPoint());
                if (e.isPopupTrigger() && row >= 0) {
                    // Selecting the clicked row first lets showRadiusLog, which reads the selected
                    // row, act on the row under the pointer.
                    tableLog.setRowSelectionInterval(row, row);
                    popup.show(tableLog, e.getX(), e.getY());
                }
            }
        });
        // Matches the starting mode, whose first item is the error mode.
        tableLog.setHeader(rb_name, moduleDoc, "monitor_error");
    }

    private static JPanel row(Object... items) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        // Strings become labels and every other item must be a Component, or the cast throws.
        for (Object item : items) panel.add(item instanceof String ? new JLabel((String) item) : (Component) item);
        return panel;
    }

    private static GridBagConstraints at(int x, int y, double weightx) {
        return new GridBagConstraints(x, y, 1, 1, weightx, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
    }

    private boolean errors() {
        return "error".equals(((ComboBoxItem) mode.getSelectedItem()).getObject());
    }

    private void reload() {
        // The header is set before loading so updateData maps the reply's columns for the new
        // mode; pages.init resets the pager before the fetch.
        tableLog.setHeader(rb_name, moduleDoc, errors() ? "monitor_error" : "monitor_session");
        pages.init();
        setData();
    }

    /**
     * Commands on the selected log record, shown in the log's popup after its own items.
     */
    protected JMenuItem[] getMenuItems() {
        return new JMenuItem[0];
    }

    protected void hideVoipPart() {
        voipPanel.setVisible(false);
    }

    public void setData() {
        // Example: with the date blank and from -24, to 1, the request sends date null, from -24
        // and to 1; any date text is sent trimmed, with from and to both 1.
        boolean byDate = !date.getText().isBlank();
        Request request = new Request();
        request.setModule(module);
        request.setAction("GetLogAndError");
        request.setModuleID(mid);
        request.setAttribute("mode", ((ComboBoxItem) mode.getSelectedItem()).getObject());
        request.setPageIndex(pages.getPageIndex());
        request.setPageSize(pages.getPageSize());
        request.setAttribute("date", byDate ? date.getText().trim() : null);
        request.setAttribute("from", byDate ? "1" : from.getText().trim());
        request.setAttribute("to", byDate ? "1" : to.getText().trim());
        request.setAttribute("cid", cid.getText().trim());
        request.setAttribute("lid", lid.getText().trim());
        request.setAttribute("only_login", onlyLogin.isSelected() ? 1 : 0);
        request.setAttribute("no_zero_cost", ((JCheckBox) voipPanel.getComponent(0)).isSelected() ? 1 : 0);
        request.setAttribute("no_zero_time", ((JCheckBox) voipPanel.getComponent(1)).isSelected() ? 1 : 0);
        request.setAttribute("units", ((ComboBoxItem) units.getSelectedItem()).getObject());
        StringBuilder ids = new StringBuilder();
        // Joins the selected NAS ids with commas, so items 3 and 7 give 3,7; with no selection the
        // value is empty.
        for (ComboBoxItem item : nas.getSelectedValuesList()) ids.append(ids.length() > 0 ? "," : "").append(item.getObject());
        request.setAttribute("nas", ids);
        // nasList is 1 only while the model is empty, so the list is requested until a reply fills
        // it.
        request.setAttribute("nasList", nasModel.isEmpty() ? 1 : null);
        Document doc = getDocument(request);
        // On a failed status the table, the pager and the labels keep their previous contents.
        if (!ClientUtils.checkStatus(this, doc)) return;
        // updateData returns the part of the reply that carries the page info the pager needs.
        pages.setPageInfo(tableLog.updateData(doc));
        Element c = XMLUtils.getElement(doc, "contract");
        // Without a contract element or its title, the label gets a single space, which keeps its
        // height in the layout.
        contract.setText(c == null || !c.hasAttribute("title") ? " " : "Договор " + c.getAttribute("title") + " [" + c.getAttribute("comment")
                + "], баланс " + c.getAttribute("balance") + ", лимит " + c.getAttribute("limit"));
        for (Element item : ClientUtils.elements(doc, "/data/nas/item")) nasModel.addElement(new ComboBoxItem(item.getAttribute("id"), item.getAttribute("title")));
    }

    private void showRadiusLog() {
        // Relies on the popup handler having selected the clicked row; with no selected row it
        // does nothing.
        int row = tableLog.getSelectedRow();
        if (row < 0) return;
        String id = tableLog.getColumnValueString(row, "record_id");
        // Error rows keep their time in dt and session rows keep it in session_start.
        String time = tableLog.getColumnValueString(row, errors() ? "dt" : "session_start");
        Request request = new Request();
        request.setModule(module);
        request.setAction("GetRadiusLogInfo");
        request.setModuleID(mid);
        request.setAttribute("id", id);
        // Sends the first ten characters as the date, which is the date part when the value starts
        // with a dd.mm.yyyy date; shorter values send no date.
        request.setAttribute("date", time.length() >= 10 ? time.substring(0, 10) : null);
        Document doc = getDocument(request);
        if (ClientUtils.checkStatus(this, doc)) {
            // The reply's root element is turned into lines and shown read-only in a scrolled
            // dialog titled with the record id.
            JTextArea text = new JTextArea(ClientUtils.linesToString(doc.getDocumentElement()), 15, 60);
            text.setEditable(false);
            JOptionPane.showMessageDialog(this, new JScrollPane(text), "Запросы RADIUS записи " + id, JOptionPane.PLAIN_MESSAGE);
        }
    }
}
