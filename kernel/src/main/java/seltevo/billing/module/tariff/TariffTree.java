/*
 * Shows and edits a module instance's tariff tree, with a tool bar for adding, editing, deleting,
 * reloading, exporting and importing nodes. setData fetches every node in one GetTariffTree reply
 * and groups the nodes by parent id. It hands that map to a fresh root, whose init builds the
 * children recursively, and only then sets the root on the model. Nodes send their own
 * UpdateTariffNode requests through request, and the tree then tells the model about the change so
 * the JTree redraws. Each row is drawn by its node's view and edited in place by its node's
 * editor.
 */
package seltevo.billing.module.tariff;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.common.Request;

/**
 * The tariff tree of a module instance (module tariff on the server, one tree per instance): the
 * module's root node and, under it, nodes of the types its document registers, each shown by its
 * view and edited in place by its editor.
 */
public class TariffTree extends JPanel {
    /**
     * command compares action commands against these same strings, so they serve as both button
     * labels and commands.
     */
    private static final String EXPORT = "Экспорт...", IMPORT = "Импорт...";
    private final int mid;
    private final String title;
    private final ModuleTariffConfig config;
    /**
     * Not calling super keeps the editor's null value from becoming the node's user object, so the
     * node is only redrawn. Nodes store their data themselves in editOk.
     */
    private final DefaultTreeModel model = new DefaultTreeModel(null) {
        public void valueForPathChanged(TreePath path, Object value) {
            nodeChanged((TreeNode) path.getLastPathComponent());
        }
    };
    /**
     * A path of one element is the root alone, so the root is never edited in place, while every
     * deeper node can be.
     */
    private final JTree viewableTree = new JTree(model) {
        public boolean isPathEditable(TreePath path) {
            return path.getPathCount() > 1;
        }
    };

