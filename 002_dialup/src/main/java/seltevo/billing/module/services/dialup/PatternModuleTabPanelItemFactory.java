/*
 * Supplies one pattern-tab item for creating a login in this module. The item offers a tick box, a
 * session-count combo, an access combo, and tabs for RADIUS attributes and connection limits.
 * setData loads the addLogin element stored for this mid into the controls, and serialise writes
 * them back under a dialup element carrying the mid. init prepares the two sub-panels with the
 * module name and mid. The item counts as enabled only while the box is ticked.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.contract.pattern.PatternModuleTabPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;

public class PatternModuleTabPanelItemFactory
	implements seltevo.billing.module.contract.pattern.PatternModuleTabPanel.PatternModuleTabPanelItemFactory
{
	public Collection<PatternModuleTabPanel.PatternModuleTabPanelItem> getPatternModuleTabPanelItems(int mid, String moduleTitle)
	{
		return Collections.<PatternModuleTabPanel.PatternModuleTabPanelItem> singleton(new AddLogin(mid, moduleTitle));
	}

	private class AddLogin
		extends PatternModuleTabPanel.PatternModuleTabPanelItem
	{
		private JCheckBox check = new JCheckBox("Выполнить");
		/**
		 * Index 0 means allowed and 1 means denied; serialise writes the index itself.
		 */
		private JComboBox<ComboBoxItem> access = new JComboBox<ComboBoxItem>();
		/**
		 * Item 0 means unlimited and items 1 to 10 are counts. The combo is editable, so a typed
		 * number arrives as a String rather than a ComboBoxItem.
		 */
		private JComboBox<ComboBoxItem> session = new JComboBox<ComboBoxItem>();
		private SPP_ConnectLimit connectLimit = new SPP_ConnectLimit();
		private SPP_RadiusAttribytes radiusAttributes = new SPP_RadiusAttribytes();
		/**
		 * Returned by getTitle; the constructor sets it to a fixed caption.
		 */
		private String title = null;

		public AddLogin(int mid, String title)
		{
			super(new GridBagLayout());
			// mid is kept in a field of the base item and is read by init, serialise and setData.
			this.mid = mid;
			setTitle("Создать логин");
			check.setMinimumSize(new Dimension(150, 26));
			check.setPreferredSize(new Dimension(150, 26));
			this.add(check, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

			access.addItem(new ComboBoxItem("0", "разрешен"));
			access.addItem(new ComboBoxItem("1", "запрещен"));

			session.addItem(new ComboBoxItem("0", "не ограничено"));
			// i < 11 stops after item 10.
			for (int i = 1; i < 11; i++)
				session.addItem(new ComboBoxItem(String.valueOf(i), String.valueOf(i)));
			session.setEditable(true);

			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(new BGTitleBorder(" Количество сессий "));
			panel.add(session, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
			// The session and access panels share the first row in columns 1 and 2 with weight
			// 0.45 each. The tabs below span all three columns and take the leftover height.
			this.add(panel, new GridBagConstraints(1, 0, 1, 1, 0.45, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			panel = new JPanel(new GridBagLayout());
			panel.setBorder(new BGTitleBorder(" Доступ "));
			panel.add(access, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
			this.add(panel, new GridBagConstraints(2, 0, 1, 1, 0.45, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			JTabbedPane tabbed = new JTabbedPane();
			tabbed.addTab("Атрибуты RADIUS", radiusAttributes);
			tabbed.addTab("Ограничения", connectLimit);

			this.add(tabbed, new GridBagConstraints(0, 1, 3, 1, 1, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}

		@Override
		public String getTitle()
		{
			return title;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		@Override
		protected void init()
		{
			initBGPanel(connectLimit, "dialup", mid);
			initBGPanel(radiusAttributes, "dialup", mid);
			connectLimit.initParams(mid);
			radiusAttributes.initParams(mid);
		}

		@Override
		protected boolean isItemEnabled()
		{
			return check.isSelected();
		}

		@Override
		protected void reset()
		{

		}

		@Override
		protected void serialise(Element element)
		{
			Element module = XMLUtils.newElement(element, "dialup");
			module.setAttribute("mid", String.valueOf(mid));

			Element addLogin = XMLUtils.newElement(module, "addLogin");
			addLogin.setAttribute("enable", check.isSelected() ? "1" : "0");
			// A picked item writes its object, so picking 3 writes session=3. Typed text is
			// written as is, so typing 15 writes session=15.
			Object item = session.getSelectedItem();
			if (item instanceof ComboBoxItem)
				addLogin.setAttribute("session", ((ComboBoxItem) item).getObject().toString());
			else
				addLogin.setAttribute("session", item.toString());
			addLogin.setAttribute("access", String.valueOf(access.getSelectedIndex()));

			connectLimit.serializeParams(addLogin);
			radiusAttributes.serializeParams(addLogin);
		}

		@Override
		protected void setData(Element element)
		{
			// The path is relative to element and selects by mid; with mid 7 it matches
			// dialup[@mid=7].
			Element addLogin = XMLUtils.selectElement(element, "data/modules/dialup[@mid=" + mid + "]/addLogin");
			if (addLogin != null)
			{
				check.setSelected("1".equals(addLogin.getAttribute("enable")));

				// If no combo item matches the saved session value, for example a count above 10,
				// the value is shown as edited text instead.
				if (!ClientUtils.setComboBoxSelection(session, addLogin.getAttribute("session")))
					session.setSelectedItem(addLogin.getAttribute("session"));

				// Any access value other than "0" selects denied.
				access.setSelectedIndex("0".equals(addLogin.getAttribute("access")) ? 0 : 1);
			}
			else
			{
				check.setSelected(false);
				session.setSelectedIndex(0);
				access.setSelectedIndex(0);

				// With no saved data the controls return to defaults, and an empty addLogin is
				// appended so the sub-panels below always receive a non-null element.
				addLogin = element.getOwnerDocument().createElement("addLogin");
				element.appendChild(addLogin);
			}
			connectLimit.setParams(addLogin);
			radiusAttributes.setParams(addLogin);
		}
	}
}
