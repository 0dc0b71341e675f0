package seltevo.billing.server.call.bean.busevent;

import java.util.Date;

/**
 * Bus event: login lid of module mid was saved with this period and status.
 */
public class LoginChangedEvent
{
	public final int mid, lid, status;
	public final Date date1, date2;

	public LoginChangedEvent(int mid, int lid, Date date1, Date date2, int status)
	{
		this.mid = mid;
		this.lid = lid;
		this.date1 = date1;
		this.date2 = date2;
		this.status = status;
	}
}
