package seltevo.billing.module.contract;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.services.ServicePanel;

/**
 * A contract: one tab for each module instance whose document names a {@code <contract class/>}
 * panel, and the contract's dispatches, with a tool bar acting on the tab shown.
 */
public class ContractEditor extends JPanel {
    private final JTabbedPane tabs = new JTabbedPane();

    public ContractEditor(JFrame parentFrame, int cid) {
        super(new BorderLayout());
        setName("Договор " + cid);
        for (ShellFrame.ModuleInfo m : ShellFrame.getModules()) {
            for (Element panel : ClientUtils.elements(ClientUtils.getModuleDoc(m.name()), "/module/contract")) {
                BGPanel tab = (BGPanel) ClientUtils.newInstance(panel.getAttribute("class"));
                initPanels(tab, parentFrame, m.name(), m.id());
                if (tab instanceof ServicePanel) ((ServicePanel) tab).init(parentFrame, cid, m.id(), 0);
                tabs.addTab(panel.hasAttribute("title") ? m.title() + ": " + panel.getAttribute("title") : m.title(), tab);
                tab.setData();
            }
        }
        ContractDispatchPanel dispatches = new ContractDispatchPanel(cid);
        tabs.addTab("Рассылки", dispatches);
        dispatches.setData();
        add(DialogToolBar.forTabs(tabs, "newItem", "copyItem", "editItem", "deleteItem", "separator", "refresh"), BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }

    /**
     * Hands frame, module and module id to the panel and the module panels inside it.
     */
    private static void initPanels(Component c, JFrame frame, String module, int mid) {
        if (c instanceof BGPanel) ((BGPanel) c).init(frame, module, mid);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) initPanels(child, frame, module, mid);
        }
    }
}
