/*
 * Reuses the call module's web ActionShowLoginsBalance for dialup, adding no members.
 */
package seltevo.billing.server.dialup.action.web;

public class ActionShowLoginsBalance extends seltevo.billing.server.call.action.web.ActionShowLoginsBalance {}
