/*
 * Shows a login's parameters in a single-selection table; setRowsData rebuilds the rows from the
 * child elements of a parameters node. Only the value column can be edited, through MultiRenderer
 * and MultiEditor, and each row also carries its parameter's type, name and listValue in columns 2
 * to 4.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.table.BGTable;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Таблица параметров логина
 *
 */

public class TableLoginParameter extends BGTable
{
	private DefaultTableModel tableModel = null;

	public TableLoginParameter()
	{
		super();
		// Only column 1 (the value) is editable; the title and the three carried columns stay
		// read-only.
		tableModel = new DefaultTableModel()
		{
			@Override
            public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				if(columnIndex == 1)
					return true;
				else
					return false;
			}
		};
		setModel(tableModel);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableModel.setColumnCount(5);
		setColumnProperties(0, "Параметр", 100, -1, -1);
		setColumnProperties(1, "Значение", 600, 600, -1);
		setColumnProperties(2, "type", 0, 0, 0);
		setColumnProperties(3, "name", 0, 0, 0);
		setColumnProperties(4, "listValue", 0, 0, 0);

		TableColumn column = getColumnModel().getColumn(1);
		column.setCellRenderer(new MultiRenderer());
		column.setCellEditor(new MultiEditor());

	}

	public void setRowsData(Node parameters)
	{
		// Removes every existing row first, so each call replaces the table contents.
		while(tableModel.getRowCount() > 0)
		{
			tableModel.removeRow(0);
		}

		if(parameters.hasChildNodes())
		{
			NodeList list = parameters.getChildNodes();
			for(int i = 0; i < list.getLength(); i++)
			{
				// The cast requires every child node to be an element, and the type attribute must
				// parse as an integer or parseInt throws NumberFormatException.
				Element node = (Element) list.item(i);

				int type = Integer.parseInt(node.getAttribute("type"));
				String name = node.getAttribute("name");
				String title = node.getAttribute("title");
				String value = node.getAttribute("value");
				String listValue = node.getAttribute("listValue");

				Vector<Object> rowData = new Vector<Object>();

				rowData.addElement(title);
				switch(type)
				{
					// Type 2 is a boolean: "true" in any letter case gives true, and any other
					// value gives false.
					case 2:
						Boolean val = false;
						if(value.toUpperCase().equals("TRUE"))
							val = true;
						rowData.addElement(val);
						break;
					// Type 5 uses the numeric value as an index into the ;-separated listValue;
					// for example, listValue "a;b;c" with value "1" gives ComboBoxItem(1, "b"). An
					// empty listValue leaves Integer 0 in the cell.
					case 5:
						if(!listValue.isEmpty())
						{
							String[] vals = listValue.split(";");
							int index = Integer.valueOf(value);
							rowData.addElement(new ComboBoxItem(index, vals[index]));
						}
						else
							rowData.addElement(0);
						break;
					default:
						rowData.addElement(value);
						break;
				}
				// The order of these values must match the five columns set up in the constructor.
				rowData.addElement(type);
				rowData.addElement(name);
				rowData.addElement(listValue);

				tableModel.addRow(rowData);
			}
		}
	}
}
