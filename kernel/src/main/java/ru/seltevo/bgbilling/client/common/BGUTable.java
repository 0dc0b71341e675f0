/*
 * A Swing table on the given model that allows only one row to be selected at a time.
 */
package ru.seltevo.bgbilling.client.common;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

public class BGUTable extends JTable {
    public BGUTable(TableModel model) {
        super(model);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
}
