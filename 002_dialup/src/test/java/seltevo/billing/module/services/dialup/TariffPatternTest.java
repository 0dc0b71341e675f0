/*
 * Drives the billing shell's Swing client end to end: each test opens a tab through the shell's
 * menus, fills its editors on the event-dispatch thread through onEdt, and presses buttons by
 * their caption. It then opens the tab again and checks that what was saved reads back the same.
 * The shell is started once for the class, before any test. openTab clears the shared messages
 * list each time, so a test's closing check that messages is empty covers only the boxes shown
 * since its last openTab.
 */
package seltevo.billing.module.services.dialup;

import static seltevo.billing.module.services.dialup.ClientSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.contract.pattern.PatternModuleTabPanel;
import seltevo.billing.module.services.call.LimitData;
import seltevo.billing.module.services.call.TableLimit;
import seltevo.billing.module.tariff.DefaultTariffTreeNode;
import seltevo.billing.module.tariff.TariffTree;
import seltevo.billing.server.TestServer;

/**
 * The dialup tariff tree and contract pattern in the shell, against the in-process server; message boxes
 * are closed at once and their texts kept.
 */
public class TariffPatternTest {
    /**
     * Runs once before both tests, which reach the shell's frame only through its menus, so the
     * shell must already be up.
     */
    @BeforeClass
    public static void startShell() throws Exception {
        ClientSupport.startShell();
    }

    /**
     * Adds a zone node and an attribute-set node under an emptied root, opens the tariff tab again
     * and checks the labels and the XML attributes. It then checks the zone editor's fields and
     * that Cancel keeps the stored zone name.
     */
    @Test
    public void tariffTreeKeepsZoneAndAttributeSetNodes() throws Exception {
        // Empties the stored tree so the reopened root holds only the two nodes added below; the
        // child count of 2 relies on this.
        TestServer.get().connection().createStatement().executeUpdate("DELETE FROM tariff_tree_node");
        // Menu 1, item 0, then item 1 of its sub-menu; the selected tab is cast to TariffTree.
        TariffTree tree = openTab(1, 0, 1);
        onEdt(() -> {
            tree.addNode(tree.getRoot(), "zone");
            List<JTextField> texts = all(tree, JTextField.class);
            // Fields are taken by position: zone name, event name, then payment sum.
            texts.get(0).setText("Центр");
            texts.get(1).setText("zone_enter");
            texts.get(2).setText("12.5");
            all(tree, JComboBox.class).get(0).setSelectedIndex(1);
            all(tree, JComboBox.class).get(1).setSelectedIndex(2);
            // Toggles the add-payment option, which the XML later reports as addPayment 1.
            click(tree, "Занести приход:");
            click(tree, "OK");
            tree.addNode(tree.getRoot(), "attribute_set");
            all(tree, JComboBox.class).get(0).setSelectedIndex(1);
            click(tree, "Перекрыть остальные");
            // click always returns true, which gives the lambda a value for onEdt.
            return click(tree, "OK");
        });
        TariffTree reopened = openTab(1, 0, 1);
        DefaultTariffTreeNode root = reopened.getRoot();
        assertEquals(2, root.getChildCount());
        assertEquals("Зона: Центр", ((JLabel) ((DefaultTariffTreeNode) root.getChildAt(0)).getView()).getText());
        assertEquals("Безлимитный (перекрыть остальные)", ((JLabel) ((DefaultTariffTreeNode) root.getChildAt(1)).getView()).getText());
        Element zone = (Element) reopened.serializeToXML().getDocumentElement().getFirstChild();
        // The sum typed as 12.5 comes back with two decimals, 12.50.
        assertEquals("Центр 1 zone_enter 1 3 12.50", String.join(" ", zone.getAttribute("zone"), zone.getAttribute("disconnect"),
                zone.getAttribute("eventName"), zone.getAttribute("addPayment"), zone.getAttribute("paymentType"), zone.getAttribute("paymentSum")));
        onEdt(() -> {
            // Starts editing the zone node so its editor's fields can be read below.
            reopened.getViewableTree().startEditingAtPath(new TreePath(((DefaultTariffTreeNode) root.getChildAt(0)).getPath()));
            return null;
        });
        // Text fields come first and combo boxes after, each in container order, so the expected
        // list holds three texts and then two items.
        List<String> shown = new ArrayList<>();
        for (JTextField t : all(reopened, JTextField.class)) shown.add(t.getText());
        for (JComboBox<?> c : all(reopened, JComboBox.class)) shown.add(String.valueOf(c.getSelectedItem()));
        assertEquals(List.of("Центр", "zone_enter", "12.50", "разорвать", "Бонус"), shown);
        onEdt(() -> {
            all(reopened, JTextField.class).get(0).setText("Север");
            // Renames the zone and cancels; the next check expects the name Центр to stay.
            return click(reopened, "Отмена");
        });
        assertEquals("Центр", ((Element) reopened.serializeToXML().getDocumentElement().getFirstChild()).getAttribute("zone"));
        assertEquals(List.of(), messages);
    }

