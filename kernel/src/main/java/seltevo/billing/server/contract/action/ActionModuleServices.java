package seltevo.billing.server.contract.action;

/**
 * The services of module mid (services/item@id,title), as the service module lists them.
 */
public class ActionModuleServices
    extends seltevo.billing.server.service.action.ActionGetServiceList
{
}
