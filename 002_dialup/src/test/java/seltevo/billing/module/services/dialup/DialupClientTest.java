/*
 * Opens dialup screens through the shared shell and checks what they display and save. Most tests
 * seed their own contract with contractWithLogins, which also empties messages, so an assertion on
 * messages sees only the boxes raised by that test. Screens are reached through the shell frame,
 * either by openContract or through the menu, and are found by type with find and all. Work that
 * touches Swing runs through onEdt, and the monthly tables and extra rows are written straight to
 * the server's database.
 */
package seltevo.billing.module.services.dialup;

import static seltevo.billing.module.services.dialup.ClientSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.client.common.BGUTable;
import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.contract.ContractDispatchBaseEditor;
import seltevo.billing.module.contract.ContractDispatchPanel;
import seltevo.billing.module.contract.ContractEditor;
import seltevo.billing.server.TestServer;

/**
 * The dialup screens in the shell, against the in-process server. Message boxes are closed at once and
 * their texts kept in messages.
 */
public class DialupClientTest {
    @BeforeClass
    public static void startShell() throws Exception {
        // Qualified because this method has the same name as the statically imported one; an
        // unqualified call would call itself.
        ClientSupport.startShell();
    }

    @Test
    public void contractListsItsLogins() throws Exception {
        int cid = contractWithLogins(7101, 7102);
        ContractEditor editor = onEdt(() -> ShellFrame.getFrame().openContract(cid));
        JTabbedPane modules = find(editor, JTabbedPane.class);
        // The dialup module is the first module tab of the contract editor.
        assertEquals("Dialup", modules.getTitleAt(0));
        JTabbedPane tabs = find(modules.getComponentAt(0), JTabbedPane.class);
        // The logins tab is the one selected when the contract opens.
        assertEquals("Логины", tabs.getTitleAt(tabs.getSelectedIndex()));
        BGTable logins = find(tabs.getSelectedComponent(), BGTable.class);
        assertEquals(2, logins.getRowCount());
        assertEquals("7101", logins.getColumnValueString(0, "login"));
        assertEquals("7102", logins.getColumnValueString(1, "login"));
        // Opening the contract raised no message box.
        assertEquals(List.of(), messages);
    }

