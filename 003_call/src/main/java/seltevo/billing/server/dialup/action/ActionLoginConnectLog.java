/*
 * Reuses the call module's login connect-log action for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action;

public class ActionLoginConnectLog extends seltevo.billing.server.call.action.base.ActionLoginConnectLog {
}
