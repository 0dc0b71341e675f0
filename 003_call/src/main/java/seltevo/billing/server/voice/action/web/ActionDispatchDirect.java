/*
 * Reuses the call module's web ActionDispatchDirect for voice, adding no members.
 */
package seltevo.billing.server.voice.action.web;

public class ActionDispatchDirect extends seltevo.billing.server.call.action.web.ActionDispatchDirect {}
