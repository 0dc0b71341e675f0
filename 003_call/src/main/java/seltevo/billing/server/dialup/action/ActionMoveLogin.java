/*
 * Reuses the call module's login-move action for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action;

public class ActionMoveLogin extends seltevo.billing.server.call.action.ActionMoveLogin {}