    @Test
    public void loginOpensInTheEditorWithItsTabs() throws Exception {
        int cid = contractWithLogins(7201);
        // The login panel is found inside the contract editor that openContract returns.
        LoginPanel panel = find(onEdt(() -> ShellFrame.getFrame().openContract(cid)), LoginPanel.class);
        BGTable logins = find(panel, BGTable.class);
        onEdt(() -> {
            logins.setRowSelectionInterval(0, 0);
            panel.editItem();
            return null;
        });
        JTabbedPane tabs = find(panel, JTabbedPane.class);
        // Editing a login makes the container of the editor's tabs visible.
        assertTrue(tabs.getParent().isVisible());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTitleAt(i));
        assertEquals(List.of("Общее", "Дополнительно", "Атрибуты RADIUS", "Ограничения", "IP-адреса", "Пароль", "Сессии"), titles);
        // The general tab loads the id of the login selected in the list.
        assertEquals(logins.getColumnValueString(0, "id"), ((SPP_General) tabs.getComponentAt(0)).getID());
    }

    @Test
    public void configurationOpensOnTheNasList() throws Exception {
        try (Statement st = TestServer.get().connection().createStatement()) {
            // The NAS row is inserted directly, so messages is cleared by hand, since
            // contractWithLogins is not called here.
            st.executeUpdate("INSERT INTO nas_1 (identifier, ipaddr, comment) VALUES ('nas-client-test', 167772161, '')");
        }
        messages.clear();
        Component config = onEdt(() -> {
            ShellFrame frame = ShellFrame.getFrame();
            ((javax.swing.JMenu) frame.getJMenuBar().getMenu(1).getItem(0)).getItem(0).doClick();
            return frame.getTabbedPane().getSelectedComponent();
        });
        JTabbedPane tabs = find(config, JTabbedPane.class);
        assertEquals("NAS", tabs.getTitleAt(tabs.getSelectedIndex()));
        BGUTable nas = find(tabs.getSelectedComponent(), BGUTable.class);
        List<Object> identifiers = new ArrayList<>();
        // Column 1 holds the identifier; other tests may add NAS rows, so the check is contains
        // and not equality.
        for (int i = 0; i < nas.getRowCount(); i++) identifiers.add(nas.getValueAt(i, 1));
        assertTrue(identifiers.toString(), identifiers.contains("nas-client-test"));
        assertEquals(List.of(), messages);
    }

    @Test
    public void reportsShowTheSessionsAndAmountsOfChosenLogins() throws Exception {
        // ym has the form yyyyMM and day becomes the prefix "yyyy-MM-", to which the day number is
        // appended.
        String ym = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date()), day = ym.substring(0, 4) + "-" + ym.substring(4) + "-";
        TestServer.get().createMonthlyTables(1, ym);
        int cid = contractWithLogins(7301, 7302);
        try (Statement st = TestServer.get().connection().createStatement()) {
            // One session per login, derived from its number: 7301 starts on day 01 with 61 s,
            // rounded 101 s and cost 1, while 7302 starts on day 02 with 62 s, rounded 102 s and
            // cost 2. The CONCAT gives two-digit days only for logins 7301 to 7309.
            st.executeUpdate("INSERT INTO log_session_1_" + ym + " (lid, session_start, session_time, round_session_time, session_cost) SELECT id, "
                    + "CONCAT('" + day + "0', login - 7300, ' 10:00:00'), login - 7240, login - 7200, login - 7300 FROM user_login_1 WHERE cid=" + cid);
        }
        ServiceReportPanel panel = find(onEdt(() -> ShellFrame.getFrame().openContract(cid)), ServiceReportPanel.class);
        BGTable sessions = find(panel, BGTable.class);
        onEdt(() -> {
            // Run first with no login chosen, which raises the one box that is expected, "Выберите
            // логин!".
            panel.showReport("LoginSessions", false);
            // Index 1 chooses the second login, 7302, so its 62 s session is shown as 0:01:02 with
            // a cost of 2.00.
            find(panel, javax.swing.JList.class).setSelectedIndex(1);
            panel.showReport("LoginSessions", false);
            return null;
        });
        assertEquals(List.of("Выберите логин!"), messages);
        assertEquals("0:01:02 2.00", sessions.getColumnValueString(0, "session_time") + " " + sessions.getColumnValueString(0, "session_cost"));
        List<String> sums = onEdt(() -> {
            // The report is shown with both values of the flag; the totals are then read from the
            // labels and the per-login listing from the first text area.
            panel.showReport("LoginsAmount", false);
            panel.showReport("LoginsAmount", true);
            List<String> texts = new ArrayList<>();
            for (javax.swing.JLabel l : all(panel, javax.swing.JLabel.class)) texts.add(l.getText());
            texts.add(all(panel, javax.swing.JTextArea.class).get(0).getText());
            return texts;
        });
        // For the chosen login only: 62 s is 0:01:02, 102 s is 0:01:42, cost 2.00.
        assertTrue(sums.toString(), sums.contains(" Всего: 1   Время: 0:01:02   Округленное время: 0:01:42   Стоимость: 2.00"));
        // Across both logins: 61+62 = 123 s is 0:02:03, 101+102 = 203 s is 0:03:23, and 1+2 gives
        // a cost of 3.00.
        assertTrue(sums.contains(" Всего: 2   Время: 0:02:03   Округленное время: 0:03:23   Стоимость: 3.00"));
        // One semicolon-separated line per login after the header, with the count, times and cost
        // of each.
        assertTrue(sums.contains("Логин;Сессий;Время;Округленное время;Стоимость\n7301;1;0:01:01;0:01:41;1.00\n7302;1;0:01:02;0:01:42;2.00\n"));
        // The amount reports raised no box of their own.
        assertEquals(1, messages.size());
    }

    @Test
    public void dispatchesAreCreatedShownAndChanged() throws Exception {
        int cid = contractWithLogins(7301, 7302);
        ContractDispatchPanel panel = find(onEdt(() -> ShellFrame.getFrame().openContract(cid)), ContractDispatchPanel.class);
        BGTable table = find(panel, BGTable.class);
        List<String> shown = onEdt(() -> {
            // The first argument is the dispatch type; the type 1 editor is read back from
            // user_dispatch at the end.
            ContractDispatchBaseEditor sessions = panel.openEditor("1", "0");
            List<JTextField> f = all(sessions, JTextField.class);
            f.get(0).setText("Сессии");
            // Text field 0 is the title, field 1 the addresses and field 2 the list.
            f.get(2).setText("1-5");
            // Saving with no addresses fails, returns false and raises "Укажите адреса", the only
            // message expected.
            boolean blank = sessions.updateData();
            f.get(1).setText("a@example.org");
            // Index 1 of the second combo reads back as 7302 after reopening.
            all(sessions, JComboBox.class).get(1).setSelectedIndex(1);
            ContractDispatchBaseEditor amounts = panel.openEditor("2", "0");
            List<JTextField> a = all(amounts, JTextField.class);
            a.get(0).setText("Наработка");
            a.get(1).setText("b@example.org");
            a.get(2).setText("7");
            // Records the three save results in order: the failed one, then the two successful
            // ones.
            List<String> result = new ArrayList<>(List.of(blank + " " + sessions.updateData() + " " + amounts.updateData()));
            // Reloads the list; row 0 is expected to be the sessions dispatch, whose fields are
            // read back below.
            panel.setData();
            table.setRowSelectionInterval(0, 0);
            panel.editItem();
            // Editing opens the editor in the shell's selected tab, not inside the panel.
            ContractDispatchBaseEditor again = find(ShellFrame.getFrame().getTabbedPane().getSelectedComponent(), ContractDispatchBaseEditor.class);
            for (JTextField t : all(again, JTextField.class)) result.add(t.getText());
            result.add(String.valueOf(all(again, JComboBox.class).get(1).getSelectedItem()));
            // Changing the list and saving again returns true and keeps the count at two rows, so
            // the edit replaced the row rather than adding one.
            all(again, JTextField.class).get(2).setText("6,7");
            result.add(again.updateData() + " " + table.getRowCount());
            return result;
        });
        assertEquals(List.of("false true true", "Сессии", "a@example.org", "1-5", "7302", "true 2"), shown);
        assertEquals(List.of("Укажите адреса"), messages);
        ResultSet rs = TestServer.get().connection().createStatement().executeQuery("SELECT params FROM user_dispatch WHERE type=1 AND cid=" + cid);
        // The params saved for the type 1 dispatch are expected to start with this line.
        assertTrue(rs.next() && rs.getString(1).startsWith("dw=96\n"));
    }

    /**
     * Clears messages so the message assertions of each test see only that test's boxes.
     */
    private static int contractWithLogins(int... logins) throws Exception {
        messages.clear();
        int cid = sql("INSERT INTO contract (title) VALUES ('client test')");
        for (int login : logins) sql("INSERT INTO user_login_1 (cid, login, date1) VALUES (?, ?, '2024-01-01')", cid, login);
        return cid;
    }
}
