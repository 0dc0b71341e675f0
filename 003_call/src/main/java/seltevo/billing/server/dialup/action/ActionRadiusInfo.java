/*
 * Reuses the call module's RADIUS info action for dialup with no overrides.
 */
package seltevo.billing.server.dialup.action;

public class ActionRadiusInfo extends seltevo.billing.server.call.action.ActionRadiusInfo {}
