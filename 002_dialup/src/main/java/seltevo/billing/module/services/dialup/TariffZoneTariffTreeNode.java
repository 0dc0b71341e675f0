/*
 * Edits and stores a tariff tree node for a zone. The node holds the zone text, an action on the
 * connection (none, break or send CoA), an event name and an optional payment with a type and a
 * sum. The values live in the base class's data hash: loadData copies them into fields, getView
 * and getEditor display the fields, and serializeData writes the widgets back into the hash before
 * calling saveData. serializeToXML and loadFromXML move the same six keys between the hash and XML
 * attributes, then handle the child nodes.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGTextField;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.tariff.DefaultTariffTreeNode;
import seltevo.billing.module.tariff.ModuleTariffConfig;
import seltevo.billing.module.tariff.TariffTree;
import seltevo.billing.module.tariff.TariffTreeNode;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Нода узла "Зона".
 *
 */
public class TariffZoneTariffTreeNode extends DefaultTariffTreeNode
{
	/**
	 * view and editor are created on first use and reused afterwards.
	 */
	private JLabel view;
	private JPanel editor;

	private BGTextField zone;
	private BGComboBox paymentTypeComboBox;
	private JComboBox actionComboBox;
	private JCheckBox paymentCheckBox;
	private BGTextField sum;
	private BGTextField eventNameTf;

	/**
	 * These fields are copies of the hash values; loadData and loadFromXML refresh them, but
	 * editing the widgets does not.
	 */
	private String zoneString;
	private String action;
	private boolean addPayment;
	private int paymentType;
	private float paymentSum;
	private String eventName;

