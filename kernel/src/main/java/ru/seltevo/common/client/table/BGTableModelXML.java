package ru.seltevo.common.client.table;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.module.common.table.BGRadio;

/**
 * Read-only rows of a reply table. The columns come from the module document's
 * {@code <table name="key"><column id title width type/>...</table>}, else from the bundle line
 * {@code key=id:title:width[:type];...}. A cell reads the row attribute named as its column id, else
 * {@code f<column index>}; type "radio" makes a BGRadio, "check" a Boolean ("1" or "true").
 */
public class BGTableModelXML extends DefaultTableModel {
    private String[] ids = {}, titles = {}, types = {};
    private int[] widths = {};

    public BGTableModelXML() {
    }

    public BGTableModelXML(Document moduleDoc, ResourceBundle rb, String key) {
        setHeader(moduleDoc, rb, key);
    }

    public void setHeader(Document moduleDoc, ResourceBundle rb, String key) {
        List<String[]> cols = new ArrayList<>();
        Element table = moduleDoc == null ? null : XMLUtils.selectElement(moduleDoc, "/module/table[@name='" + key + "']");
        if (table != null) {
            for (Node n = table.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element c = (Element) n;
                    cols.add(new String[]{c.getAttribute("id"), c.getAttribute("title"), c.getAttribute("width"), c.getAttribute("type")});
                }
            }
        } else {
            for (String c : rb.getString(key).split(";")) {
                String[] f = c.split(":", -1);
                cols.add(new String[]{f[0], f[1], f.length > 2 ? f[2] : "", f.length > 3 ? f[3] : ""});
            }
        }
        int n = cols.size();
        ids = new String[n];
        titles = new String[n];
        types = new String[n];
        widths = new int[n];
        for (int i = 0; i < n; i++) {
            String[] c = cols.get(i);
            ids[i] = c[0].trim();
            titles[i] = c[1];
            widths[i] = Utils.parseInt(c[2], -1);
            types[i] = c[3].trim();
        }
        setColumnIdentifiers(titles);
    }

    public String getTitle(int column) {
        return titles[column];
    }

    public int getWidth(int column) {
        return widths[column];
    }

    public int indexOf(String id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(id)) return i;
        }
        return -1;
    }

    /**
     * Replaces the rows with those of the table in the node (a reply document, a table element or
     * its container) and returns that table element, or null when the node is null.
     */
    public Element setData(Node node) {
        setRowCount(0);
        if (node == null) return null;
        Element table = node instanceof Document ? XMLUtils.getElement(node, "table") : (Element) node;
        if (table == null) return null;
        Element data = XMLUtils.getElement(table, "data");
        Node rows = data != null ? data : table;
        for (Node n = rows.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element row = (Element) n;
            Vector<Object> cells = new Vector<>();
            for (int i = 0; i < ids.length; i++) {
                String value = row.hasAttribute(ids[i]) ? row.getAttribute(ids[i]) : row.getAttribute("f" + i);
                if ("radio".equals(types[i])) {
                    cells.add(new BGRadio("1".equals(value)));
                } else if ("check".equals(types[i])) {
                    cells.add("1".equals(value) || "true".equalsIgnoreCase(value));
                } else {
                    cells.add(value);
                }
            }
            addRow(cells);
        }
        return table;
    }

    public Class<?> getColumnClass(int column) {
        String type = column < types.length ? types[column] : "";
        return "radio".equals(type) ? BGRadio.class : "check".equals(type) ? Boolean.class : Object.class;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
