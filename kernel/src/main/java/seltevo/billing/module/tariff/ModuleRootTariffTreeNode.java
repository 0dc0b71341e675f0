/*
 * Lets TariffTree pass its title to the root node it builds.
 */
package seltevo.billing.module.tariff;

public interface ModuleRootTariffTreeNode {
    void setModuleTitle(String value);
}
