package seltevo.billing.server.call.bean.event;

import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.script.bean.event.Event;

/**
 * Script event: a login was created or changed (after it and its aliases are saved).
 */
public class LoginUpdateEvent extends Event
{
	public final Integer userId;
	public final int mid;
	public final Login login;

	public LoginUpdateEvent(Integer userID, int mid, Login login)
	{
		super(login.getCid());
		this.userId = userID;
		this.mid = mid;
		this.login = login;
	}
}
