package seltevo.billing.module.tariff;

import javax.swing.JTree;

/**
 * A module's tariff tree. Only what the module nodes use is here so far.
 */
public interface TariffTree {
    JTree getViewableTree();
}
