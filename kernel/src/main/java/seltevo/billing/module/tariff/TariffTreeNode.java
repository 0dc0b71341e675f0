package seltevo.billing.module.tariff;

import javax.swing.tree.MutableTreeNode;

/**
 * A node of a tariff tree.
 */
public interface TariffTreeNode extends MutableTreeNode {
}
