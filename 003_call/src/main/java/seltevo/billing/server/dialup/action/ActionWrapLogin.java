/*
 * Reuses the call module's login wrap action for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action;

public class ActionWrapLogin extends seltevo.billing.server.call.action.ActionWrapLogin {}
