/*
 * Row of two left-aligned text fields split by a dash, holding the start and end of a period as
 * text. The getters trim the text and turn an empty field into null, and the setters write raw
 * text, or a calendar formatted by TimeUtils, into the fields.
 */
package seltevo.billing.module.common;

import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import seltevo.billing.common.TimeUtils;

/**
 * Two dates (dd.MM.yyyy) of a period; an empty field is an open end and reads as null.
 */
public class BGControlPanelPeriodNoB extends JPanel {
    private final JTextField date1 = new JTextField(7);
    private final JTextField date2 = new JTextField(7);

    public BGControlPanelPeriodNoB() {
        // Gaps of 3 pixels across and 0 down keep the fields and dash close together on one line.
        super(new FlowLayout(FlowLayout.LEFT, 3, 0));
        add(date1);
        add(new JLabel("-"));
        add(date2);
    }

    /**
     * Trimming first means a field of only spaces also reads as null, and surrounding spaces never
     * reach the date parser.
     */
    static String text(JTextField field) {
        String value = field.getText().trim();
        return value.isEmpty() ? null : value;
    }

    public String getDateString1() {
        return text(date1);
    }

    public String getDateString2() {
        return text(date2);
    }

    public void setDateString1(String value) {
        date1.setText(value);
    }

    public void setDateString2(String value) {
        date2.setText(value);
    }

    public void setDateCalendar1(Calendar value) {
        date1.setText(TimeUtils.formatDate(value));
    }
}
