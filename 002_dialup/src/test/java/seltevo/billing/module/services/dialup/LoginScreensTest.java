/*
 * Drives the dialup contract screens through their panels' methods and private fields, reaching
 * the fields reflectively with the field helper, then checks the tables and the database. The
 * helpers chain together: logins opens a contract's login panel, edit selects a row and opens the
 * login editor, tab switches to one of the editor's tabs, and ok fills the fields and confirms
 * through the panel's "ok" action. All Swing work runs on the event thread through run and onEdt.
 * Before any step that opens a confirmation or input box, the test queues a callback in answers,
 * since the support timer answers the next pane from that queue and otherwise closes it and
 * records its text.
 */
package seltevo.billing.module.services.dialup;

import static seltevo.billing.module.services.dialup.ClientSupport.*;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import seltevo.billing.ShellFrame;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanelDateNoB;
import seltevo.billing.module.common.BGControlPanelPeriodNoB;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.call.LimitData;

/**
 * The dialup contract screens through their panels' methods against the in-process server: the logins
 * tab, each tab of the login editor, the accounting periods. A message box takes the next of answers,
 * else it is closed and its text kept in messages.
 */
public class LoginScreensTest {
    @BeforeClass
    public static void startShell() throws Exception {
        // Qualified because an unqualified call would call this method itself.
        ClientSupport.startShell();
    }

    @Test
    public void loginsTab() throws Exception {
        // An empty contract that the logins are moved to later.
        int to = contract();
        LoginPanel logins = logins(contract(7501));
        BGTable table = find(logins, BGTable.class);
        SPP_General general = onEdt(() -> {
            logins.newItem();
            return (SPP_General) find(logins, JTabbedPane.class).getComponentAt(0);
        });
        // With the start date cleared, OK is refused and the box asks for the period start.
        ok(logins, () -> ((BGControlPanelPeriodNoB) field(general, "period")).setDateString1(""));
        assertEquals(List.of("Укажите начало периода!"), messages);
        // Tab index 4 of the new login's editor is the IP tab.
        SPP_IPAddress ip = tab(find(logins, JTabbedPane.class), 4);
        // A valid start, an alias and a generated password, plus an IP row confirmed in its own
        // tab, are all saved by one OK.
        ok(logins, () -> {
            ((BGControlPanelPeriodNoB) field(general, "period")).setDateString1("01.01.2025");
            ((JTextField) field(general, "alias")).setText("a1 a2");
            ((JCheckBox) field(general, "generate")).setSelected(true);
            ip.newItem();
            ((JTextField) field(ip, "addrIp")).setText("10.0.0.9");
            button(ip, "OK").doClick();
        });
        // the other tabs save under the new login's id
        assertEquals("a1 a2 01.01.2025 -  10.0.0.9", row(table, 0, "alias") + " " + row(table, 0, "period") + " "
                + cells(find(tab(edit(logins, 0), 4), BGTable.class), 0).split(" ")[1]);
        // The editor opened by the edit call above is still showing, so setting its comment and
        // confirming updates the same row.
        ok(logins, () -> ((javax.swing.JTextArea) field(find(logins, SPP_General.class), "comment")).setText("c2"));
        assertEquals("c2", row(table, 0, "comment"));
        // The first popup item moves row 1 to the other contract; the answer fills only the
        // contract id.
        answers.add(pane -> fill(pane, to));
        popup(table, 1, 0);
        // The second popup item, given a contract and a date, leaves row 0 ending on the day
        // before that date.
        answers.add(pane -> fill(pane, to, "01.06.2025"));
        popup(table, 0, 1);
        assertEquals("1 01.01.2025 - 31.05.2025", table.getRowCount() + " " + row(table, 0, "period"));
        // Confirms the deletion box.
        answers.add(pane -> pane.setValue(JOptionPane.YES_OPTION));
        run(() -> {
            table.setRowSelectionInterval(0, 0);
            logins.deleteItem();
        });
        assertEquals(0, table.getRowCount());
        // the new login (a generated password) from June on and the moved one (no password) are on the other contract
        assertEquals("8,0", one("SELECT group_concat(length(pswd) ORDER BY login) FROM user_login_1 WHERE cid=?", to));
        // The moves and the deletion were all answered, so the first refusal is still the only
        // recorded box.
        assertEquals(List.of("Укажите начало периода!"), messages);
    }

