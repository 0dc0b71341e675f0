package ru.seltevo.bgbilling.client.util;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.common.XMLUtils;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.table.BGTable;

public class ClientUtils {
    private static final Map<String, Document> moduleDocs = new HashMap<>();

    /**
     * The image seltevo/billing/images/NAME.png, or a blank placeholder when there is none.
     */
    public static Icon getIcon(String name) {
        URL url = ClientUtils.class.getResource("/seltevo/billing/images/" + name + ".png");
        return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    /**
     * The module document module.xml beside the class, or null.
     */
    public static Document getModuleDoc(Class<?> c) {
        return loadModuleDoc(c.getPackage().getName().replace('.', '/') + "/module.xml");
    }

    /**
     * The module document of the module named so (package seltevo.billing.module.services.NAME), or null.
     */
    public static Document getModuleDoc(String module) {
        return loadModuleDoc("seltevo/billing/module/services/" + module + "/module.xml");
    }

    private static synchronized Document loadModuleDoc(String path) {
        if (!moduleDocs.containsKey(path)) {
            Document doc = null;
            try (InputStream in = ClientUtils.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } catch (Exception e) {
                throw new IllegalStateException(path, e);
            }
            moduleDocs.put(path, doc);
        }
        return moduleDocs.get(path);
    }

    /**
     * The elements the path selects in the node; none for a null node.
     */
    public static List<Element> elements(Node node, String xpath) {
        List<Element> result = new ArrayList<>();
        NodeList list = node == null ? null : XMLUtils.selectNodes(node, xpath);
        for (int i = 0; list != null && i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }

    public static String getRBName(Object o) {
        return o.getClass().getPackage().getName() + ".setup";
    }

    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }

    public static boolean checkStatus(Document doc) {
        return checkStatus(null, doc);
    }

    /**
     * True for a reply with status "ok"; otherwise shows the reply's message and returns false.
     */
    public static boolean checkStatus(Component parent, Document doc) {
        Element data = doc == null ? null : doc.getDocumentElement();
        if (data != null && "ok".equals(data.getAttribute("status"))) return true;
        String message = data == null ? "Нет ответа" : data.getTextContent().trim();
        JOptionPane.showMessageDialog(parent, message, "Ошибка", JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Column 0 of the selected row, or null after showing the message when no row is selected.
     */
    public static String getRowID(Component parent, JTable table, String message) {
        int row = table.getSelectedRow();
        if (row < 0) {
            JOptionPane.showMessageDialog(parent, message, "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        return String.valueOf(table.getValueAt(row, 0));
    }

    /**
     * The column of the selected row, or "" when no row is selected.
     */
    public static String getRowID(BGTable table, String columnId) {
        int row = table.getSelectedRow();
        return row < 0 ? "" : table.getColumnValueString(row, columnId);
    }

    /**
     * The texts of the element's child elements (one line each), joined by line breaks; "" for null.
     */
    public static String linesToString(Element element) {
        StringBuilder text = new StringBuilder();
        for (Node n = element == null ? null : element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            if (text.length() > 0) text.append('\n');
            text.append(n.getTextContent());
        }
        return text.toString();
    }

    /**
     * ComboBoxItems (object = id, text = title) of the list's item elements, with selectedId selected.
     */
    public static ComboBoxModel buildComboBox(Node list, String selectedId) {
        DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<>();
        for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            ComboBoxItem item = new ComboBoxItem(((Element) n).getAttribute("id"), ((Element) n).getAttribute("title"));
            model.addElement(item);
            if (item.getObject().equals(selectedId)) model.setSelectedItem(item);
        }
        return model;
    }

    public static void buildComboBox(JComboBox combo, Node list, String selectedId) {
        combo.setModel(buildComboBox(list, selectedId));
    }

    /**
     * Selects the ComboBoxItem whose object is the id; false when there is none.
     */
    public static boolean setComboBoxSelection(JComboBox combo, String id) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            if (item instanceof ComboBoxItem && String.valueOf(((ComboBoxItem) item).getObject()).equals(id)) {
                combo.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    public static String getIDFromComboBox(JComboBox combo) {
        Object item = combo.getSelectedItem();
        return item instanceof ComboBoxItem ? String.valueOf(((ComboBoxItem) item).getObject()) : null;
    }
}
