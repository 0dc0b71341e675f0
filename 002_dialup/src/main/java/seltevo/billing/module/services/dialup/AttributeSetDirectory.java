/*
 * Fills a directory of attribute sets from the server by sending an AttrSetList request to the
 * call module with the given module id. Each /data/sets/item element becomes an item whose code is
 * its id attribute and whose title is its title attribute; adding and removing values change
 * nothing here.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.Request;
import seltevo.billing.module.tariff.directory.DefaultDirectory;
import seltevo.billing.module.tariff.directory.DirectoryItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.common.XMLUtils;

/**
 * Справочник наборов атрибутов.
 */
public class AttributeSetDirectory extends DefaultDirectory {

	protected void loadDir(int mid) {
		Request req = new Request();
		req.setModule("call");
		req.setModuleID(mid);
		req.setAction("AttrSetList");

		Document doc = getDoc(req);
		// A null document leaves the item list as it was.
		if (doc != null) {
			NodeList setList = XMLUtils.selectNodes(doc, "/data/sets/item");
			for (int i = 0; i < setList.getLength(); i++) {
				Element set = (Element) setList.item(i);
				DirectoryItem di = new DirectoryItem();
				di.setTitle(set.getAttribute("title"));
				// A missing or non-numeric id makes parseInt throw NumberFormatException, which
				// stops the loop.
				di.setCode(Integer.parseInt(set.getAttribute("id")));
				items.add(di);
			}
		}
	}

	public int addValue(String value) {
		// Returns -1 without adding anything.
		return -1;
	}

	public void removeValue(int code) {
	}
}
