package seltevo.billing.module.services.dialup;

/**
 * Назначение конкретных ip-адресов. Панель свойств.
 */
public class SPP_IPAddress extends seltevo.billing.module.services.call.SPP_IPAddress {
}
