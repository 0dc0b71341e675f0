package seltevo.billing.server.voice.bean;

/**
 * The voice module's destinations: the table voice_dest_<mid>(id, title).
 */
public class VoiceUtils extends seltevo.billing.server.call.bean.VoiceUtils
{
	@Override
	public String getDestTitle(int code)
	{
		return getDestTitle("voice_dest", code);
	}
}