    public TariffTree(String module, int mid, String title) {
        super(new BorderLayout());
        this.mid = mid;
        this.title = title;
        config = new ModuleTariffConfig(module, mid);
        setName(title + ": тарифное дерево");
        // A row height of 0 lets each row take its view's preferred height, since node views
        // differ in size.
        viewableTree.setRowHeight(0);
        viewableTree.setEditable(true);
        // The selection colour is always set as the background, but it only shows while the view
        // is opaque, which is only when the row is selected.
        viewableTree.setCellRenderer((tree, value, selected, expanded, leaf, row, focus) -> {
            Component view = ((DefaultTariffTreeNode) value).getView();
            if (view instanceof JComponent) ((JComponent) view).setOpaque(selected);
            view.setBackground(UIManager.getColor("Tree.selectionBackground"));
            return view;
        });
        viewableTree.setCellEditor(new NodeEditor());
        DialogToolBar toolBar = new DialogToolBar();
        toolBar.setFloatable(false);
        toolBar.setDefaultButtons(this::command);
        toolBar.setToolBar(new String[] {"newItem", "editItem", "deleteItem", "separator", "refresh", "separator", EXPORT, IMPORT});
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(viewableTree), BorderLayout.CENTER);
        // The tree loads from the server as soon as it is constructed.
        setData();
    }

    public JTree getViewableTree() {
        return viewableTree;
    }

    public DefaultTariffTreeNode getRoot() {
        return (DefaultTariffTreeNode) model.getRoot();
    }

    /**
     * Every tree call goes to the tariff module with this instance's id; callers add the action's
     * own attributes.
     */
    Request request(String action) {
        Request request = new Request();
        request.setModule("tariff");
        request.setModuleID(mid);
        request.setAction(action);
        return request;
    }

    /**
     * Loads the instance's nodes from the server under a new module root.
     */
    public void setData() {
        Document doc = request("GetTariffTree").send();
        if (!ClientUtils.checkStatus(this, doc)) return;
        // Nodes are grouped by parent id, and a missing or unparsable parent counts as 0, the
        // root's id. For example, nodes 5 (parent 0) and 7 (parent 5) give {0: [5], 5: [7]}.
        Map<Integer, List<Element>> childs = new HashMap<>();
        for (Element e : ClientUtils.elements(doc, "/data/nodes/node")) {
            childs.computeIfAbsent(Utils.parseInt(e.getAttribute("parent"), 0), k -> new ArrayList<>()).add(e);
        }
        DefaultTariffTreeNode root = config.newRoot();
        // The root gets id 0 and no parent, so its init takes its children from childs[0] and
        // recurses through the map.
        root.init(0, mid, "root", this, config, null, childs);
        ((ModuleRootTariffTreeNode) root).setModuleTitle(title);
        model.setRoot(root);
        // Expanding must follow setRoot, because the rows only exist once the model has its root.
        expandAll();
    }

    /**
     * A new node of the type under the parent, stored on the server, selected and opened in its editor.
     */
    public DefaultTariffTreeNode addNode(DefaultTariffTreeNode parent, String type) {
        // addChild has already inserted the node under the parent, so the model only needs to be
        // told its index for the JTree to show the new row.
        DefaultTariffTreeNode node = parent.addChild(type);
        if (node != null) {
            model.nodesWereInserted(parent, new int[] {parent.getIndex(node)});
            TreePath path = new TreePath(node.getPath());
            viewableTree.setSelectionPath(path);
            viewableTree.startEditingAtPath(path);
        }
        return node;
    }

    public void deleteNode(DefaultTariffTreeNode node) {
        Request request = request("DeleteTariffNode");
        request.setAttribute("id", node.id);
        // The node and everything under it leave the model only after the server confirms the
        // delete.
        if (ClientUtils.checkStatus(this, request.send())) model.removeNodeFromParent(node);
    }

    public Document serializeToXML() {
        Document doc = XMLUtils.newDocument();
        // The root writes its type and data onto the tree element, and its children become nested
        // node elements.
        getRoot().serializeToXML((Element) doc.appendChild(doc.createElement("tree")));
        return doc;
    }

    /**
     * Adds the nodes of a tree's XML under the root, stored on the server.
     */
    public void loadFromXML(Document doc) {
        // The document element's attributes, except type, replace the root's data and are saved.
        // Its node elements are added as new children after the existing ones and do not replace
        // them.
        getRoot().loadFromXML(doc.getDocumentElement());
        // Many nodes may have been added at once, so the whole structure under the root is
        // reported as changed.
        model.nodeStructureChanged(getRoot());
        expandAll();
    }

    private void expandAll() {
        // getRowCount grows as rows expand, so the loop also reaches the rows it reveals and opens
        // the whole tree.
        for (int i = 0; i < viewableTree.getRowCount(); i++) viewableTree.expandRow(i);
    }

    private void command(ActionEvent e) {
        TreePath path = viewableTree.getSelectionPath();
        // With nothing selected, new nodes go under the root. Edit needs a selection, and delete
        // never applies to the root.
        DefaultTariffTreeNode node = path == null ? getRoot() : (DefaultTariffTreeNode) path.getLastPathComponent();
        String command = e.getActionCommand();
        if ("newItem".equals(command)) {
            List<ComboBoxItem> types = new ArrayList<>();
            for (Element t : config.getNodeTypes()) types.add(new ComboBoxItem(t.getAttribute("type"), t.getAttribute("title")));
            // Offers the types the module document registers; the chosen item's object is the type
            // key passed to addNode.
            Object type = JOptionPane.showInputDialog(this, "Тип узла:", "Новый узел", JOptionPane.QUESTION_MESSAGE, null, types.toArray(), null);
            if (type != null) addNode(node, (String) ((ComboBoxItem) type).getObject());
        } else if ("editItem".equals(command) && path != null) {
            viewableTree.startEditingAtPath(path);
        } else if ("deleteItem".equals(command) && node != getRoot()
                && JOptionPane.showConfirmDialog(this, "Удалить узел со всеми вложенными?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            deleteNode(node);
        } else if ("refresh".equals(command)) {
            setData();
        } else if (EXPORT.equals(command) || IMPORT.equals(command)) {
            JFileChooser chooser = new JFileChooser();
            try {
                if (EXPORT.equals(command) && chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    Files.writeString(chooser.getSelectedFile().toPath(), XMLUtils.toXMLString(serializeToXML()));
                } else if (IMPORT.equals(command) && chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    loadFromXML(XMLUtils.parseXML(Files.readString(chooser.getSelectedFile().toPath())));
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Opens a node's editor on a double click or from the tool bar.
     */
    private static class NodeEditor extends AbstractCellEditor implements TreeCellEditor {
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
            // The node builds a new editor component each time editing starts.
            return ((DefaultTariffTreeNode) value).getEditor();
        }

        public Object getCellEditorValue() {
            // The model's valueForPathChanged ignores this value, so returning null is enough.
            return null;
        }

        public boolean isCellEditable(EventObject e) {
            // A mouse event starts editing only on a double click. Any other event, including the
            // null one from startEditingAtPath, always allows it.
            return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() == 2;
        }
    }
}
