/*
 * Gives the dialup module the call module's authorisation unchanged.
 */
package seltevo.billing.server.dialup;

public class ModuleAuth extends seltevo.billing.server.call.ModuleAuth {}
