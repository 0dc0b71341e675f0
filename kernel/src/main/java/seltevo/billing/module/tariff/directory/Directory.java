package seltevo.billing.module.tariff.directory;

import java.util.List;

/**
 * A named list of values by code, e.g. "attribute_set".
 */
public interface Directory {
    String getValue(int code);

    List<DirectoryItem> getItems();
}
