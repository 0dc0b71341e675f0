/*
 * Lists one contract's dispatches and opens their editors as shell tabs. setData fetches the
 * dispatches and the available dispatch types in one reply, fills the table, and keeps only the
 * types whose module document declares a matching editor, recording for each the editor class and
 * module instance id. newItem, editItem and a double-click look that record up by type. In the
 * editor tab, OK saves and closes only if the save succeeds, any other command closes without
 * saving, and both reload the list.
 */
package seltevo.billing.module.contract;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;

/**
 * The contract's dispatches (kernel action contract/DispatchList). A dispatch type is edited by the editor its
 * module's document names, {@code <dispatch bean="<server class of the type>" class="<editor>"/>}; the
 * editor opens as a tab of the shell.
 */
public class ContractDispatchPanel extends BGPanel {
    private final int cid;
    /**
     * Columns come from the panel's bundle under the key dispatch and rows from the dispatches
     * element of the list reply.
     */
    private final BGTable table = new BGTable();
    private final JComboBox<ComboBoxItem> types = new JComboBox<>();
    /** type id → editor class, mid */
    private final Map<String, String[]> editors = new HashMap<>();

    public ContractDispatchPanel(int cid) {
        super.setLayout(new BorderLayout());
        this.cid = cid;
        // The bundle name comes from BGPanel's rb_name field.
        table.setHeader(rb_name, "dispatch");
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click edits the row under selection; single clicks only select.
                if (e.getClickCount() == 2) editItem();
            }
        });
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Тип новой рассылки:"));
        top.add(types);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void setData() {
        Request req = new Request();
        req.setModule("contract");
        req.setAction("DispatchList");
        req.setContractID(cid);
        Document doc = req.send();
        if (!ClientUtils.checkStatus(this, doc)) return;
        table.updateData(XMLUtils.getElement(doc, "dispatches"));
        // The combo box and the editor map are rebuilt together, so after setData every offered
        // type has an editor.
        types.removeAllItems();
        editors.clear();
        for (Element t : ClientUtils.elements(doc, "/data/types/item")) {
            // Matches the type's class attribute against the bean attribute of dispatch elements
            // in that type's module document.
            List<Element> editor = ClientUtils.elements(ClientUtils.getModuleDoc(t.getAttribute("module")), "/module/dispatch[@bean='" + t.getAttribute("class") + "']");
            // Types with no editor are dropped from both the map and the combo box.
            if (editor.isEmpty()) continue;
            // If several dispatch elements match, only the first one's class is used.
            editors.put(t.getAttribute("id"), new String[]{editor.get(0).getAttribute("class"), t.getAttribute("mid")});
            types.addItem(new ComboBoxItem(t.getAttribute("id"), t.getAttribute("title") + " (" + t.getAttribute("module") + ")"));
        }
    }

    public void newItem() {
        // Null when no type is offered, and then nothing opens.
        String type = ClientUtils.getIDFromComboBox(types);
        if (type != null) openEditor(type, "0");
    }

    public void editItem() {
        String id = ClientUtils.getRowID(this, table, "Выберите рассылку");
        // The type comes from the selected row's type column, not from the combo box.
        if (id != null) openEditor(table.getColumnValueString(table.getSelectedRow(), "type"), id);
    }

    /**
     * Opens the editor of dispatch id ("0": a new one) of the type as a shell tab; OK saves it and closes the tab.
     */
    public ContractDispatchBaseEditor openEditor(String type, String id) {
        String[] editorAndMid = editors.get(type);
        if (editorAndMid == null) {
            JOptionPane.showMessageDialog(this, "Нет редактора рассылок этого типа", "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        ContractDispatchBaseEditor editor = (ContractDispatchBaseEditor) ClientUtils.newInstance(editorAndMid[0]);
        // Integer.parseInt throws if the reply's mid attribute is empty or not a whole number.
        editor.init(cid, Integer.parseInt(editorAndMid[1]), type, id);
        // The form sits at the north of the tab so the editor keeps its preferred height.
        JPanel tab = new JPanel(new BorderLayout()), form = new JPanel(new BorderLayout());
        // Id "0" shows the new-dispatch label instead of a number, followed by the contract id.
        tab.setName("Рассылка " + ("0".equals(id) ? "(новая)" : id) + ", договор " + cid);
        tab.add(form, BorderLayout.NORTH);
        form.add(editor);
        BGButtonPanelOkCancel buttons = new BGButtonPanelOkCancel();
        buttons.addActionListener(e -> {
            // A refused save returns early and keeps the tab open with the user's input.
            if (BGButtonPanelOkCancel.OK.equals(e.getActionCommand()) && !editor.updateData()) return;
            ShellFrame.getFrame().getTabbedPane().remove(tab);
            // Reloading after the tab closes makes a saved dispatch appear in the table.
            setData();
        });
        form.add(buttons, BorderLayout.SOUTH);
        ShellFrame.getFrame().getTabbedPane().addTab(tab);
        return editor;
    }
}
