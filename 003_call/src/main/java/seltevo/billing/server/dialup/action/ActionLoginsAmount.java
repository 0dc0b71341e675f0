/*
 * Reuses the call module's logins-amount action as the dialup one, with no overrides.
 */
package seltevo.billing.server.dialup.action;

public class ActionLoginsAmount extends seltevo.billing.server.call.action.ActionLoginsAmount
{
}
