/*
 * Reuses the base action-service configuration unchanged in the dialup package.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.services.ActionServiceConfigBase;

public class ActionServiceConfig extends seltevo.billing.module.services.ActionServiceConfigBase {
}
