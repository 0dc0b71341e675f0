/*
 * Table over a BGTableModelXML model that allows one selected row and draws BGRadio cells as
 * centred radio buttons. setHeader has the model build its columns from a resource bundle and an
 * optional module document, then copies titles and widths into the column model; updateData fills
 * rows from a reply node. The row helpers treat the model as a DefaultTableModel, and the radio
 * helpers change BGRadio cells in place, so they repaint themselves.
 */
package seltevo.billing.module.common.table;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.common.client.table.BGTableModelXML;

/**
 * Single-selection table whose header comes from a bundle or a module document (see
 * BGTableModelXML) and whose rows come from reply tables.
 */
public class BGTable extends JTable {
    /**
     * xmlModel casts getModel back to BGTableModelXML, so giving the table a model of another type
     * makes the header, data and column-id helpers throw ClassCastException.
     */
    protected DefaultTableModel tableModel = new BGTableModelXML();

    public BGTable() {
        setModel(tableModel);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // One radio button renders every BGRadio cell; each call resets its state and background
        // before returning it.
        JRadioButton radio = new JRadioButton();
        radio.setHorizontalAlignment(SwingConstants.CENTER);
        setDefaultRenderer(BGRadio.class, (table, value, selected, focus, row, column) -> {
            // Any value that is not a BGRadio, null included, is drawn unselected.
            radio.setSelected(value instanceof BGRadio && ((BGRadio) value).isSelected());
            radio.setBackground(selected ? getSelectionBackground() : getBackground());
            return radio;
        });
    }

    private BGTableModelXML xmlModel() {
        return (BGTableModelXML) getModel();
    }

    public DefaultTableModel getBGTableModel() {
        return (DefaultTableModel) getModel();
    }

    public void setHeader(String rbName, String key) {
        setHeader(rbName, null, key);
    }

    public void setHeader(String rbName, Document moduleDoc, String key) {
        BGTableModelXML model = xmlModel();
        model.setHeader(moduleDoc, ResourceBundle.getBundle(rbName), key);
        for (int i = 0; i < model.getColumnCount(); i++) {
            int width = model.getWidth(i);
            // A width of 0 also pins min and max to 0 and so hides the column; any other width
            // leaves min and max untouched by passing -1.
            setColumnProperties(i, model.getTitle(i), width, width == 0 ? 0 : -1, width == 0 ? 0 : -1);
        }
    }

    /**
     * Widths below 0 are left as they are; 0, 0, 0 hides the column.
     */
    public void setColumnProperties(int column, String title, int width, int minWidth, int maxWidth) {
        TableColumn c = getColumnModel().getColumn(column);
        c.setHeaderValue(title);
        // For example, (80, -1, -1) only sets the preferred width to 80, while (0, 0, 0) collapses
        // the column.
        if (minWidth >= 0) c.setMinWidth(minWidth);
        if (maxWidth >= 0) c.setMaxWidth(maxWidth);
        if (width >= 0) c.setPreferredWidth(width);
    }

    public Element updateData(Node node) {
        return xmlModel().setData(node);
    }

    public String getColumnValueString(int row, String columnId) {
        // Reads the model directly, at the model index of the column id, not through the view's
        // column order.
        Object value = getModel().getValueAt(row, xmlModel().indexOf(columnId));
        return value == null ? null : value.toString();
    }

    public void removeRows() {
        // A count of 0 drops every row but keeps the columns.
        getBGTableModel().setRowCount(0);
    }

    public void addRow(Vector<?> row) {
        getBGTableModel().addRow(row);
    }

    public void insertRow(int index, Vector<?> row) {
        getBGTableModel().insertRow(index, row);
    }

    public void removeRow(int index) {
        getBGTableModel().removeRow(index);
    }

    /**
     * Selects the radio of the row whose column 0 holds the id and clears the others.
     */
    public void setRadioValue(int radioColumn, int id) {
        for (int i = 0; i < getRowCount(); i++) {
            Object radio = getValueAt(i, radioColumn);
            if (radio instanceof BGRadio) {
                ((BGRadio) radio).setSelected(String.valueOf(id).equals(String.valueOf(getValueAt(i, 0))));
            }
        }
        // Needed because the BGRadio objects change in place and the model fires no update.
        repaint();
    }

    /**
     * The id of the row whose radio is selected, or null.
     */
    public Object getRadioValue(int idColumn, int radioColumn) {
        // Returns the id of the first selected row, so if several are selected only the topmost
        // counts.
        for (int i = 0; i < getRowCount(); i++) {
            Object radio = getValueAt(i, radioColumn);
            if (radio instanceof BGRadio && ((BGRadio) radio).isSelected()) return getValueAt(i, idColumn);
        }
        return null;
    }
}
