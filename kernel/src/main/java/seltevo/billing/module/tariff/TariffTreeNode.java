package seltevo.billing.module.tariff;

/**
 * A node of a tariff tree. Only the type is here so far.
 */
public interface TariffTreeNode {
}
