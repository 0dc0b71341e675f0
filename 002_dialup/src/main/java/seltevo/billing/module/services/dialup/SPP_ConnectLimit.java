/*
 * Reuses the call module's connection-limit panel unchanged in this package.
 */
package seltevo.billing.module.services.dialup;

public class SPP_ConnectLimit
	extends seltevo.billing.module.services.call.SPP_ConnectLimit
{

}
