/*
 * A single text field for one date in dd.MM.yyyy form, read and written through TimeUtils.
 */
package seltevo.billing.module.common;

import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JTextField;

import seltevo.billing.common.TimeUtils;

/**
 * One date (dd.MM.yyyy); empty or unreadable text reads as null.
 */
public class BGControlPanelDateNoB extends JPanel {
    private final JTextField date = new JTextField(7);

    public BGControlPanelDateNoB() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(date);
    }

    public Calendar getDateCalendar() {
        // Parsing is strict, so "31.02.2024" reads as null, just as blank text does.
        return TimeUtils.convertStringToCalendar(date.getText());
    }

    public void setDateCalendar(Calendar value) {
        // A null value clears the field.
        date.setText(TimeUtils.formatDate(value));
    }
}
