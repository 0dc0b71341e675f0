package seltevo.billing.module.tariff;

import seltevo.billing.module.tariff.directory.Directory;

/**
 * What a module's tariff tree shares with its nodes. Only its directories are here so far.
 */
public interface ModuleTariffConfig {
    Directory getDirectory(String name);
}
