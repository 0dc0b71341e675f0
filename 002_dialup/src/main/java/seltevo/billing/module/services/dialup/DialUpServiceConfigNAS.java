/*
 * Reuses the call-service NAS configuration unchanged for the dialup module.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.services.call.CallServiceConfigNAS;

public class DialUpServiceConfigNAS extends CallServiceConfigNAS {
}
