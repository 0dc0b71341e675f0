/*
 * Tariff-tree node that holds a choice of attribute set from the attribute_set directory plus an
 * override flag. Its data is a string map with the keys set_id and override. extractData reads
 * that map into fields, and getView renders the set title with a marker when override is on.
 * loadData pushes the fields into the editor controls, and serializeData writes the controls back
 * into the map. init must run first so the directory is present, and getEditorPanel must build the
 * combo and checkbox before loadData or serializeData touch them.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.tariff.DefaultTariffTreeNode;
import seltevo.billing.module.tariff.ModuleTariffConfig;
import seltevo.billing.module.tariff.TariffTree;
import seltevo.billing.module.tariff.TariffTreeNode;
import seltevo.billing.module.tariff.directory.Directory;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class AttributeSetTariffTreeNode extends DefaultTariffTreeNode {

	private static final Icon icon = ClientUtils.getIcon("attribute_set");

	private JLabel view;

	private Directory dir;

	private BGComboBox attributeSetCombo;

	private JCheckBox overrideChb;

	private int setId;
	private String setTitle;
	private boolean override;

	@Override
	public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray) {
		super.init(id, mtree, type, tree, config, parent, childsArray);
		// The directory is fetched once here; extractData and getEditorPanel both rely on it being
		// set.
		dir = getDirManager().getDirectory("attribute_set");
	}

	@Override
	protected JPanel getEditorPanel() {
		JPanel editor = new JPanel();

		attributeSetCombo = new BGComboBox();
		overrideChb = new JCheckBox("Перекрыть остальные");

		editor.add(new JLabel("Набор атрибутов: "));
		editor.add(attributeSetCombo);
		editor.add(overrideChb);

		buildDirectoryCombo(dir, attributeSetCombo);

		return editor;
	}

	@Override
	public Component getView() {
		if (view == null) {
			// The label is created once and reused; only its text is rebuilt on each call.
			view = new JLabel(icon, SwingConstants.LEFT);
		}

		// Re-reads the stored map on every render, so the label reflects the latest serialized
		// data rather than the editor controls.
		extractData();

		StringBuilder sb = new StringBuilder();
		sb.append(setTitle);
		if (override) {
			sb.append(" (перекрыть остальные)");
		}

		view.setText(sb.toString());

		return view;
	}

	private void extractData() {
		Map<String, String> data = getDataInHash();
		setId = Utils.parseInt(data.get("set_id"));
		setTitle = dir.getValue(setId);
		// Falls back to false when the override value cannot be read as a boolean.
		override = Utils.parseBoolean(data.get("override"), false);
	}

	@Override
	protected void loadData() {
		extractData();

		setDirectoryItemSelection(attributeSetCombo, setId);
		overrideChb.setSelected(override);
	}

	@Override
	protected void serializeData() {
		Map<String, String> data = new HashMap<String, String>();

		data.put("set_id", String.valueOf(getIdFromDirectoryCombo(attributeSetCombo)));
		// The flag is stored as an integer string and read back by parseBoolean in extractData.
		data.put("override", Utils.booleanToStringInt(overrideChb.isSelected()));

		setDataInHash(data);
	}
}