    @Test
    public void passwordTabWithItsLog() throws Exception {
        // Tab index 5 of the login editor is the password tab.
        SPP_Password tab = tab(edit(logins(contract(7511)), 0), 5);
        run(() -> {
            ((JCheckBox) field(tab, "generate")).setSelected(true);
            button(tab, "Сменить пароль").doClick();
        });
        // Changing the password with generation on adds one row to the tab's log and stores a
        // password 8 characters long.
        assertEquals("1 8", find(tab, BGTable.class).getRowCount() + " " + one("SELECT length(pswd) FROM user_login_1 WHERE login=7511"));
    }

    @Test
    public void radiusTabAttributesAndSets() throws Exception {
        LoginPanel logins = logins(contract(7521));
        // Tab index 2 of the login editor holds the RADIUS attributes.
        SPP_RadiusAttribytes tab = tab(edit(logins, 0), 2);
        ok(logins, () -> {
            Object attributes = field(tab, "attributesPanel");
            ((JComboBox<?>) field(attributes, "jComboBox1")).setSelectedItem("Framed-Pool");
            ((JTextField) field(attributes, "jTextField1")).setText("pool7");
            // The first button of the attributes panel adds the chosen attribute and value, and
            // the first button of the set panel adds a set.
            find((Component) attributes, BGButton.class).doClick();
            find((Component) field(tab, "attributeSetPanel"), BGButton.class).doClick();
            ((JRadioButton) field(field(tab, "inheritPanel"), "local_RB")).setSelected(true);
        });
        SPP_RadiusAttribytes again = tab(edit(logins, 0), 2);
        List<BGTable> tables = all(again, BGTable.class);
        // Read from a freshly opened editor: table 0 holds the sets, table 1 the attributes, and
        // the local inheritance choice is kept.
        assertEquals("1 Базовый default|Framed-Pool pool7 default|true", cells(tables.get(0), 0) + "|" + cells(tables.get(1), 0) + "|"
                + ((JRadioButton) field(field(again, "inheritPanel"), "local_RB")).isSelected());
    }

    @Test
    public void ipTabAddressesWithPeriods() throws Exception {
        LoginPanel logins = logins(contract(7531));
        SPP_IPAddress tab = tab(edit(logins, 0), 4);
        ok(logins, () -> {
            tab.newItem();
            ((JTextField) field(tab, "addrIp")).setText("10.0.0.7");
            ((BGControlPanelPeriodNoB) field(tab, "period")).setDateString1("01.02.2025");
            button(tab, "OK").doClick();
        });
        // The saved row reads back as "default", the address, then the period with an empty end.
        assertEquals("default 10.0.0.7 01.02.2025 - ", cells(find(tab(edit(logins, 0), 4), BGTable.class), 0));
    }

    @Test
    public void ipEditorKeepsNoEndDateOfAnotherRow() throws Exception {
        SPP_IPAddress tab = tab(edit(logins(contract(7561)), 0), 4);
        BGTable table = find(tab, BGTable.class);
        run(() -> {
            // The first row ends on a date, and the second is given an explicitly empty end.
            addIp(tab, "10.0.0.1", "31.03.2025");
            addIp(tab, "10.0.0.2", "");
            table.setRowSelectionInterval(0, 0);
            // Row 0 is opened and then row 1 without confirming, and OK saves row 1, which must
            // not pick up row 0's end date.
            tab.editItem();
            table.setRowSelectionInterval(1, 1);
            tab.editItem();
            button(tab, "OK").doClick();
            table.setRowSelectionInterval(0, 0);
            tab.editItem();
            // null leaves the end field untouched after row 0 was loaded, so the new row must
            // still get no end date.
            addIp(tab, "10.0.0.3", null);
        });
        // The regex drops everything up to the last hyphen, so "a-b" leaves "b"; the concatenation
        // is empty only if both rows have no end date.
        assertEquals("", row(table, 1, "period").replaceFirst(".*-", "") + row(table, 2, "period").replaceFirst(".*-", ""));
    }

