/*
 * Reuses the call module's password update action for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action;

public class ActionUpdatePassword extends seltevo.billing.server.call.action.ActionUpdatePassword {}
