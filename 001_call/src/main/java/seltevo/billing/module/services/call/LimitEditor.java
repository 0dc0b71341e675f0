/*
 * Edits one LimitData. init loads the service choices and copies the limit into the controls
 * through setData, and updateLimitData writes the controls back into the same object, which
 * getLimitData returns. The type combo drives setOptions, which swaps the choice lists of both
 * parameter combos while keeping what was typed. Parameter values are read from each combo's
 * editor, so typed text and chosen items both count, and the first parameter of type 4 is scaled
 * by 100 in each direction. Time rows pass through four MaskUtils, one per column, between the
 * table's text and the long masks of the time condition.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.common.MaskUtils;
import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanelPeriod;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

/**
 * Editor of one limit. Types 1, 2 and 5 allow (param1 "0") or deny; param2 of type 2 is login ("0") or
 * work, of types 3 and 4 per month ("0") or per day; param1 of type 4 is a sum kept in hundredths.
 * Services are the sids chosen, comma-separated. Each time row holds four lists of values and ranges
 * (hours 0-23, days of week 1-7, days of month 1-31, months 1-12; empty = any), kept as masks.
 */
public class LimitEditor extends JPanel {
    /**
     * One converter per time column in table order, each with its value range: hours, days of
     * week, days of month, months.
     */
    private static final MaskUtils[] MASKS = {new MaskUtils(0, 23), new MaskUtils(1, 7), new MaskUtils(1, 31), new MaskUtils(1, 12)};
    private LimitData limitData;
    private final JComboBox<Object> type = new JComboBox<>(new Object[]{1, 2, 3, 4, 5});
    private final JComboBox<Object> param1 = new JComboBox<>();
    private final JComboBox<Object> param2 = new JComboBox<>();
    private final BGControlPanelPeriod period = new BGControlPanelPeriod();
    private final DefaultListModel<ComboBoxItem> servicesModel = new DefaultListModel<>();
    private final JList<ComboBoxItem> services = new JList<>(servicesModel);
    private final DefaultTableModel times = new DefaultTableModel(new Object[]{"Часы", "Дни недели", "Дни месяца", "Месяцы"}, 0);
    private final JTable timeTable = new JTable(times);
    private final JTextField comment = new JTextField();

    public LimitEditor() {
        super(new GridBagLayout());
        // All three combos are editable, which is why value() reads the editor rather than the
        // selection, and why a type outside 1 to 5 can be typed.
        for (JComboBox<Object> c : List.of(type, param1, param2)) c.setEditable(true);
        type.addActionListener(e -> setOptions());
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Тип:"));
        top.add(type);
        top.add(new JLabel("Ограничение:"));
        top.add(param1);
        top.add(param2);
        JScrollPane servicesPane = new JScrollPane(services);
        servicesPane.setBorder(new BGTitleBorder(" Услуги "));
        BGButton addTime = new BGButton("Добавить");
        BGButton deleteTime = new BGButton("Удалить");
        addTime.addActionListener(e -> times.addRow(new Object[]{"", "", "", ""}));
        deleteTime.addActionListener(e -> {
            // Removes a row only when one is selected, since -1 means no selection.
            if (timeTable.getSelectedRow() > -1) times.removeRow(timeTable.getSelectedRow());
        });
        JPanel timeButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        timeButtons.add(addTime);
        timeButtons.add(deleteTime);
        JPanel timePanel = new JPanel(new BorderLayout());
        timePanel.setBorder(new BGTitleBorder(" Время действия "));
        timePanel.add(new JScrollPane(timeTable));
        timePanel.add(timeButtons, BorderLayout.SOUTH);
        JPanel commentPanel = new JPanel(new BorderLayout());
        commentPanel.setBorder(new BGTitleBorder(" Комментарий "));
        commentPanel.add(comment);
        place(top, 0, 0, 2, 0);
        place(period, 0, 1, 2, 0);
        place(servicesPane, 0, 2, 1, 1);
        place(timePanel, 1, 2, 1, 1);
        place(commentPanel, 0, 3, 2, 0);
    }