    /**
     * Fills a new contract pattern, saves it, then opens, saves and compares it again; the stored
     * data must not change.
     */
    @Test
    public void patternAddLoginSavesAndReopensUnchanged() throws Exception {
        Statement st = TestServer.get().connection().createStatement();
        // The generated key of this new service becomes the limit's service list.
        st.executeUpdate("INSERT INTO service (title, mid) VALUES ('Интернет', 1)", Statement.RETURN_GENERATED_KEYS);
        ResultSet keys = st.getGeneratedKeys();
        keys.next();
        LimitData limit = new LimitData();
        limit.setType(3);
        limit.setParam1("100");
        limit.setServices(keys.getString(1));
        limit.setTimeCondition("256_2_0_0");
        limit.setComment("ночь");
        // Item 1 of menu 0 itself; -1 means there is no sub-menu.
        PatternModuleTabPanel panel = openTab(0, 1, -1);
        int id = onEdt(() -> {
            all(panel, JTextField.class).get(0).setText("Шаблон");
            click(panel, "Выполнить");
            all(panel, JComboBox.class).get(0).setSelectedIndex(3);
            all(panel, JComboBox.class).get(1).setSelectedIndex(1);
            click(panel, "только локальные");
            all(panel, JComboBox.class).get(2).setSelectedIndex(1);
            List<BGTable> tables = all(panel, BGTable.class);
            tables.get(0).addRow(new Vector<>(List.of("2", "Безлимитный", "office")));
            tables.get(1).addRow(new Vector<>(List.of("Session-Timeout", "3600", "home")));
            ((TableLimit) tables.get(2)).addRow(limit);
            // save must report success before getPatternId is read.
            assertTrue(panel.save());
            return panel.getPatternId();
        });
        // Stored text of the first save, compared with the text left after the second save.
        String saved = patternData(id);
        PatternModuleTabPanel reopened = openTab(0, 1, -1);
        onEdt(() -> {
            // Saves the reopened pattern unchanged; any field lost on loading would alter the
            // stored text.
            reopened.open(id);
            return reopened.save();
        });
        assertEquals(saved, patternData(id));
        List<BGTable> tables = all(reopened, BGTable.class);
        // Selected items of the first three combo boxes, joined by spaces.
        assertEquals("3 запрещен all", all(reopened, JComboBox.class).subList(0, 3).stream().map(c -> String.valueOf(c.getSelectedItem())).reduce((a, b) -> a + " " + b).get());
        assertEquals("office Session-Timeout ночь", tables.get(0).getValueAt(0, 2) + " " + tables.get(1).getValueAt(0, 0) + " " + ((LimitData) tables.get(2).getValueAt(0, 0)).getComment());
        // saved is the failure message, so a failing run shows the stored text.
        assertTrue(saved, saved.contains("enable=\"1\"") && saved.contains("rp_mode=\"1\"") && saved.contains("kr=\"256_2_0_0\""));
        assertEquals(List.of(), messages);
    }

    /**
     * First column of the query, read through ClientSupport.one.
     */
    private static String patternData(int id) throws Exception {
        return one("SELECT data FROM contract_pattern WHERE id=?", id);
    }

    /**
     * Clicks the item of menu, of its sub-menu when sub >= 0, and returns the tab it opened.
     */
    @SuppressWarnings("unchecked")
    private static <T> T openTab(int menu, int item, int sub) throws Exception {
        // Starts a fresh message record for the tab about to open.
        messages.clear();
        return onEdt(() -> {
            ShellFrame frame = ShellFrame.getFrame();
            // When sub >= 0, b must be a JMenu, and its item sub is pressed instead.
            AbstractButton b = frame.getJMenuBar().getMenu(menu).getItem(item);
            (sub >= 0 ? ((JMenu) b).getItem(sub) : b).doClick();
            // Whatever tab is selected after the click; a wrong T surfaces as a ClassCastException
            // at the caller's assignment.
            return (T) frame.getTabbedPane().getSelectedComponent();
        });
    }

    /**
     * Presses every button in c whose text equals the given one, and none if nothing matches; it
     * returns true only to serve as a lambda result.
     */
    private static boolean click(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (text.equals(b.getText())) b.doClick();
        }
        return true;
    }
}
