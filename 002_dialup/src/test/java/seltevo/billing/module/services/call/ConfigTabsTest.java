/*
 * Drives the dialup configuration tabs, the connection monitor, phone search and a login's
 * sessions tab in the shared shell against the in-process test server. start builds this month's
 * tables and seeds one contract, one login, one session and one authorization error, and later
 * tests assert on their ids. Each test builds its panel on the event thread through onEdt, calls
 * its handler methods directly, then checks table cells or rows read back with one. The monitor
 * test also starts an external command stub on a free UDP port and points module 1's config at it
 * until the test ends.
 */
package seltevo.billing.module.services.call;

import static seltevo.billing.module.services.dialup.ClientSupport.*;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.dialup.DialUpServiceConfigMonitor;
import seltevo.billing.module.services.dialup.ClientSupport;
import seltevo.billing.server.TestServer;

/**
 * The dialup configuration's NAS, port links, monitor and phone search, and a login's sessions tab, against the
 * in-process server with this month's tables: a contract, its login with an active session on the 1st of the
 * month and an authorization error. Message boxes are closed at once.
 */
public class ConfigTabsTest {
    /**
     * One instant shared by setup and assertions, so the table suffix, the seeded times and the
     * expected dates all come from the same month.
     */
    private static final Date NOW = new Date();
    /**
     * Generated keys of the seeded contract, login and session, set once in start; sql returns the
     * new row's key.
     */
    private static int cid, lid, session;

    @BeforeClass
    public static void start() throws Exception {
        TestServer server = TestServer.get();
        ClientSupport.startShell();
        // ym is the suffix of the monthly tables, e.g. log_session_1_ followed by yyyyMM; day1 is
        // the first of the month, and the seeded times are appended to it.
        String ym = new SimpleDateFormat("yyyyMM").format(NOW), day1 = new SimpleDateFormat("yyyy-MM-01").format(NOW);
        // Must run before the inserts below, which write into the tables named with this month's
        // suffix.
        server.createMonthlyTables(1, ym);
        cid = sql("INSERT INTO contract (title) VALUES ('tabs test')");
        lid = sql("INSERT INTO user_login_1 (cid, login, date1) VALUES (?, 7601, '2024-01-01')", cid);
        // from_number is the phone that phone search types in, and the 00:30 start is the time the
        // sessions tab is expected to show.
        session = sql("INSERT INTO log_session_1_" + ym + " (lid, session_start, from_number) VALUES (?, ?, '4957000001')", lid, day1 + " 00:30");
        // Logged at 00:10, after the monitor's start of 00:00; error code 2 is expected to appear
        // in the monitor as the text asserted there.
        sql("INSERT INTO log_error_1_" + ym + " (dt, cid, lid, login, error_code) VALUES (?, ?, ?, '7601', 2)", day1 + " 00:10", cid, lid);
    }

    @Test
    public void portLinksAreAddedChangedAndDeleted() throws Exception {
        // A NAS and a service of module 1 that the combos below select by their ids.
        int nas = sql("INSERT INTO nas_1 (identifier, ipaddr) VALUES ('ports-test', 167772170)");
        int sid = sql("INSERT INTO service (title, mid) VALUES ('Модемы', 1)");
        // The whole edit runs as one job on the event thread; save returns the tab so the later
        // steps can reuse it.
        ServicePortLinkConfig tab = onEdt(() -> {
            ServicePortLinkConfig t = new ServicePortLinkConfig();
            t.init(ShellFrame.getFrame(), "dialup", 1);
            t.setData();
            // Selects the new NAS by its id string so the port link is created under it.
            ClientUtils.setComboBoxSelection(t.nas, String.valueOf(nas));
            t.newItem();
            ClientUtils.setComboBoxSelection(t.servicesList, String.valueOf(sid));
            t.port_from.setText("1");
            t.port_to.setText("8");
            return save(t);
        });
        // Column 1 of the first row holds the port range as "from - to" and column 2 holds the
        // service title.
        assertEquals("1 - 8 Модемы", tab.table.getValueAt(0, 1) + " " + tab.table.getValueAt(0, 2));
        onEdt(() -> {
            tab.table.setRowSelectionInterval(0, 0);
            // editItem loads the selected row into the fields; only the upper port changes, so the
            // range reads 1 - 16 after saving.
            tab.editItem();
            tab.port_to.setText("16");
            return save(tab);
        });
        assertEquals("1 - 16", tab.table.getValueAt(0, 1));
        onEdt(() -> {
            tab.table.setRowSelectionInterval(0, 0);
            tab.deleteItem();
            return null;
        });
        assertEquals(0, tab.table.getRowCount());
    }

    @Test
    public void newNasAfterAnOpenedOneTakesNoneOfItsCommonTemplates() throws Exception {
        // A common config with nas_id 0, whose generated id is stored in the NAS row as its
        // common_config_id.
        int common = sql("INSERT INTO nas_config_1 (nas_id, dt, title, uid) VALUES (0, now(), 'common-test', 1)");
        int nas = sql("INSERT INTO nas_1 (identifier, ipaddr, common_config_id) VALUES ('common-test', 167772171, ?)", "" + common);
        // The address field is private in the NAS panel, so reflection is the only way to reach
        // its text field.
        Field addr = CallServiceConfigNAS.class.getDeclaredField("ipaddr");
        addr.setAccessible(true);
        onEdt(() -> {
            CallServiceConfigNAS t = new CallServiceConfigNAS();
            t.init(ShellFrame.getFrame(), "dialup", 1);
            t.setData();
            JTable list = find(t, BGUTable.class);
            // Column 0 holds the NAS id as a String, so the string form of the key is compared,
            // and the matching row is selected.
            for (int i = 0; i < list.getRowCount(); i++) if (("" + nas).equals(list.getValueAt(i, 0))) list.setRowSelectionInterval(i, i);
            // The existing NAS is opened first and a new one is started straight after, so the new
            // NAS must not keep the common template of the opened one.
            t.editItem();
            t.newItem();
            ((JTextField) addr.get(t)).setText("10.0.0.12");
            // The "ok" command sent to the control panel handler saves the new NAS.
            t.bGControlPanel_02_actionPerformed(new ActionEvent(t, 0, "ok"));
            return null;
        });
        // one returns null when no row matches, so expecting "" requires both that the row was
        // saved and that its common_config_id is empty.
        assertEquals("", one("SELECT common_config_id FROM nas_1 WHERE ipaddr=167772172"));
    }

