package seltevo.billing.module.tariff.directory;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import seltevo.billing.module.common.Request;

/**
 * Base of a module's directories: the items loadDir fills, once, when the tariff tree's directory
 * manager (ModuleTariffConfig) first hands the directory out.
 */
public abstract class DefaultDirectory implements Directory {
    protected List<DirectoryItem> items = new ArrayList<>();

    protected abstract void loadDir(int mid);

    public abstract int addValue(String value);

    public abstract void removeValue(int code);

    /**
     * The reply, or null (after showing its message) when it failed.
     */
    protected Document getDoc(Request request) {
        Document doc = request.send();
        return ClientUtils.checkStatus(doc) ? doc : null;
    }

    public void init(int mid) {
        items.clear();
        loadDir(mid);
    }

    public List<DirectoryItem> getItems() {
        return items;
    }

    public String getValue(int code) {
        for (DirectoryItem item : items) {
            if (item.getCode() == code) return item.getTitle();
        }
        return null;
    }
}
