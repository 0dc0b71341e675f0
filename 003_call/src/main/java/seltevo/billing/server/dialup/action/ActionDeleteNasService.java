/*
 * Dialup's NAS service deletion, reusing the call module's action unchanged.
 */
package seltevo.billing.server.dialup.action;

public class ActionDeleteNasService extends seltevo.billing.server.call.action.ActionDeleteNasService {
}