    /**
     * A weighty of 1 gives the services and time panels all spare height, while the other rows
     * keep their preferred height.
     */
    private void place(JComponent c, int x, int y, int width, double weighty) {
        add(c, new GridBagConstraints(x, y, width, 1, 1.0, weighty, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    }

    /**
     * A null servicesList leaves no services; only element children count, and each one gives its
     * id and title.
     */
    public void init(LimitData limitData, Element servicesList) {
        this.limitData = limitData;
        servicesModel.clear();
        for (Node n = servicesList == null ? null : servicesList.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) servicesModel.addElement(new ComboBoxItem(((Element) n).getAttribute("id"), ((Element) n).getAttribute("title")));
        }
        // Services are loaded before setData so that the limit's sids can be matched against them.
        setData();
    }

    public LimitData getLimitData() {
        return limitData;
    }

    /**
     * Shows the limit's values again.
     */
    public void setData() {
        // Selecting the type fires its action listener, so setOptions builds that type's parameter
        // choices before the values below are matched against them.
        type.setSelectedItem(limitData.getType());
        boolean sum = limitData.getType() == 4;
        // For type 4 the stored hundredths are shown as units, so 1250 becomes 12.5.
        show(param1, sum ? String.valueOf(Utils.parseFloat(limitData.getParam1(), 0) / 100) : limitData.getParam1());
        show(param2, limitData.getParam2());
        period.setDateString1(limitData.getDate1());
        period.setDateString2(limitData.getDate2());
        // Splits on commas with any spaces around them, so "2, 5" gives 2 and 5; each model item
        // whose id is in the list gets selected.
        List<String> sids = Arrays.asList(limitData.getServices().split("\\s*,\\s*"));
        services.clearSelection();
        for (int i = 0; i < servicesModel.size(); i++) {
            if (sids.contains(String.valueOf(servicesModel.get(i).getObject()))) services.addSelectionInterval(i, i);
        }
        times.setRowCount(0);
        // Each dash-separated condition becomes one row; an empty condition string gives no rows,
        // which is the any-time case.
        for (String condition : limitData.getTimeCondition().split("-")) {
            if (condition.isEmpty()) continue;
            String[] masks = condition.split("_");
            Object[] row = new Object[4];
            // Missing or unparsable parts count as 0, so a condition with fewer than four parts
            // still fills all four columns.
            for (int i = 0; i < 4; i++) row[i] = MASKS[i].longToString(i < masks.length ? Utils.parseLong(masks[i], 0) : 0);
            times.addRow(row);
        }
        comment.setText(limitData.getComment());
    }

    /**
     * Writes the fields into the limit.
     */
    public void updateLimitData() {
        // Commits a cell that is still being edited; otherwise its typed text would not be in the
        // model read below.
        if (timeTable.isEditing()) timeTable.getCellEditor().stopCellEditing();
        int t = Utils.parseInt(value(type), 0);
        limitData.setType(t);
        String p1 = value(param1);
        // Type 4 stores the sum rounded to hundredths, so 12.5 becomes 1250, and unparsable text
        // becomes 0.
        limitData.setParam1(t == 4 ? String.valueOf(Math.round(Utils.parseFloat(p1, 0) * 100)) : p1);
        limitData.setParam2(value(param2));
        // A period end left unset is stored as an empty string rather than null.
        limitData.setDate1(period.getDateString1() == null ? "" : period.getDateString1());
        limitData.setDate2(period.getDateString2() == null ? "" : period.getDateString2());
        StringBuilder sids = new StringBuilder();
        for (ComboBoxItem item : services.getSelectedValuesList()) {
            if (sids.length() > 0) sids.append(',');
            sids.append(item.getObject());
        }
        limitData.setServices(sids.toString());
        // Rows are joined with - and columns with _, the format setData reads, so two rows give
        // a_b_c_d-e_f_g_h and no rows give an empty condition.
        StringBuilder condition = new StringBuilder();
        for (int r = 0; r < times.getRowCount(); r++) {
            if (r > 0) condition.append('-');
            for (int i = 0; i < 4; i++) {
                if (i > 0) condition.append('_');
                condition.append(MASKS[i].stringToLong(String.valueOf(times.getValueAt(r, i))));
            }
        }
        limitData.setTimeCondition(condition.toString());
        limitData.setComment(comment.getText().trim());
    }

    /**
     * The choices of the parameters for the type; values typed in stay.
     */
    private void setOptions() {
        int t = Utils.parseInt(value(type), 0);
        // Types 1, 2 and 5 offer two choices for the first parameter; other types leave it as free
        // text, which the sum of type 4 needs.
        options(param1, t == 1 || t == 2 || t == 5 ? new String[]{"0", "allow", "1", "deny"} : new String[0]);
        // The second parameter has choices only for types 2, 3 and 4.
        options(param2, t == 2 ? new String[]{"0", "вход", "1", "работа"} : t == 3 || t == 4 ? new String[]{"0", "за месяц", "1", "за день"} : new String[0]);
    }

    private static void options(JComboBox<Object> combo, String[] idsAndTitles) {
        // The current value is read before clearing, because removeAllItems drops it, and it is
        // applied again afterwards.
        String value = value(combo);
        combo.removeAllItems();
        // The array holds id and title pairs, so i steps by two.
        for (int i = 0; i < idsAndTitles.length; i += 2) combo.addItem(new ComboBoxItem(idsAndTitles[i], idsAndTitles[i + 1]));
        show(combo, value);
    }

    private static void show(JComboBox<Object> combo, String value) {
        // Falls back to the raw value as typed text when no item matches, so values outside the
        // choices still show.
        if (!ClientUtils.setComboBoxSelection(combo, value)) combo.setSelectedItem(value);
    }

    private static String value(JComboBox<Object> combo) {
        // Reads the editor's item, so text that is typed but not yet committed counts; a
        // ComboBoxItem yields its id.
        Object item = combo.getEditor().getItem();
        return item instanceof ComboBoxItem ? String.valueOf(((ComboBoxItem) item).getObject()) : item == null ? "" : item.toString().trim();
    }
}
