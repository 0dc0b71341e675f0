/*
 * Dialup's limit deletion, reusing the call module's action unchanged.
 */
package seltevo.billing.server.dialup.action;

public class ActionDeleteLimit extends seltevo.billing.server.call.action.ActionDeleteLimit {}
