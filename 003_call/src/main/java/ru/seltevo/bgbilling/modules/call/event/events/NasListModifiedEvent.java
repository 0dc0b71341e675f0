package ru.seltevo.bgbilling.modules.call.event.events;

/**
 * Kernel event: the NAS list of module mid was changed by user userId.
 */
public class NasListModifiedEvent
{
	public final int mid, userId;

	public NasListModifiedEvent(int mid, int userId)
	{
		this.mid = mid;
		this.userId = userId;
	}
}
