/*
 * Reuses the call module's RADIUS info update action for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action;

public class ActionUpdateRadiusInfo extends seltevo.billing.server.call.action.ActionUpdateRadiusInfo {}
