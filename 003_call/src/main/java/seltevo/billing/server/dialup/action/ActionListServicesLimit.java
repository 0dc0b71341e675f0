/*
 * Exposes the call module's service-limit list action in the dialup package, adding no members.
 */
package seltevo.billing.server.dialup.action;

public class ActionListServicesLimit extends seltevo.billing.server.call.action.ActionListServicesLimit {}