	@Override
	public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray)
	{
		super.init(id, mtree, type, tree, config, parent, childsArray);
	}

	protected JPanel getEditorPanel()
	{
		return new JPanel();
	}

	public Component getEditor()
	{
		// The widgets are built only once; each call below refills them from the fields, so a
		// reopened editor shows the field values again rather than abandoned edits.
		if(editor == null)
		{
			zone = new BGTextField();
			paymentCheckBox = new JCheckBox("Занести приход:");
			actionComboBox = new BGComboBox();
			// Item ids 0, 1 and 2 are what serializeData stores under the disconnect key.
			actionComboBox.addItem(new ComboBoxItem("0", "-- нет --"));
			actionComboBox.addItem(new ComboBoxItem("1", "разорвать"));
			actionComboBox.addItem(new ComboBoxItem("2", "отправить CoA"));
			eventNameTf = new BGTextField();
			paymentTypeComboBox = new BGComboBox();
			sum = new BGTextField(5);

			editor = new JPanel(new GridBagLayout());
			editor.add(new JLabel("Зона:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
			editor.add(zone, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

			editor.add(new JLabel("Действие с соединением:"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
			editor.add(actionComboBox, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

			editor.add(new JLabel("Событие BGBS:"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
			editor.add(eventNameTf, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

			JPanel panel = new JPanel(new GridBagLayout());
			panel.add(paymentCheckBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			panel.add(paymentTypeComboBox, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
			panel.add(sum, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			editor.add(panel, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

			BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
			okCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// OK goes through editOk; cancel only stops tree editing and leaves the hash
					// untouched.
					if("ok".equals(e.getActionCommand()))
					{
						editOk();
					}
					else if("cancel".equals(e.getActionCommand()))
					{
						tree.getViewableTree().stopEditing();
					}
				}
			});
			editor.add(okCancel, new GridBagConstraints(0, 4, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));

			// Filled from the payment_types directory once, inside the first-use block.
			buildDirectoryCombo(getDirManager().getDirectory("payment_types"), paymentTypeComboBox);
		}

		zone.setText(zoneString);
		// Resets the selection to "-- нет --" before ClientUtils.setComboBoxSelection looks up the
		// stored id.
		actionComboBox.setSelectedIndex(0);
		ClientUtils.setComboBoxSelection(actionComboBox, action);
		paymentCheckBox.setSelected(addPayment);
		eventNameTf.setText(eventName);
		setDirectoryItemSelection(paymentTypeComboBox, paymentType);
		sum.setText(Utils.formatCost(paymentSum));

		return editor;
	}

	public Component getView()
	{
		if(view == null)
		{
			view = new JLabel(ClientUtils.getIcon("tag_green"), SwingConstants.LEFT);
		}

		// Reloads from the hash on every call, so the label follows the latest saved data.
		loadData();
		StringBuilder sb = new StringBuilder();
		sb.append("Зона: ").append(zoneString);
		view.setText(sb.toString());
		return view;
	}

	protected void loadData()
	{
		Map<String, String> data = getDataInHash();

		zoneString = data.get("zone");
		// The action and event name pass through Utils.maskNull, the numbers default to 0, and
		// addPayment is true only for "1".
		action = Utils.maskNull(data.get("disconnect"));
		addPayment = "1".equals(data.get("addPayment"));
		paymentType = Utils.parseInt(data.get("paymentType"), 0);
		paymentSum = Utils.parseFloat(data.get("paymentSum"), 0);
		eventName = Utils.maskNull(data.get("eventName"));
	}

	protected void serializeData()
	{
		// Reads the widgets into a new map under the same six keys that loadData reads. The sum is
		// parsed and reformatted with Utils.formatCost, so text it cannot read is stored as the
		// formatted default 0.
		Map<String, String> data = new HashMap<String, String>();

		data.put("zone", zone.getText());
		data.put("disconnect", ClientUtils.getIDFromComboBox(actionComboBox));
		data.put("addPayment", paymentCheckBox.isSelected() ? "1" : "0");
		data.put("paymentType", String.valueOf(getIdFromDirectoryCombo(paymentTypeComboBox)));
		data.put("paymentSum", Utils.formatCost(Utils.parseFloat(sum.getText(), 0)));
		data.put("eventName", eventNameTf.getText());

		// The map has to be in the hash before saveData is called.
		super.setDataInHash(data);
		saveData();
	}

	// ---------- SAVE AND RESTORE -----------------

	public void serializeToXML(Element el)
	{
		super.serializeToXML(el);
		// Refreshes the fields from the hash so that the attributes written below match the stored
		// data rather than stale fields.
		loadData();

		el.setAttribute("zone", Utils.maskNull(zoneString));
		el.setAttribute("disconnect", action);
		el.setAttribute("addPayment", addPayment ? "1" : "0");
		el.setAttribute("paymentType", String.valueOf(paymentType));
		el.setAttribute("paymentSum", Utils.formatCost(paymentSum));
		el.setAttribute("eventName", eventName);

		serializeChildsToXML(el);
	}

	public void loadFromXML(Element el)
	{
		String zone = el.getAttribute("zone");

		// An element with an empty zone attribute leaves this node's data unchanged; its children
		// are still loaded below.
		if(zone.length() > 0)
		{
			zoneString = zone;
			action = el.getAttribute("disconnect");
			addPayment = "1".equals(el.getAttribute("addPayment"));
			paymentType = Utils.parseInt(el.getAttribute("paymentType"), 0);
			paymentSum = Utils.parseFloat(el.getAttribute("paymentSum"), 0);
			eventName = el.getAttribute("eventName");

			// Builds the hash from the parsed values rather than the raw attributes, so paymentSum
			// is normalized by formatCost and a non-numeric paymentType becomes 0.
			Map<String, String> data = new HashMap<String, String>();

			data.put("zone", zoneString);
			data.put("disconnect", action);
			data.put("addPayment", addPayment ? "1" : "0");
			data.put("paymentType", String.valueOf(paymentType));
			data.put("paymentSum", Utils.formatCost(paymentSum));
			data.put("eventName", eventName);
			setDataInHash(data);

			saveData();
		}

		loadChildsFromXML(el);
	}
}
