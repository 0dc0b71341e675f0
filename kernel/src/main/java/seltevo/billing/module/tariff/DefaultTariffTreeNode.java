package seltevo.billing.module.tariff;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.tariff.directory.Directory;
import seltevo.billing.module.tariff.directory.DirectoryItem;

/**
 * Base of the module nodes of a tariff tree. A node's data is a map of strings, stored on the server
 * as key=value lines (saveData); the tree's XML has a {@code <node type ...data>} element per node.
 */
public abstract class DefaultTariffTreeNode extends DefaultMutableTreeNode implements TariffTreeNode {
    protected TariffTree tree;
    protected ModuleTariffConfig config;
    protected int id;
    protected int mtree;
    protected String type;
    private Map<String, String> data = new HashMap<>();
    private String savedData = "";

    /**
     * Joins the parent, then builds the children: the node elements (id, type, data as text) that
     * childsArray holds under this node's id.
     */
    public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray) {
        this.id = id;
        this.mtree = mtree;
        this.type = type;
        this.tree = tree;
        this.config = config;
        if (parent != null) parent.insert(this, parent.getChildCount());
        for (Element e : childsArray.getOrDefault(id, List.of())) {
            DefaultTariffTreeNode child = config.newNode(e.getAttribute("type"));
            child.data = decode(e.getTextContent());
            child.savedData = encode(child.data);
            child.init(Utils.parseInt(e.getAttribute("id"), 0), mtree, e.getAttribute("type"), tree, config, this, childsArray);
        }
    }

    protected abstract JPanel getEditorPanel();

    public abstract Component getView();

    /**
     * The node's editor in the tree: its panel, filled by loadData, with OK (editOk) and Cancel.
     */
    public Component getEditor() {
        JPanel editor = new JPanel(new BorderLayout());
        editor.add(getEditorPanel(), BorderLayout.CENTER);
        loadData();
        BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
        okCancel.addActionListener(e -> {
            if (BGButtonPanelOkCancel.OK.equals(e.getActionCommand())) editOk();
            else tree.getViewableTree().cancelEditing();
        });
        editor.add(okCancel, BorderLayout.SOUTH);
        return editor;
    }

    protected void loadData() {
    }

    protected void serializeData() {
    }

    /**
     * Stores the data on the server when it changed since it was loaded or last saved.
     */
    protected void saveData() {
        String text = encode(data);
        if (text.equals(savedData)) return;
        Request request = tree.request("UpdateTariffNode");
        request.setAttribute("id", id);
        request.setAttribute("data", text);
        if (ClientUtils.checkStatus(tree, request.send())) savedData = text;
    }

    protected void editOk() {
        serializeData();
        saveData();
        tree.getViewableTree().stopEditing();
    }

    /**
     * A new child of the type, stored on the server; null when that failed.
     */
    public DefaultTariffTreeNode addChild(String type) {
        Request request = tree.request("UpdateTariffNode");
        request.setAttribute("parent", id);
        request.setAttribute("type", type);
        Document doc = request.send();
        if (!ClientUtils.checkStatus(tree, doc)) return null;
        DefaultTariffTreeNode child = config.newNode(type);
        child.init(Utils.parseInt(XMLUtils.selectText(doc, "/data/node/@id", null), 0), mtree, type, tree, config, this, Map.of());
        return child;
    }

    public void serializeToXML(Element element) {
        element.setAttribute("type", type);
        data.forEach((k, v) -> {
            if (v != null) element.setAttribute(k, v);
        });
        serializeChildsToXML(element);
    }

    /**
     * A node element for each child, once: a node that writes its attributes after
     * super.serializeToXML calls this again.
     */
    protected void serializeChildsToXML(Element element) {
        if (XMLUtils.selectElement(element, "node") != null) return;
        for (int i = 0; i < getChildCount(); i++) {
            ((DefaultTariffTreeNode) getChildAt(i)).serializeToXML(XMLUtils.newElement(element, "node"));
        }
    }

    /**
     * The element's attributes but type become the data, which is saved; its node elements become
     * new children.
     */
    public void loadFromXML(Element element) {
        Map<String, String> map = new HashMap<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (!"type".equals(attributes.item(i).getNodeName())) map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        setDataInHash(map);
        saveData();
        loadChildsFromXML(element);
    }

    protected void loadChildsFromXML(Element element) {
        for (Element e : ClientUtils.elements(element, "node")) {
            DefaultTariffTreeNode child = addChild(e.getAttribute("type"));
            if (child != null) child.loadFromXML(e);
        }
    }

    protected Map<String, String> getDataInHash() {
        return data;
    }

    protected void setDataInHash(Map<String, String> data) {
        this.data = data;
    }

    protected ModuleTariffConfig getDirManager() {
        return config;
    }

    protected void buildDirectoryCombo(Directory directory, BGComboBox combo) {
        combo.removeAllItems();
        for (DirectoryItem item : directory.getItems()) combo.addItem(new ComboBoxItem(item.getCode(), item.getTitle()));
    }

    protected void setDirectoryItemSelection(BGComboBox combo, int code) {
        ClientUtils.setComboBoxSelection(combo, String.valueOf(code));
    }

    protected int getIdFromDirectoryCombo(BGComboBox combo) {
        return Utils.parseInt(ClientUtils.getIDFromComboBox(combo), 0);
    }

    private static String encode(Map<String, String> data) {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(data).forEach((k, v) -> {
            if (v != null) text.append(k).append('=').append(v).append('\n');
        });
        return text.toString();
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> data = new HashMap<>();
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) data.put(line.substring(0, eq), line.substring(eq + 1));
        }
        return data;
    }
}
