/*
 * Edits the RADIUS settings of one object through up to three nested panels: attribute name/value
 * rows (optionally with a realm), an inheritance mode with a realm group, and attribute sets bound
 * to realms. The panel fields start null and every outer method skips a null one, so a subclass
 * can use any subset. setData fills the combo lists once, fetches "RadiusInfo" and hands each
 * response section to its panel through setDocument. updateData gathers every panel's state into
 * one "UpdateRadiusInfo" request, with strings hex-encoded. serializeParams and setParams move the
 * same state through an "attributes" XML element.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.contract.pattern.PatternModuleTabPanel;
import seltevo.billing.module.services.ServicePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public abstract class SPP_RadiusAttribytes extends ServicePanel
        implements PatternModuleTabPanel.PatternModuleTabPanelItemParams {

    /**
     * Runs the superclass init first, then passes the frame, the inherited module and mid to each
     * non-null subpanel, so their own server requests use the same module ID.
     */
    @Override
    public void init(JFrame parentFrame, int cid, int mid, int objectid) {
        super.init(parentFrame, cid, mid, objectid);

        if (attributesPanel != null) {
            attributesPanel.init(parentFrame, module, mid);
        }

        if (inheritPanel != null) {
            inheritPanel.init(parentFrame, module, mid);
        }

        if (attributeSetPanel != null) {
            attributeSetPanel.init(parentFrame, module, mid);
        }
    }

    /**
     * Same forwarding as the four-argument init: superclass first, then each non-null subpanel
     * gets this frame, module and mid.
     */
    @Override
    public void init(JFrame frame, String module, int mid) {
        super.init(frame, module, mid);

        if (attributesPanel != null) {
            attributesPanel.init(frame, module, mid);
        }

        if (inheritPanel != null) {
            inheritPanel.init(frame, module, mid);
        }

        if (attributeSetPanel != null) {
            attributeSetPanel.init(frame, module, mid);
        }
    }

    /**
     * Holds rows of attribute name, value and, when withRealm is set, realm. That flag fixes the
     * column count (3 or 2), the header key, the edit row layout and whether column 2 is read or
     * written anywhere.
     */
    public static class AttributesPanel extends BGPanel {
        /**
         * Snapshot of one table row; realm stays null when the panel has no realm column.
         */
        private class RadiusAttribute {
            public String attrName;
            public String attrValue;
            public String realm;
        }

        private BGTable table = new BGTable();
        /**
         * Editable, so the user can type an attribute name that is not in the list loaded by init.
         */
        private JComboBox jComboBox1 = new JComboBox();
        private JTextField jTextField1 = new JTextField();
        private BGComboBox realmCB = new BGComboBox();

        /**
         * Final because the header, the layout and every read of column 2 depend on it and must
         * agree for the panel's lifetime.
         */
        private final boolean withRealm;

        /**
         * A failure in jbInit is printed and swallowed, so the panel is still built; the header
         * key then follows withRealm.
         */
        public AttributesPanel(boolean withRealm) {
            this.withRealm = withRealm;
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (withRealm) {
                table.setHeader(rb_name, moduleDoc, "radius_attr");
            } else {
                table.setHeader(rb_name, moduleDoc, "radius_attr2");
            }
        }

        /**
         * The table sits in a scroll pane that takes all spare space (weights 1,1). Below it is
         * one edit row: combo, text field (the only column with x-weight, so it stretches), realm
         * combo when withRealm, then the add and delete buttons, whose grid x shifts left by one
         * without the realm column.
         */
        private void jbInit() throws Exception {
            this.setLayout(new GridBagLayout());
            jTextField1.setMinimumSize(new Dimension(114, 24));
            jTextField1.setPreferredSize(new Dimension(114, 24));
            jTextField1.setCaretPosition(0);
            jTextField1.setText("");
            jTextField1.setColumns(10);
            BGButton bGButton1 = new BGButton();
            BGButton bGButton2 = new BGButton();
            bGButton1.setIcon(ClientUtils.getIcon("item_add"));
            bGButton1.setMargin(new Insets(0, 0, 0, 0));
            bGButton1.setText("");
            bGButton1.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    bGButton1_actionPerformed(e);
                }
            });
            bGButton2.setIcon(ClientUtils.getIcon("item_delete"));
            bGButton2.setMargin(new Insets(0, 0, 0, 0));
            bGButton2.setText("");
            bGButton2.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    bGButton2_actionPerformed(e);
                }
            });
            // A double click copies the clicked row into the editors, see table_mouseClicked.
            table.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    table_mouseClicked(e);
                }
            });
            jComboBox1.setEditable(true);
            JPanel jPanel4 = new JPanel(new GridBagLayout());
            jPanel4.add(jComboBox1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
            jPanel4.add(jTextField1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
            if (withRealm)
            {
                jPanel4.add(realmCB, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                jPanel4.add(bGButton1, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                jPanel4.add(bGButton2, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            } else {
                jPanel4.add(bGButton1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                jPanel4.add(bGButton2, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            }

            this.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            this.add(jPanel4, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        }

        /**
         * Acts only on a double click of the first button. It fills the editors from the selected
         * row; it does not change the row, so pressing add afterwards appends a new row rather
         * than replacing the old one.
         */
        final void table_mouseClicked(MouseEvent e) {

            int modifiers = e.getModifiers();
            if ((modifiers & MouseEvent.BUTTON1_MASK) == 0) {
                return;
            }
            int clickCount = e.getClickCount();
            if (clickCount != 2) {
                return;
            }
            int selRow = table.getSelectedRow();
            RadiusAttribute ra = getRadiusAttributeFromRow(selRow);
            jComboBox1.setSelectedItem(ra.attrName);
            jTextField1.setText(ra.attrValue);
            ClientUtils.setComboBoxSelection(realmCB, ra.realm);

        }

        /**
         * The cells must hold Strings, since they are cast directly. A null realm cell becomes
         * "default", e.g. row ("x", "1", null) gives realm "default", while name and value are
         * passed on as they are.
         */
        private RadiusAttribute getRadiusAttributeFromRow(int row) {
            TableModel model = table.getModel();
            RadiusAttribute ra = new RadiusAttribute();
            String name = (String) model.getValueAt(row, 0);
            String value = (String) model.getValueAt(row, 1);
            ra.attrName = name;
            ra.attrValue = value;
            if (withRealm) {
                String realm = (String) model.getValueAt(row, 2);
                if (realm == null) {
                    realm = "default";
                }
                ra.realm = realm;
            }
            return ra;
        }

        /**
         * A row is added only when both the attribute and the trimmed value are non-blank.
         * Duplicates are not checked, so the same attribute can appear twice. With no realm
         * selected the realm cell is "".
         */
        final void bGButton1_actionPerformed(ActionEvent e) {
            Object item = jComboBox1.getSelectedItem();
            String value = jTextField1.getText().trim();
            String realm;
            if (withRealm) {
                // Realm combo entries are ComboBoxItem; the stored realm is the string form of the
                // item's object, not its display text.
                ComboBoxItem it = (ComboBoxItem) realmCB.getSelectedItem();
                if (it != null) {
                    realm = it.getObject().toString();
                } else {
                    realm = "";
                }
            } else {
                realm = "";
            }
            // The name is checked trimmed but stored untrimmed, while the value is stored trimmed;
            // e.g. name " A" and value " 5 " give the row (" A", "5").
            if (item != null && !"".equals(value) && !"".equals(item.toString().trim())) {
                String attribute = item.toString();
                Vector<String> row = new Vector<String>();
                row.add(0, attribute);
                row.add(1, value);
                if (withRealm) {
                    row.add(2, realm);
                }
                table.getBGTableModel().addRow(row);
            }

        }

        /**
         * A selected row index of -1 means nothing is selected, so an information dialog owned by
         * parentFrame is shown instead of removing a row.
         */
        final void bGButton2_actionPerformed(ActionEvent e) {
            int row = table.getSelectedRow();
            if (row > -1) {
                table.getBGTableModel().removeRow(row);
            } else {
                JOptionPane.showMessageDialog(parentFrame, "Выберите строку для удаления", "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            }
        }

        /**
         * Always queries module "call" with this panel's mid. Selection is reset to -1 after the
         * types load, so the editor starts blank instead of showing the first type. The realm list
         * is fetched only when the realm column exists.
         */
        public void init() {
            Request req = new Request();
            req.setModule("call");
            req.setAction("RadiusAttributeTypeList");
            req.setModuleID(mid);
            Document doc = getDocument(req);
            ClientUtils.buildComboBox(jComboBox1, XMLUtils.getNode(doc, "types"), null);
            jComboBox1.setSelectedIndex(-1);

            if (withRealm) {
                req = new Request();
                req.setModule("call");
                req.setModuleID(mid);
                req.setAction("RealmList");
                doc = getDocument(req);
                ClientUtils.buildComboBox(realmCB, XMLUtils.getNode(doc, "realms"), null);
            }

        }

        /**
         * A null node, e.g. a section missing from the response or parameters, clears the table so
         * rows from a previous object do not remain.
         */
        public void updateData(Node tableNode) {
            if (tableNode == null) {
                table.removeRows();
                return;
            }
            table.updateData(tableNode);
        }

        /**
         * Builds parallel lists in which the i-th entry of each belongs to row i: every cell is
         * hex-encoded, then followed by ", ". trim removes only the final space, so two rows named
         * "A" and "B" give "0041, 0042,". An empty table sends "". Name and value cells must be
         * non-null for toHexString.
         */
        public void setRequest(Request req) {
            StringBuilder attribute = new StringBuilder();
            StringBuilder value = new StringBuilder();
            StringBuilder realm = new StringBuilder();
            int n = table.getBGTableModel().getRowCount();
            for (int i = 0; i < n; i++) {
                RadiusAttribute ra = getRadiusAttributeFromRow(i);
                attribute.append(toHexString(ra.attrName));
                attribute.append(", ");
                value.append(toHexString(ra.attrValue));
                value.append(", ");
                if (withRealm) {
                    realm.append(toHexString(ra.realm));
                    realm.append(", ");
                }
            }
            req.setAttribute("atribut", attribute.toString().trim());
            req.setAttribute("value", value.toString().trim());
            if (withRealm) {
                req.setAttribute("realm", realm.toString().trim());
            }
        }

        /**
         * Writes table/data with one attr element per row, in plain text rather than hex. A null
         * realm cell is written as "default" by getRadiusAttributeFromRow. setParams reads this
         * back from attributes/table.
         */
        public void serializeParams(Element element) {
            Element tableEl = XMLUtils.newElement(element, "table");
            Element data = XMLUtils.newElement(tableEl, "data");
            int n = table.getBGTableModel().getRowCount();
            for (int i = 0; i < n; i++) {
                RadiusAttribute ra = getRadiusAttributeFromRow(i);
                Element row = XMLUtils.newElement(data, "attr");
                row.setAttribute("attribute", ra.attrName);
                row.setAttribute("value", ra.attrValue);
                if (withRealm) {
                    row.setAttribute("realm", ra.realm);
                }
            }
        }
    }

    /**
     * Radio buttons choose rp_mode "0" (global plus local, selected at start) or "1" (local only);
     * the combo picks a realm group.
     */
    public static class InheritPanel extends BGPanel {
        private JRadioButton globalAndLocal_RB = new JRadioButton();
        private JRadioButton local_RB = new JRadioButton();
        private BGComboBox realmGroup_CB = new BGComboBox();

        public InheritPanel() {
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void jbInit() throws Exception {
            this.setLayout(new GridBagLayout());
            // The ButtonGroup below makes the two choices exclusive, and this initial selection
            // means rp_mode "0" is sent unless the user or loaded data changes it.
            globalAndLocal_RB.setSelected(true);
            globalAndLocal_RB.setText("глобальные+локальные");
            local_RB.setText("только локальные");
            realmGroup_CB.setMinimumSize(new Dimension(4, 24));
            realmGroup_CB.setPreferredSize(new Dimension(63, 24));
            this.setBorder(new BGTitleBorder(" Правила наследования "));
            this.add(globalAndLocal_RB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            ButtonGroup buttonGroup1 = new ButtonGroup();
            buttonGroup1.add(local_RB);
            buttonGroup1.add(globalAndLocal_RB);
            this.add(new JLabel("Присваивать атрибуты:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            this.add(realmGroup_CB, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 50, 5, 5), 0, 0));
            this.add(local_RB, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
            this.add(new JLabel("Группа REALMов:"), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 50, 0, 0), 0, 0));

        }

        /**
         * realm_group is left out when no group is selected, while rp_mode is always sent.
         */
        public void setRequest(Request req) {
            ComboBoxItem item = (ComboBoxItem) realmGroup_CB.getSelectedItem();
            if (item != null) {
                req.setAttribute("realm_group", item.getObject().toString());
            }
            req.setAttribute("rp_mode", (globalAndLocal_RB.isSelected()) ? "0" : "1");
        }

        /**
         * Writes the same two values as attributes of a realmOptions child, the shape that
         * updateData reads back in setDocument and setParams.
         */
        public void serializeParams(Element element) {
            Element data = XMLUtils.newElement(element, "realmOptions");
            ComboBoxItem item = (ComboBoxItem) realmGroup_CB.getSelectedItem();
            if (item != null) {
                data.setAttribute("realm_group", item.getObject().toString());
            }
            data.setAttribute("rp_mode", (globalAndLocal_RB.isSelected()) ? "0" : "1");
        }

        /**
         * Fills the realm group combo from module "call" with this panel's mid.
         */
        public void init() {
            Request req = new Request();
            req.setModule("call");
            req.setModuleID(mid);
            req.setAction("RealmGroupList");
            Document doc = getDocument(req);
            ClientUtils.buildComboBox(realmGroup_CB, XMLUtils.getNode(doc, "realmgrs"), null);
        }

        /**
         * The element must be non-null. Any rp_mode other than "1", including a missing attribute,
         * which DOM returns as "", selects global plus local.
         */
        public void updateData(Element realmOptions) {
            String rpMode = realmOptions.getAttribute("rp_mode");
            String realmGroup = realmOptions.getAttribute("realm_group");

            if ("1".equals(rpMode)) {
                local_RB.setSelected(true);
            } else {
                globalAndLocal_RB.setSelected(true);
            }

            ClientUtils.setComboBoxSelection(realmGroup_CB, realmGroup);
        }
    }

    /**
     * Holds rows of set ID, set title and realm; the title is kept only for display and
     * serialization.
     */
    public static class AttributeSetPanel extends BGPanel {
        private BGTable setTable = new BGTable();
        private BGComboBox set_CB = new BGComboBox();
        private BGComboBox setRealm_CB = new BGComboBox();

        public AttributeSetPanel() {
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The header is set after jbInit, which has already placed the table in its scroll
            // pane.
            setTable.setHeader(rb_name, moduleDoc, "radius_attr_set");
        }

        /**
         * The set and realm combos share the edit row's width equally (x-weight 0.5 each); the
         * buttons keep their own size.
         */
        private void jbInit() throws Exception {
            this.setLayout(new GridBagLayout());
            BGButton setbGButton1 = new BGButton();
            BGButton setbGButton2 = new BGButton();
            setbGButton1.setIcon(ClientUtils.getIcon("item_add"));
            setbGButton1.setMargin(new Insets(0, 0, 0, 0));
            setbGButton1.setText("");
            setbGButton1.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setbGButton1_actionPerformed(e);
                }
            });
            setbGButton2.setIcon(ClientUtils.getIcon("item_delete"));
            setbGButton2.setMargin(new Insets(0, 0, 0, 0));
            setbGButton2.setText("");
            setbGButton2.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setbGButton2_actionPerformed(e);
                }
            });
            JPanel editPanel = new JPanel(new GridBagLayout());
            this.add(new JScrollPane(setTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            this.add(editPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

            editPanel.add(set_CB, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
            editPanel.add(setRealm_CB, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
            editPanel.add(setbGButton1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            editPanel.add(setbGButton2, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        }

        /**
         * Adds nothing unless both a realm and a set are selected. The row stores the set item's
         * object as its ID, its display text as the title, and the realm; duplicates are not
         * checked.
         */
        final void setbGButton1_actionPerformed(ActionEvent e) {
            ComboBoxItem it = (ComboBoxItem) setRealm_CB.getSelectedItem();
            if (it == null) {
                return;
            }
            String realm = it.getObject().toString();
            it = (ComboBoxItem) set_CB.getSelectedItem();
            if (it == null) {
                return;
            }
            String setId = it.getObject().toString();
            String setTitle = it.toString();
            if (setId != null && realm != null) {
                Vector<String> row = new Vector<String>();
                row.add(0, setId);
                row.add(1, setTitle);
                row.add(2, realm);
                setTable.getBGTableModel().addRow(row);
            }
        }

        /**
         * Same delete rule as the attributes table: an information dialog appears when no row is
         * selected.
         */
        final void setbGButton2_actionPerformed(ActionEvent e) {
            int row = setTable.getSelectedRow();
            if (row > -1) {
                setTable.getBGTableModel().removeRow(row);
            } else {
                JOptionPane.showMessageDialog(parentFrame, "Выберите строку для удаления", "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            }
        }

        /**
         * Loads the realm list first, then the set list, both from module "call" with this panel's
         * mid.
         */
        public void init() {
            Request req = new Request();
            req.setModule("call");
            req.setModuleID(mid);
            req.setAction("RealmList");
            Document doc = getDocument(req);
            ClientUtils.buildComboBox(setRealm_CB, XMLUtils.getNode(doc, "realms"), null);

            req = new Request();
            req.setModule("call");
            req.setModuleID(mid);
            req.setAction("AttrSetList");
            doc = getDocument(req);
            ClientUtils.buildComboBox(set_CB, XMLUtils.getNode(doc, "sets"), null);
        }

        /**
         * Set IDs are joined as they are, while realms are hex-encoded, both followed by ", " and
         * then trimmed. E.g. IDs "3" and "7" with realm "a" on each give "3, 7," and "0061,
         * 0061,".
         */
        public void setRequest(Request req) {
            StringBuilder setId = new StringBuilder();
            StringBuilder setRealm = new StringBuilder();
            int n = setTable.getBGTableModel().getRowCount();
            for (int i = 0; i < n; i++) {
                setId.append((String) setTable.getValueAt(i, 0));
                setId.append(", ");
                setRealm.append(toHexString((String) setTable.getValueAt(i, 2)));
                setRealm.append(", ");
            }
            req.setAttribute("setIds", setId.toString().trim());
            req.setAttribute("setRealms", setRealm.toString().trim());

        }

        /**
         * Writes set_table/data with one set element per row holding ID, title and realm;
         * setParams reads it back from attributes/set_table.
         */
        public void serializeParams(Element element) {
            Element tableEl = XMLUtils.newElement(element, "set_table");
            Element data = XMLUtils.newElement(tableEl, "data");
            int n = setTable.getBGTableModel().getRowCount();
            for (int i = 0; i < n; i++) {
                Element row = XMLUtils.newElement(data, "set");
                row.setAttribute("setId", (String) setTable.getValueAt(i, 0));
                row.setAttribute("setTitle", (String) setTable.getValueAt(i, 1));
                row.setAttribute("realm", (String) setTable.getValueAt(i, 2));
            }
        }

        /**
         * A null node clears the set table, as in AttributesPanel.updateData.
         */
        public void updateData(Node table) {
            if (table == null) {
                setTable.removeRows();
                return;
            }
            setTable.updateData(table);
        }
    }

    /**
     * Null until a subclass assigns them; each outer method checks every field for null before
     * use.
     */
    protected AttributesPanel attributesPanel = null;
    protected InheritPanel inheritPanel = null;
    protected AttributeSetPanel attributeSetPanel = null;

    /**
     * Calls the subclass's jbInit; any exception is printed and not rethrown, so construction
     * always completes.
     */
    public SPP_RadiusAttribytes() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses build their layout here and may assign any of the three panel fields.
     */
    protected abstract void jbInit() throws Exception;

    /**
     * Returns true without contacting the server when module is null or mid is 0. Otherwise one
     * request carries lid and each non-null panel's attributes; the panels use distinct attribute
     * names, so their order does not matter. A non-blank access_error on the root returns true
     * without the status check; otherwise checkStatus decides.
     */
    public boolean updateData() {

        if (module == null || mid == 0) {
            return true;
        }
        Request request = new Request();
        request.setModule(module);
        request.setModuleID(mid);
        request.setAction("UpdateRadiusInfo");
        request.setAttribute("lid", String.valueOf(id));
        if (attributesPanel != null) {
            attributesPanel.setRequest(request);
        }
        if (attributeSetPanel != null) {
            attributeSetPanel.setRequest(request);
        }
        if (inheritPanel != null) {
            inheritPanel.setRequest(request);
        }
        Document doc = getDocument(request);
        if (Utils.notBlankString(doc.getDocumentElement().getAttribute("access_error"))) {
            return true;
        }
        return ClientUtils.checkStatus(this, doc);
    }

    /**
     * Writes each UTF-16 char as exactly four uppercase hex digits, high nibble first: "ab" gives
     * "00610062", "" gives "". A character outside the basic plane becomes two groups, one per
     * surrogate. The value must be non-null.
     */
    private static final String toHexString(String value) {
        final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            int ch = value.charAt(i);
            buf.append(HEX[(ch & 0xF000) >> 12]);
            buf.append(HEX[(ch & 0xF00) >> 8]);
            buf.append(HEX[(ch & 0xF0) >> 4]);
            buf.append(HEX[ch & 0xF]);
        }
        return buf.toString();
    }

    /**
     * Set by setData after the first load, so combo lists are fetched only once per instance;
     * initParams calls init without touching it.
     */
    private boolean init = false;

    /**
     * Has each non-null panel fetch its combo lists; the panels must already have mid from one of
     * the init methods.
     */
    protected void init() {
        if (attributesPanel != null) {
            attributesPanel.init();
        }
        if (inheritPanel != null) {
            inheritPanel.init();
        }
        if (attributeSetPanel != null) {
            attributeSetPanel.init();
        }

    }

    /**
     * Loads the lists on first use, then fetches "RadiusInfo" for this object's lid and hands the
     * response to setDocument.
     */
    public void setData() {
        if (!init) {
            init();
            init = true;
        }
        Request request = new Request();
        request.setModule(module);
        request.setAction("RadiusInfo");
        request.setModuleID(mid);
        request.setAttribute("lid", String.valueOf(id));
        setDocument(getDocument(request));

    }

    /**
     * Distributes nothing unless checkStatus accepts the document. Each panel gets its own
     * section, and a missing table or set_table node clears that table.
     */
    public void setDocument(Document doc) {
        if (ClientUtils.checkStatus(parentFrame, doc)) {
            if (inheritPanel != null) {
                inheritPanel.updateData(XMLUtils.getElement(doc, "realmOptions"));
            }
            if (attributesPanel != null) {
                attributesPanel.updateData(XMLUtils.getNode(doc, "table"));
            }
            if (attributeSetPanel != null) {
                attributeSetPanel.updateData(XMLUtils.getNode(doc, "set_table"));
            }
        }
    }

    /**
     * Rebinds each panel to the new mid while keeping its own frame and module, then calls init;
     * init must come after, because the combo lists are fetched with the panel's mid.
     */
    public void initParams(int mid) {
        if (inheritPanel != null) {
            inheritPanel.init(inheritPanel.getParentFrame(), inheritPanel.getModule(), mid);
        }
        if (attributesPanel != null) {
            attributesPanel.init(attributesPanel.getParentFrame(), attributesPanel.getModule(), mid);
        }
        if (attributeSetPanel != null) {
            attributeSetPanel.init(attributeSetPanel.getParentFrame(), attributeSetPanel.getModule(), mid);
        }
        init();
    }

    /**
     * Puts everything under one "attributes" child, in the order inherit options, attribute table,
     * set table.
     */
    public void serializeParams(Element element) {
        Element attributes = XMLUtils.newElement(element, "attributes");
        if (inheritPanel != null) {
            inheritPanel.serializeParams(attributes);
        }
        if (attributesPanel != null) {
            attributesPanel.serializeParams(attributes);
        }
        if (attributeSetPanel != null) {
            attributeSetPanel.serializeParams(attributes);
        }
    }

    /**
     * Paths are relative to element. When a table path is missing, the panel gets null and clears
     * its table.
     */
    public void setParams(Element element) {
        if (inheritPanel != null) {
            // Поддержка старого формата параметров
            Element realmOptions = XMLUtils.selectElement(element, "attributes/realmOptions");
            // When no attributes/realmOptions exists, the element itself is passed, so rp_mode and
            // realm_group are read from its own attributes.
            inheritPanel.updateData(realmOptions != null ? realmOptions : element);
        }
        if (attributesPanel != null) {
            attributesPanel.updateData(XMLUtils.selectElement(element, "attributes/table"));
        }
        if (attributeSetPanel != null) {
            attributeSetPanel.updateData(XMLUtils.selectElement(element, "attributes/set_table"));
        }
    }
}