    @Test
    public void monitorListsErrorsAndSessionsAndKillsOne() throws Exception {
        CallServiceConfigMonitor monitor = onEdt(() -> {
            CallServiceConfigMonitor m = new DialUpServiceConfigMonitor();
            m.init(ShellFrame.getFrame(), "dialup", 1);
            // Starts the listing at 00:00 on the first of the month, so both seeded records (00:10
            // and 00:30) fall inside it.
            m.date.setText(new SimpleDateFormat("01.MM.yyyy 00:00").format(NOW));
            m.setData();
            return m;
        });
        // The default mode lists authorization errors, and code 2 is rendered with a two-digit
        // prefix and its text.
        assertEquals("[02] Неверный пароль логина", monitor.tableLog.getColumnValueString(0, "error"));
        onEdt(() -> {
            // Mode index 2 switches the table to sessions; the first row should then be the seeded
            // session with login 7601.
            monitor.mode.setSelectedIndex(2);
            return null;
        });
        assertEquals(session + " 7601", monitor.tableLog.getColumnValueString(0, "record_id") + " " + monitor.tableLog.getColumnValueString(0, "login"));
        int port;
        // Binding port 0 lets the system pick a free UDP port; the socket is closed at once so the
        // stub can bind that port.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        // The java launcher runs a single .java source file directly; the path is resolved against
        // the working directory.
        Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", new File("../stubs/radius/RadiusCommandStub.java").getPath(), "" + port).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
            // Blocks until the stub writes its first line, then discards it, so the stub is
            // running before anything is sent to it.
            out.readLine();
            // Points the module config at the stub's port; the finally block swaps the address
            // back so other tests see the original config.
            sql("UPDATE module_config SET config=replace(config, '127.0.0.1:1855', ?) WHERE id=1", "127.0.0.1:" + port);
            onEdt(() -> {
                monitor.tableLog.setRowSelectionInterval(0, 0);
                // The first item of the monitor's menu acts on the selected session row.
                monitor.getMenuItems()[0].doClick();
                return null;
            });
            // ready() avoids blocking, so if the stub has printed nothing yet the line is empty
            // and the test fails. With a line ending ": kill 42", the text after the last ": " is
            // "kill 42".
            String line = out.ready() ? out.readLine() : "";
            assertEquals("kill " + session, line.substring(line.lastIndexOf(": ") + 2));
        } finally {
            sql("UPDATE module_config SET config=replace(config, ?, '127.0.0.1:1855') WHERE id=1", "127.0.0.1:" + port);
            // The stub is destroyed even when the assertion fails.
            stub.destroy();
        }
    }

    @Test
    public void phoneFindsSessionsAndOpensTheirContract() throws Exception {
        PhoneFind find = onEdt(() -> {
            PhoneFind f = new PhoneFind();
            f.init(ShellFrame.getFrame(), "dialup", 1);
            f.phone.setText("4957000001");
            f.bGFind_actionPerformed(null);
            f.tableAddress.setRowSelectionInterval(0, 0);
            // A left-button event with click count 2 at (5, 5) on the selected row, which is
            // expected to open the row's contract.
            f.tableAddress_mouseClicked(new MouseEvent(f.tableAddress, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 5, 5, 2, false));
            return f;
        });
        // The total label, then the contract id in column 0 and the login in column 2 of the
        // single matching row.
        assertEquals("Всего: 1 " + cid + " 7601", find.totalLabel.getText() + " " + find.tableAddress.getValueAt(0, 0) + " " + find.tableAddress.getValueAt(0, 2));
        // The opened contract becomes the shell's selected tab, named after the contract id.
        assertEquals("Договор " + cid, ShellFrame.getFrame().getTabbedPane().getSelectedComponent().getName());
    }

    @Test
    public void loginTabListsItsSessions() throws Exception {
        SPP_ConnectLog log = onEdt(() -> {
            // The instance initializer runs right after the superclass constructor and before
            // either init call, so id already holds the login's key when the panel loads.
            SPP_ConnectLog l = new SPP_ConnectLog() {
                {
                    id = String.valueOf(lid);
                }
            };
            // Both init overloads are called, the contract one and then the module one, before
            // setData reads the sessions.
            l.init(ShellFrame.getFrame(), cid, 1, 0);
            l.init(ShellFrame.getFrame(), "dialup", 1);
            l.setData();
            return l;
        });
        BGTable table = find(log, BGTable.class);
        assertEquals(1, table.getRowCount());
        // The session seeded at 00:30 on the first of the month is shown with seconds.
        assertEquals(new SimpleDateFormat("01.MM.yyyy 00:30:00").format(NOW), table.getValueAt(0, 0));
    }

    /**
     * Fires the OK command at the port-link panel's control panel handler and returns the same
     * tab, so an onEdt job can return it.
     */
    private static ServicePortLinkConfig save(ServicePortLinkConfig tab) {
        tab.bGControlPanel_021_actionPerformed(new ActionEvent(tab, 0, BGButtonPanelOkCancel.OK));
        return tab;
    }
}
