/*
 * Dialup's radius log info, reusing the call module's action unchanged.
 */
package seltevo.billing.server.dialup.action;

public class ActionGetRadiusLogInfo extends seltevo.billing.server.call.action.ActionGetRadiusLogInfo {
}
