package seltevo.billing.server.call.bean.busevent;

/**
 * Bus event: login lid of module mid was deleted.
 */
public class LoginDeleteEvent
{
	public final int mid, lid;

	public LoginDeleteEvent(int mid, int lid)
	{
		this.mid = mid;
		this.lid = lid;
	}
}
