/*
 * Reuses the call module's web ActionShowSessions for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action.web;

public class ActionShowSessions extends seltevo.billing.server.call.action.web.ActionShowSessions {}
