/*
 * Reuses the call module's ActionLoginDirect as the voice one, with no overrides.
 */
package seltevo.billing.server.voice.action;

public class ActionLoginDirect extends seltevo.billing.server.call.action.ActionLoginDirect
{
}
