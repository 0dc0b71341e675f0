/*
 * The Swing main window. It logs in to the server given on the command line and builds two menus.
 * The contract menu opens contract editors and pattern panels as tabs. The module menu is filled
 * from the server's ModuleList reply and from each module's document. The frame and the module
 * list are kept in statics, so other code can reach them through getFrame and getModules once the
 * constructor has run.
 */
package seltevo.billing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.contract.ContractEditor;
import seltevo.billing.module.contract.pattern.PatternModuleTabPanel;
import seltevo.billing.module.services.ActionServiceConfigBase;
import seltevo.billing.module.tariff.TariffTree;

/**
 * The client program: {@code ShellFrame <executer URL> <user> <password>}. Its menu lists the module
 * instances of the server; what it offers for each comes from the module's document.
 */
public class ShellFrame extends JFrame {
    /**
     * Identifies one module instance: its numeric id, the name used to look up its document, and
     * the title shown in the menus.
     */
    public record ModuleInfo(int id, String name, String title) {
    }

    public static class TabbedPane extends JTabbedPane {
        /**
         * The tab title comes from the component's name, so a panel should call setName before
         * being added. The new tab is also selected.
         */
        public void addTab(Component c) {
            addTab(c.getName(), c);
            setSelectedComponent(c);
        }
    }

    /**
     * Set by each constructor; if several frames are created, only the last one is kept.
     */
    private static ShellFrame frame;
    private static final List<ModuleInfo> modules = new ArrayList<>();
    private final TabbedPane tabbedPane = new TabbedPane();

    public static void main(String[] args) {
        // The arguments are URL, user and password in that order; fewer than three fails here. The
        // frame is built on the Swing event thread.
        SwingUtilities.invokeLater(() -> new ShellFrame(args[0], args[1], args[2]).setVisible(true));
    }

    public ShellFrame(String url, String user, String pswd) {
        super("Биллинг: " + user);
        frame = this;
        // The server must be set before any Request is sent, including the one loadModules sends
        // later in this constructor.
        Request.setServer(url, user, pswd);
        JMenu contracts = new JMenu("Договор");
        JMenuItem open = new JMenuItem("Открыть...");
        open.addActionListener(e -> {
            // Cancelling the dialog returns null, which parses to 0, so no contract is opened.
            // Negative or non-numeric input is ignored the same way.
            int cid = Utils.parseInt(JOptionPane.showInputDialog(this, "ID договора"), 0);
            if (cid > 0) openContract(cid);
        });
        JMenuItem close = new JMenuItem("Закрыть вкладку");
        close.addActionListener(e -> {
            // With no tabs open, the selected index is -1 and nothing is removed.
            if (tabbedPane.getSelectedIndex() >= 0) tabbedPane.removeTabAt(tabbedPane.getSelectedIndex());
        });
        JMenuItem patterns = new JMenuItem("Шаблоны договоров");
        patterns.addActionListener(e -> tabbedPane.addTab(new PatternModuleTabPanel()));
        contracts.add(open);
        contracts.add(patterns);
        contracts.add(close);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(contracts);
        menuBar.add(loadModules());
        setJMenuBar(menuBar);
        add(tabbedPane);
        setSize(1000, 700);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

    /**
     * Reads the server's module instances into a menu: for each, the actions its document names.
     */
    private JMenu loadModules() {
        JMenu menu = new JMenu("Модули");
        // The static list is cleared before refilling, so building the menu again does not
        // duplicate entries.
        modules.clear();
        Request request = new Request();
        request.setModule("admin");
        request.setAction("ModuleList");
        Document doc = request.send();
        // If the server reports an error, the menu is returned empty and getModules stays empty.
        if (!ClientUtils.checkStatus(this, doc)) return menu;
        for (Element item : ClientUtils.elements(doc, "/data/modules/item")) {
            // A missing or non-numeric id becomes 0.
            ModuleInfo m = new ModuleInfo(Utils.parseInt(item.getAttribute("id")), item.getAttribute("name"), item.getAttribute("title"));
            modules.add(m);
            JMenu moduleMenu = new JMenu(m.title() + " (" + m.id() + ")");
            for (Element config : ClientUtils.elements(ClientUtils.getModuleDoc(m.name()), "/module/config")) {
                // The config element's class attribute must name an ActionServiceConfigBase
                // subclass, or this cast fails.
                ActionServiceConfigBase action = (ActionServiceConfigBase) ClientUtils.newInstance(config.getAttribute("class"));
                action.init(m.name(), m.id(), m.title());
                moduleMenu.add(action);
            }
            // The tariff tree item appears only when the module document contains a tariff
            // element.
            if (!ClientUtils.elements(ClientUtils.getModuleDoc(m.name()), "/module/tariff").isEmpty()) {
                JMenuItem tariff = new JMenuItem("Тарифное дерево");
                tariff.addActionListener(e -> tabbedPane.addTab(new TariffTree(m.name(), m.id(), m.title())));
                moduleMenu.add(tariff);
            }
            menu.add(moduleMenu);
        }
        return menu;
    }

    public ContractEditor openContract(int cid) {
        // No check is made for an existing tab, so opening the same contract twice gives two tabs.
        ContractEditor editor = new ContractEditor(this, cid);
        tabbedPane.addTab(editor);
        return editor;
    }

    public static ShellFrame getFrame() {
        return frame;
    }

    public static List<ModuleInfo> getModules() {
        return modules;
    }

    public TabbedPane getTabbedPane() {
        return tabbedPane;
    }
}
