/*
 * Holds one limit's fields as an int type and strings, with defaults of type 1, both parameters 0
 * and everything else empty, so a fresh limit has an empty time condition, which means any time.
 */
package seltevo.billing.module.services.call;

/**
 * One limit of a login: type, two parameters, period, services (sid), time condition
 * ("hh_dw_dm_mm" masks joined by '-', "" = any time) and comment.
 */
public class LimitData implements Cloneable {
    /**
     * Marks a limit that is not yet stored; it is set only through the constructor or setNew.
     */
    private boolean isNew;
    private int type = 1;
    private String param1 = "0", param2 = "0", date1 = "", date2 = "", services = "", timeCondition = "", comment = "";

    public LimitData() {
    }

    public LimitData(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * A field-by-field copy is enough because every field is a primitive or an immutable String,
     * so changing the copy through its setters leaves the original untouched.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable; the checked exception is
            // wrapped so that clone declares none.
            throw new IllegalStateException(e);
        }
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getDate1() {
        return date1;
    }

    public void setDate1(String date1) {
        this.date1 = date1;
    }

    public String getDate2() {
        return date2;
    }

    public void setDate2(String date2) {
        this.date2 = date2;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public String getTimeCondition() {
        return timeCondition;
    }

    public void setTimeCondition(String timeCondition) {
        this.timeCondition = timeCondition;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
