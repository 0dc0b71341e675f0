/*
 * Reuses the call module's logins-amount action as the voice one, with no overrides.
 */
package seltevo.billing.server.voice.action;

public class ActionLoginsAmount extends seltevo.billing.server.call.action.ActionLoginsAmount
{
}
