/*
 * Reuses the call module's web ActionDispatchAmount for voice, adding no members.
 */
package seltevo.billing.server.voice.action.web;

public class ActionDispatchAmount extends seltevo.billing.server.call.action.web.ActionDispatchAmount {}
