/*
 * Reuses the call module's web ActionDispatchAmount for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action.web;

public class ActionDispatchAmount extends seltevo.billing.server.call.action.web.ActionDispatchAmount {}
