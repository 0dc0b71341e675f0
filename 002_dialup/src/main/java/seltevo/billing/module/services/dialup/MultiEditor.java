/*
 * Picks a delegate editor each time a cell starts editing: a combo box built from the semicolon
 * list in column 4 of the row, the check box for Boolean values, or the text field for String
 * values. Every other TableCellEditor call goes to that delegate, so results depend on the last
 * getTableCellEditorComponent call. With no delegate they return empty text, false, null or a
 * click count of 1.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.ComboBoxItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Редактор который может использовать JCheckBox, когда значение колонки Boolean, либо JTextField, когда значение колонки String
 */
class MultiEditor
	implements TableCellEditor
{
	private DefaultCellEditor checkBoxEditor;
	private DefaultCellEditor textFieldEditor;

	private DefaultCellEditor currentEditor;

	public MultiEditor()
	{
		JCheckBox checkBox = new JCheckBox();
		checkBox.setBackground(Color.WHITE);
		checkBox.setAlignmentX(2f);
		checkBoxEditor = new DefaultCellEditor(checkBox);

		JTextField tf = new JTextField();
		tf.setBorder(new LineBorder(Color.darkGray));
		textFieldEditor = new DefaultCellEditor(tf)
		{
			// value holds the text present when the field gained focus, and flNotAdded keeps the
			// focus listener from being attached more than once across repeated listener
			// registrations.
			private String value = null;
			private boolean flNotAdded = true;

			@Override
			public void addCellEditorListener(CellEditorListener l)
			{
				if (flNotAdded)
				{
					editorComponent.addFocusListener(new FocusAdapter()
					{
						@Override
						public void focusGained(FocusEvent e)
						{
							value = ((JTextField) editorComponent).getText();
						}
					});
					flNotAdded = false;
				}
				super.addCellEditorListener(l);
			}

			@Override
			public boolean stopCellEditing()
			{
				// Unchanged text ends editing with a cancel, so listeners see no edit. Both
				// branches return true, so editing always stops.
				if (((JTextField) editorComponent).getText().equals(value))
				{
					cancelCellEditing();
					return true;
				}
				else
				{
					fireEditingStopped();
					return true;

				}
			}
		};
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		Component result = null;
		// Column 4 holds the options: "a;b;c" gives items 0 a, 1 b and 2 c, and a cell value whose
		// object is "2" selects c.
		String listValue = table.getValueAt(row, 4).toString();
		if (!listValue.isEmpty())
		{
			JComboBox<ComboBoxItem> comboBox = new JComboBox<ComboBoxItem>();
			String[] vals = listValue.split(";");
			int i = 0;
			for (String val : vals)
			{
				comboBox.addItem(new ComboBoxItem(i, val));
				i++;
			}
			comboBox.setSelectedIndex(Integer.valueOf(((ComboBoxItem) value).getObject().toString()));
			// A fresh combo editor is built for each list cell because the items differ per row.
			currentEditor = new DefaultCellEditor(comboBox);
		}

		else if (value instanceof Boolean)
			currentEditor = checkBoxEditor;
		else if (value instanceof String)
			currentEditor = textFieldEditor;
		else
			currentEditor = null;

		if (currentEditor != null)
			result = currentEditor.getTableCellEditorComponent(table, value, isSelected, row, column);

		return result;
	}

	public Object getCellEditorValue()
	{
		if (currentEditor != null)
			return currentEditor.getCellEditorValue();
		else
			return "";
	}

	public Component getComponent()
	{
		return currentEditor != null ? currentEditor.getComponent() : null;
	}

	public boolean stopCellEditing()
	{
		return currentEditor != null ? currentEditor.stopCellEditing() : false;
	}

	public void cancelCellEditing()
	{
		if (currentEditor != null) currentEditor.cancelCellEditing();
	}

	/**
	 * Every cell counts as editable here because no delegate has been chosen yet when the table
	 * asks.
	 */
	public boolean isCellEditable(EventObject anEvent)
	{
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent)
	{
		// Answers with the delegate's isCellEditable, or false when there is no delegate.
		return currentEditor != null ? currentEditor.isCellEditable(anEvent) : false;
	}

	public void addCellEditorListener(CellEditorListener l)
	{
		if (currentEditor != null) currentEditor.addCellEditorListener(l);
	}

	public void removeCellEditorListener(CellEditorListener l)
	{
		if (currentEditor != null) currentEditor.removeCellEditorListener(l);
	}

	public void setClickCountToStart(int n)
	{
		if (currentEditor != null) currentEditor.setClickCountToStart(n);
	}

	public int getClickCountToStart()
	{
		return currentEditor != null ? currentEditor.getClickCountToStart() : 1;
	}
}
