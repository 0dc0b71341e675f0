package seltevo.billing.module.services.dialup;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer matching MultiEditor: a check box for a Boolean, otherwise the value's text (a list value
 * by its title; a list without choices shows nothing).
 */
public class MultiRenderer implements TableCellRenderer {
    private final DefaultTableCellRenderer text = new DefaultTableCellRenderer();
    private final JCheckBox checkBox = new JCheckBox();

    public MultiRenderer() {
        checkBox.setHorizontalAlignment(SwingConstants.LEFT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value instanceof Boolean) {
            checkBox.setSelected((Boolean) value);
            checkBox.setBackground(isSelected ? table.getSelectionBackground() : Color.WHITE);
            return checkBox;
        }
        return text.getTableCellRendererComponent(table, value instanceof Integer ? "" : value, isSelected, hasFocus, row, column);
    }
}
