/*
 * Builds a "sets" list from the module setup's "attrset." entries; it needs a module id above zero
 * and adds one item for each entry that has a positive id and a non-blank title.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;

public class ActionAttrSetList extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		if (mid <= 0)
			throw new BGIllegalArgumentException();

		Element list = createElement(rootNode, "sets");

		for (Map<String, String> map : moduleSetup.parseObjects("attrset."))
		{
			int id = Utils.parseInt(map.get("id"));
			String title = map.get("title");

			// Entries whose id does not parse to a number above zero, or whose title is blank, are
			// skipped rather than failing the request.
			if (id > 0 && Utils.notBlankString(title))
				addListItem(list, id, title);
		}
	}
}
