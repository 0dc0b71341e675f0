/*
 * Shows reports on a contract's logins. setData lists the logins of the chosen period through
 * GetLogins and reselects the logins chosen before, then showReport sends a report action and
 * fills that report's table, its sums label and, for sessions, the pager. Each report button
 * resets the pager and calls showReport. When the check box is ticked, showReport instead renders
 * the reply through an xslt template into the last tab. Subclasses hook in through addRcMenuItems
 * and addLoginsMenuItems, whose items make the popups appear, and hideVoipPart removes the
 * directions tab and its button.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.module.common.BGControlPanelPages;
import seltevo.billing.module.common.BGControlPanelPeriod;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.table.BGTableModelXML;

/**
 * The reports on a contract's logins (GetLogins) over a period: their sessions (LoginSessions, paged), the
 * logins' amounts (LoginsAmount) and, for VoIP, the directions (LoginDirect), each as a table with its sums,
 * or as csv: the reply through the csv template its xslt names, at bgbilling/xsl/ of the executer's server.
 */
public class ServiceReportPanel extends ServicePanel {
    /**
     * Protected so that subclasses can reach the sessions table, the login list and the period for
     * their menu items.
     */
    protected BGTable sessionTable = new BGTable();
    protected JList<ListItem> login = new JList<>();
    protected BGControlPanelPeriod periodPanel = new BGControlPanelPeriod();
    private final BGTable amountTable = new BGTable(), directTable = new BGTable();
    private final JLabel sessionSums = new JLabel(" "), amountSums = new JLabel(" "), directSums = new JLabel(" ");
    private final BGControlPanelPages pagePanel = new BGControlPanelPages();
    private final JTabbedPane reports = new JTabbedPane();
    private final JTextArea csvText = new JTextArea();
    private final JCheckBox csv = new JCheckBox("CSV");
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));

    public ServiceReportPanel() {
        setLayout(new BorderLayout());
        getModuleDoc(ServiceReportPanel.class);
        // The default period is the current month, from day 1 through its last day, so 1 to 30 in
        // a month of 30 days.
        Calendar day = new GregorianCalendar();
        day.set(Calendar.DAY_OF_MONTH, 1);
        periodPanel.setDateCalendar1(day);
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        periodPanel.setDateString2(TimeUtils.formatDate(day));
        buttons.add(periodPanel);
        // Only the sessions tab gets the pager, placed above its table.
        addReport("Сессии", "LoginSessions", sessionTable, sessionSums, "report_sessions").add(pagePanel, BorderLayout.NORTH);
        addReport("Наработка", "LoginsAmount", amountTable, amountSums, "report_amounts");
        addReport("Направления", "LoginDirect", directTable, directSums, "report_direct");
        // The csv box comes after the period control and the three report buttons.
        buttons.add(csv);
        pagePanel.init();
        // Added after the report tabs, so the csv tab is the last one, which showReport relies on.
        reports.addTab("CSV", new JScrollPane(csvText));
        // Page changes reload the sessions in table form and keep the new page.
        pagePanel.addPropertyChangeListener(e -> {
            if ("toPage".equals(e.getPropertyName()) || "toSize".equals(e.getPropertyName())) showReport("LoginSessions", false);
        });
        DefaultTableCellRenderer colored = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
                // Cell text of the form color;text is split once, so 16711680;95 shows 95 on
                // Color(16711680), pure red, and text without a semicolon is shown whole on the
                // table's background; an unparsable color becomes -1, which Color reads as white.
                String[] cv = String.valueOf(value).split(";", 2);
                super.getTableCellRendererComponent(t, cv[cv.length - 1], selected, focus, row, column);
                // A selected cell keeps the selection background.
                if (!selected) setBackground(cv.length == 2 ? new Color(Utils.parseInt(cv[0], -1)) : t.getBackground());
                return this;
            }
        };
        // Only the asr and acd columns of the directions table use the colored renderer, and each
        // is found by its column id.
        for (String id : new String[]{"asr", "acd"})
            directTable.getColumnModel().getColumn(((BGTableModelXML) directTable.getModel()).indexOf(id)).setCellRenderer(colored);
        JScrollPane logins = new JScrollPane(login);
        logins.setBorder(new BGTitleBorder(" Логины "));
        // A width of 160 sets the login list's share of the split, and a height of 0 leaves the
        // height to the layout.
        logins.setPreferredSize(new Dimension(160, 0));
        add(buttons, BorderLayout.NORTH);
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, logins, reports), BorderLayout.CENTER);
        JPopupMenu loginsMenu = new JPopupMenu(), rcMenu = new JPopupMenu();
        addLoginsMenuItems(loginsMenu);
        addRcMenuItems(rcMenu);
        // Each popup is attached only when a subclass added items to it.
        if (loginsMenu.getComponentCount() > 0) login.setComponentPopupMenu(loginsMenu);
        if (rcMenu.getComponentCount() > 0) sessionTable.setComponentPopupMenu(rcMenu);
    }

    /**
     * A tab of the report's table with its sums, and the button that builds it.
     */
    private JPanel addReport(String title, String action, BGTable table, JLabel sums, String header) {
        // The header is set for each table from the module doc before any data arrives.
        table.setHeader(rb_name, moduleDoc, header);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        panel.add(sums, BorderLayout.SOUTH);
        reports.addTab(title, panel);
        JButton button = new JButton(title);
        // The button's name carries the action so that hideVoipPart can find the directions
        // button.
        button.setName(action);
        button.addActionListener(e -> {
            // Starting a report from its button resets the pager first.
            pagePanel.init();
            showReport(action, csv.isSelected());
        });
        buttons.add(button);
        return panel;
    }

    /**
     * The sessions' popup; subclasses add their items.
     */
    protected void addRcMenuItems(JPopupMenu menu) {
    }

    /**
     * The logins' popup; subclasses add their items.
     */
    protected void addLoginsMenuItems(JPopupMenu menu) {
    }

    /**
     * Without the directions report (modules without VoIP).
     */
    protected void hideVoipPart() {
        // The table's parent chain (viewport, then scroll pane, then the tab panel built in
        // addReport) leads to the tab to remove.
        reports.remove(directTable.getParent().getParent().getParent());
        for (Component c : buttons.getComponents()) {
            if ("LoginDirect".equals(c.getName())) c.setVisible(false);
        }
    }

    /**
     * Lists the contract's logins of the period, keeping those chosen, and rebuilds their sessions.
     */
    public void setData() {
        // The chosen ids are taken before the model is replaced, and they are restored by id.
        List<String> chosen = chosenIds();
        Request request = new Request();
        request.setModule("call");
        request.setAction("GetLogins");
        request.setModuleID(mid);
        request.setContractID(cid);
        request.setAttribute("datefrom", periodPanel.getDateString1());
        request.setAttribute("dateto", periodPanel.getDateString2());
        Document doc = getDocument(request);
        if (!ClientUtils.checkStatus(this, doc)) return;
        DefaultListModel<ListItem> model = new DefaultListModel<>();
        for (Element item : ClientUtils.elements(doc, "/data/logins/item")) model.addElement(new ListItem(item));
        login.setModel(model);
        // A login chosen before but missing from the new period's list is dropped from the
        // selection.
        for (int i = 0; i < model.size(); i++) {
            if (chosen.contains(model.get(i).getAttribute("id"))) login.addSelectionInterval(i, i);
        }
        // Sessions are rebuilt only when some login is still chosen, so a list with no selection
        // raises no error dialog.
        if (!login.isSelectionEmpty()) showReport("LoginSessions", false);
    }

    private List<String> chosenIds() {
        List<String> ids = new ArrayList<>();
        for (ListItem item : login.getSelectedValuesList()) ids.add((String) item.getAttribute("id"));
        return ids;
    }

    /**
     * Builds the report of the action (LoginSessions, LoginsAmount or LoginDirect) for the period and the
     * chosen logins (the amounts cover all of the contract's): its table and sums, or the csv text.
     */
    public void showReport(String action, boolean asCsv) {
        List<String> ids = chosenIds();
        // Only the amounts report runs with no login chosen, and it then sends an empty id.
        if (ids.isEmpty() && !"LoginsAmount".equals(action)) {
            JOptionPane.showMessageDialog(this, "Выберите логин!", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Any action other than the two named here falls through to the directions table.
        BGTable table = "LoginSessions".equals(action) ? sessionTable : "LoginsAmount".equals(action) ? amountTable : directTable;
        Request request = new Request();
        request.setModule(module);
        request.setAction(action);
        request.setModuleID(mid);
        request.setContractID(cid);
        request.setPeriod(periodPanel.getDateString1(), periodPanel.getDateString2());
        request.setAttribute("id", String.join(",", ids));
        // The csv form asks for all rows at once, so paging is sent only for table output.
        if (asCsv) {
            request.setAttribute("output", "csv");
            request.setAttribute("show_all", 1);
        } else {
            request.setPageIndex(pagePanel.getPageIndex());
            request.setPageSize(pagePanel.getPageSize());
        }
        Document doc = getDocument(request);
        if (!ClientUtils.checkStatus(this, doc)) return;
        if (asCsv) {
            StringWriter out = new StringWriter();
            try {
                String xslt = doc.getDocumentElement().getAttribute("xslt");
                // The template path is resolved against Request.getUrl() by URL rules: a base
                // ending in a slash keeps its path, and otherwise its last segment is replaced.
                XMLUtils.xmlToHtml(doc, new URL(new URL(Request.getUrl()), "bgbilling/xsl/" + xslt).toString(), out, "UTF-8");
            } catch (Exception e) {
                // Any failure, whether in the URL or in the transform, is reported and leaves the
                // csv text as it was.
                JOptionPane.showMessageDialog(this, "Шаблон отчета: " + e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                return;
            }
            csvText.setText(out.toString());
            // The last tab is the csv tab, even after hideVoipPart removes a tab.
            reports.setSelectedIndex(reports.getTabCount() - 1);
            return;
        }
        Element result = table.updateData(doc);
        // The sums are four attributes of the data element in the part that updateData returns.
        Element data = XMLUtils.getElement(result, "data");
        JLabel sums = table == sessionTable ? sessionSums : table == amountTable ? amountSums : directSums;
        sums.setText(String.format(" Всего: %s   Время: %s   Округленное время: %s   Стоимость: %s", data.getAttribute("count_amount"),
                data.getAttribute("time_amount"), data.getAttribute("round_time_amount"), data.getAttribute("money_amount")));
        // Only the sessions reply carries paging, so only it updates the pager.
        if (table == sessionTable) pagePanel.setPageInfo(result);
        // Brings the report's tab forward through the same parent chain that hideVoipPart uses.
        reports.setSelectedComponent(table.getParent().getParent().getParent());
    }
}
