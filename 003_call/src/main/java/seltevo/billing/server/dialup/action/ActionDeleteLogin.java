/*
 * Dialup's login deletion, reusing the call module's action unchanged.
 */
package seltevo.billing.server.dialup.action;

public class ActionDeleteLogin extends seltevo.billing.server.call.action.ActionDeleteLogin {}