    @Test
    public void limitsTabWithTimeConditions() throws Exception {
        LoginPanel logins = logins(contract(7541));
        // Tab index 3 of the login editor holds the limits.
        SPP_ConnectLimit tab = tab(edit(logins, 0), 3);
        ok(logins, () -> {
            tab.newItem();
            Object editor = field(tab, "serviceConditionEditor");
            // "Добавить" adds a row to the condition editor's time table, and its first cell is
            // then set to the hours.
            button(tab, "Добавить").doClick();
            ((JTable) field(editor, "timeTable")).setValueAt("8-9", 0, 0);
            ((JTextField) field(editor, "comment")).setText("утро");
            button(tab, "OK").doClick();
        });
        LimitData limit = (LimitData) find(tab(edit(logins, 0), 3), BGTable.class).getValueAt(0, 0);
        // The limit object sits in column 0 and keeps both the comment and the time condition
        // built from the hours.
        assertEquals("утро 768_0_0_0", limit.getComment() + " " + limit.getTimeCondition());
    }

    @Test
    public void parametersTabWithItsSwitchLog() throws Exception {
        LoginPanel logins = logins(contract(7551));
        // Tab index 1 holds the login parameters: row 0 takes a boolean, row 1 a combo item and
        // row 2 text.
        TableLoginParameter table = find(tab(edit(logins, 0), 1), TableLoginParameter.class);
        ok(logins, () -> {
            table.setValueAt(true, 0, 1);
            table.setValueAt(new ComboBoxItem(2, "10M"), 1, 1);
            table.setValueAt("h7", 2, 1);
        });
        SPP_Parameter again = tab(edit(logins, 0), 1);
        TableLoginParameter shown = find(again, TableLoginParameter.class);
        BGTable log = (BGTable) field(again, "logTable");
        run(() -> {
            shown.setRowSelectionInterval(0, 0);
            // With row 0 selected, setLogs loads that parameter's switch log, which is expected to
            // hold one change to true made by admin.
            again.setLogs();
        });
        assertEquals("true 10M h7|1 true admin", shown.getValueAt(0, 1) + " " + shown.getValueAt(1, 1) + " " + shown.getValueAt(2, 1) + "|"
                + log.getRowCount() + " " + log.getValueAt(0, 1) + " " + log.getValueAt(0, 2));
    }

    @Test
    public void periodsTab() throws Exception {
        // Cleared by hand because this test does not go through logins.
        messages.clear();
        CalculatePeriodPanel periods = find(onEdt(() -> ShellFrame.getFrame().openContract(contract())), CalculatePeriodPanel.class);
        BGTable table = find(periods, BGTable.class);
        run(() -> {
            periods.newItem();
            ((BGControlPanelDateNoB) field(periods, "start")).setDateCalendar(TimeUtils.convertStringToCalendar("01.01.2025"));
            ((AbstractButton) field(periods, "buttonOk")).doClick();
            ((BGControlPanelDateNoB) field(periods, "end")).setDateCalendar(TimeUtils.convertStringToCalendar("31.01.2025"));
            ((AbstractButton) field(periods, "buttonOk")).doClick();
        });
        run(() -> {
            table.setRowSelectionInterval(0, 0);
            periods.editItem();
            ((BGControlPanelDateNoB) field(periods, "end")).setDateCalendar(TimeUtils.convertStringToCalendar("28.02.2025"));
            ((AbstractButton) field(periods, "buttonOk")).doClick();
        });
        // An empty job returns only after the events queued before it have been processed, so the
        // table is up to date.
        run(() -> { });
        // Drops the leading id cell, so "12 a b" becomes "a b", then adds the recorded box texts.
        assertEquals("01.01.2025 28.02.2025|Введите обе даты!", cells(table, 0).replaceFirst("^\\d+ ", "") + "|" + String.join(",", messages));
        // Confirms the deletion box.
        answers.add(pane -> pane.setValue(JOptionPane.YES_OPTION));
        run(() -> {
            table.setRowSelectionInterval(0, 0);
            periods.deleteItem();
        });
        assertEquals(0, table.getRowCount());
    }

