/*
 * Reuses the call module's limit-service update action for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action;

public class ActionUpdateLimitService extends seltevo.billing.server.call.action.ActionUpdateLimitService {}
