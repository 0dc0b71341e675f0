/*
 * Builds a read-only, single-selection table of limits from XML. setRowData clears the model and
 * turns each child node that has a type attribute into a LimitData, together with a time-condition
 * string made from its nested item elements. buildRow renders each LimitData as five cells and
 * keeps the object itself in column 0. updateRow replaces a row in place, and moveRow swaps the
 * selected row with its neighbour.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.table.BGTable;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class TableLimit extends BGTable {

  public TableLimit() {
    super();

    // Cells can never be edited in the table; rows change only through the methods of this class.
    tableModel = new DefaultTableModel() {
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
      }
    };
    setModel(tableModel);
    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    tableModel.setColumnCount(5);

    // Width 0 hides column 0, which holds the LimitData object rather than text.
    setColumnProperties(0, "ID", 0, 0, 0);
    setColumnProperties(1, "Тип", 30, 30, 30);
    setColumnProperties(2, "Ограничение", 150, 150, 200);
    setColumnProperties(3, "Период", 150, 150, 150);
    setColumnProperties(4, "Комментарий", -1, -1, -1);
  }


  /**
   * Заполнение таблицы ограничениями из XML
   * @param nodeRows Node
   */
  public void setRowData(Node nodeRows) {
    // The table is cleared before the input is checked, so a null or childless node leaves it
    // empty.
    while (tableModel.getRowCount() > 0) {
      tableModel.removeRow(0);
    }
    if (nodeRows == null || !nodeRows.hasChildNodes()) {
      return;
    }

    LimitData limitData;
    Node item;
    NodeList list = nodeRows.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      item = list.item(i);
      String typeString = XMLUtils.getAttributeValue(item, "type", null);
      // Child nodes without a type attribute are skipped.
      if (typeString != null) {
        limitData = new LimitData();
        limitData.setType(Utils.parseInt(typeString, -1));
        limitData.setParam1(XMLUtils.getAttributeValue(item, "param1", "0"));
        limitData.setParam2(XMLUtils.getAttributeValue(item, "param2", "0"));
        limitData.setDate1(XMLUtils.getAttributeValue(item, "date1", ""));
        limitData.setDate2(XMLUtils.getAttributeValue(item, "date2", ""));
        limitData.setServices(XMLUtils.getAttributeValue(item, "sid", ""));
        limitData.setComment(XMLUtils.getAttributeValue(item, "comment", ""));
          // The cast requires each typed node to be an Element; getElementsByTagName collects
          // every descendant named item, not only direct children.
          Element element=(Element) item;
          NodeList conditionList=element.getElementsByTagName("item");
          Element condition;
          StringBuffer buf=new StringBuffer();
          int[] values;
          
          // Each condition is encoded as hh_dw_dm_mm, with missing attributes written as 0, and
          // conditions are joined by '-'. For example, items with hh=9 and with dw=2 give
          // "9_0_0_0-0_2_0_0". A parse error in an item is swallowed, so the time condition keeps
          // the value set after the last item that parsed.
          for(int j=0; j<conditionList.getLength(); j++){
              condition=(Element) conditionList.item(j);
              values = new int[4];
              try {
                  values[0] = "".equals(condition.getAttribute("hh")) ? 0 : Integer.parseInt(condition.getAttribute("hh")); // час в пределах которого выполняется условие
                  values[1] = "".equals(condition.getAttribute("dw")) ? 0 : Integer.parseInt(condition.getAttribute("dw")); // день недели
                  values[2] = "".equals(condition.getAttribute("dm")) ? 0 : Integer.parseInt(condition.getAttribute("dm")); // день месяца
                  values[3] = "".equals(condition.getAttribute("mm")) ? 0 : Integer.parseInt(condition.getAttribute("mm")); //месяц
                  buf=buf.append(values[0]);
                  buf=buf.append("_");
                  buf=buf.append(values[1]);
                  buf=buf.append("_");
                  buf=buf.append(values[2]);
                  buf=buf.append("_");
                  buf=buf.append(values[3]);
                  if(j<(conditionList.getLength()-1)){
                      buf.append('-');
                  }
                  limitData.setTimeCondition(buf.toString());
              } catch (Exception e) { }
          }
          addRow(limitData);
      }
    }
  }

  /**
   * Column 2 shows param1 then param2. For types 1, 2 and 5, param1 "0" shows allow and any other
   * value deny. For type 4, param1 is divided by 100, so "1550" becomes "15.5". For type 2, param2
   * "0" means вход; for types 3 and 4 it chooses за месяц or за день; other types show the raw
   * value. So type 4 with "1550" and "1" reads "15.5 за день".
   */
  private Vector<Object> buildRow(LimitData limitData) {

    Vector<Object> rowData = new Vector<Object>();
    rowData.addElement(limitData);
    rowData.addElement(String.valueOf(limitData.getType()));
    StringBuffer buf = new StringBuffer();
    if (limitData.getType() == 1 || limitData.getType() == 2 ||
        limitData.getType() == 5) {
                buf.append(limitData.getParam1().equals("0") ? "allow" : "deny");
    } else if (limitData.getType() == 4) {
      float money = Float.parseFloat(limitData.getParam1()) / 100;
      buf.append(Float.toString(money));
    } else {
      buf.append(limitData.getParam1());
    }
    buf.append(" ");
    if (limitData.getType() == 2) {
      buf.append("0".equals(limitData.getParam2()) ? "вход" : "работа");
    }else
        if (limitData.getType() == 3 || limitData.getType() == 4) {
          buf.append("0".equals(limitData.getParam2()) ? "за месяц" : "за день");
        } else {
      buf.append(limitData.getParam2());
    }
    rowData.addElement(buf.toString());
    rowData.addElement(limitData.getDate1() + " - " + limitData.getDate2());
    rowData.addElement(limitData.getComment());

    return rowData;
  }


  /**
   * Добавление новой строки
   * @param limitData LimitData
   */
  public void addRow(LimitData limitData) {
    tableModel.addRow(buildRow(limitData));
  }


  /**
   * Обновление строки
   * @param row int
   * @param limitData LimitData
   */
  public void updateRow(int row, LimitData limitData) {
    // The new row is inserted first, which pushes the old one to row+1 before it is removed, so
    // the row count is unchanged.
    tableModel.insertRow(row, buildRow(limitData));
    tableModel.removeRow(row + 1);
  }


  /**
   * перемещение строки
   * @param direct int
   */
  public void moveRow(int direct) {
    // direct 0 swaps the selected row with the one above and direct 1 with the one below; nothing
    // happens with no selection or at the matching edge.
    Vector adjacentRow;
    int row = getSelectedRow();
    if (row == -1) {
      return;
    }

    if (direct == 0 && row != 0) {
      adjacentRow = tableModel.getDataVector().get(row - 1);
      tableModel.removeRow(row - 1);
      tableModel.insertRow(row, adjacentRow);
      row--;
    }

    if (direct == 1 && row != tableModel.getRowCount() - 1) {
      adjacentRow = tableModel.getDataVector().get(row + 1);
      tableModel.removeRow(row + 1);
      tableModel.insertRow(row, adjacentRow);
      row++;
    }
  }


  /**
   * Выдача таблицы
   * @return DefaultTableModel
   */
  public DefaultTableModel getDefaultModel() {
    // Returns the live model, so a caller's changes appear in the table directly.
    return tableModel;
  }


}