    /**
     * Clears messages so each test sees only its own boxes.
     */
    private static LoginPanel logins(int cid) throws Exception {
        messages.clear();
        return find(onEdt(() -> ShellFrame.getFrame().openContract(cid)), LoginPanel.class);
    }

    /** The editor's tabs for the login in that row of the list. */
    private static JTabbedPane edit(LoginPanel logins, int row) throws Exception {
        return onEdt(() -> {
            find(logins, BGTable.class).setRowSelectionInterval(row, row);
            logins.editItem();
            return find(logins, JTabbedPane.class);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T tab(JTabbedPane tabs, int index) throws Exception {
        return onEdt(() -> {
            tabs.setSelectedIndex(index);
            return (T) tabs.getComponentAt(index);
        });
    }

    /** Fills in the editor's fields, then its OK. */
    private static void ok(LoginPanel logins, Runnable fill) throws Exception {
        run(() -> {
            fill.run();
            // The "ok" command sent to the login panel saves everything its editor holds.
            logins.actionPerformed(new ActionEvent(logins, 0, "ok"));
        });
    }

    /** A new row of the IP tab: the address, the end date unless null, then OK. */
    private static void addIp(SPP_IPAddress tab, String ip, String date2) {
        tab.newItem();
        ((JTextField) field(tab, "addrIp")).setText(ip);
        // null leaves the end field as it is, while "" clears it.
        if (date2 != null) ((BGControlPanelPeriodNoB) field(tab, "period")).setDateString2(date2);
        button(tab, "OK").doClick();
    }

    private static void popup(BGTable table, int row, int item) throws Exception {
        run(() -> {
            table.setRowSelectionInterval(row, row);
            ((AbstractButton) table.getComponentPopupMenu().getComponent(item)).doClick();
        });
    }

    /** The contract id and the date into the move dialog's fields, then OK. */
    private static void fill(JOptionPane pane, Object... values) {
        // The message is an Object[] of label and field pairs, so value i goes to index 2i+1: the
        // contract id to index 1 and the date to index 3.
        for (int i = 0; i < values.length; i++) ((JTextField) ((Object[]) pane.getMessage())[2 * i + 1]).setText(String.valueOf(values[i]));
        pane.setValue(JOptionPane.OK_OPTION);
    }

    private static String row(BGTable table, int row, String column) {
        return table.getColumnValueString(row, column);
    }

    private static String cells(JTable table, int row) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < table.getColumnCount(); i++) cells.add(String.valueOf(table.getValueAt(row, i)));
        return String.join(" ", cells);
    }

    private static Object field(Object o, String name) {
        // Walks up the superclasses because getDeclaredField does not see fields declared in a
        // parent class; the first match from the most derived class wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // on to the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // No class in the chain declares that name.
        throw new IllegalArgumentException(name);
    }

    /** A new contract with these logins (from 01.01.2025); its id. */
    private static int contract(int... logins) throws Exception {
        int cid = sql("INSERT INTO contract (title) VALUES ('screens')");
        // Every login gets the same fixed start date as date1.
        for (int login : logins) sql("INSERT INTO user_login_1 (cid, login, date1) VALUES (?, ?, '2025-01-01')", cid, login);
        return cid;
    }
}
