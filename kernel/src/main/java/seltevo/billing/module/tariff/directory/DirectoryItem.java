/*
 * A mutable pair of an integer code and its title, the entry type that loadDir adds to the
 * directory's items.
 */
package seltevo.billing.module.tariff.directory;

public class DirectoryItem {
    private int code;
    private String title;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
