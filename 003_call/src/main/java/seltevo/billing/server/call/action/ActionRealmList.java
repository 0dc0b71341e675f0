/*
 * Returns the realm choices for module mid. First comes a default entry, then each key returned
 * for the realm. prefix, except a key equal to default. Key and title are the same text.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionRealmList extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		// Uses the inherited mid field. Zero or a negative value raises
		// BGIllegalArgumentException.
		if (mid <= 0)
			throw new BGIllegalArgumentException();
		
		final Element list = createElement(rootNode, "realms");

		addListItem(list, "default", "default");
		
		final Map<String, String> realms = moduleSetup.getHashValuesWithPrefix("realm.");
		
		for (final Map.Entry<String, String> e : realms.entrySet())
		{
			final String key = e.getKey();
			// A configured key named default is skipped so that the fixed entry above is not
			// duplicated.
			if (!"default".equals(key))
				addListItem(list, key, key);
		}
	}
}
