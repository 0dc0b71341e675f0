/*
 * Titled period panel that turns the two text fields of its parent into dates: each field's text
 * goes through TimeUtils, and an empty field or missing calendar gives a null end.
 */
package seltevo.billing.module.common;

import java.util.Calendar;
import java.util.Date;

import seltevo.billing.common.TimeUtils;

public class BGControlPanelPeriod extends BGControlPanelPeriodNoB {
    public record Period(Date getDateFrom, Date getDateTo) {
    }

    public BGControlPanelPeriod() {
        setBorder(new BGTitleBorder(" Период "));
    }

    public Period getPeriod() {
        return new Period(date(getDateString1()), date(getDateString2()));
    }

    /**
     * Returns null whenever TimeUtils gives no calendar, so the caller sees an open end instead of
     * an exception from getTime.
     */
    private static Date date(String value) {
        Calendar c = TimeUtils.convertStringToCalendar(value);
        return c == null ? null : c.getTime();
    }
}
