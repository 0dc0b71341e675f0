/*
 * Reuses the call module's NAS service update action for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action;

public class ActionUpdateNasService extends seltevo.billing.server.call.action.ActionUpdateNasService {
}
