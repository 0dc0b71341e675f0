/*
 * Returns the realm group choices for module mid. First comes an entry with an empty id titled
 * default, then each key returned for the realmgr. prefix, except a key equal to default.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionRealmGroupList extends ActionBase
{
	public void doAction() throws SQLException, BGException
	{
		// Uses the inherited mid field. Zero or a negative value raises
		// BGIllegalArgumentException.
		if (mid <= 0)
			throw new BGIllegalArgumentException();
		
		final Element list = createElement(rootNode, "realmgrs");

		// This default entry uses an empty id, whereas ActionRealmList gives its default entry the
		// id default.
		addListItem(list, "", "default");
		
		final Map<String, String> groups = moduleSetup.getHashValuesWithPrefix("realmgr.");
		
		for (final Map.Entry<String, String> e : groups.entrySet())
		{
			final String key = e.getKey();
			// A configured key named default is skipped so that it does not appear twice.
			if (!"default".equals(key))
				addListItem(list, key, key);
		}
	}
}
