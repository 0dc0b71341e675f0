/*
 * Root node of this module's tariff tree: its view is a label with the modem icon, setModuleTitle
 * writes the title into that label, and its editor is an empty panel.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.tariff.DefaultTariffTreeNode;
import seltevo.billing.module.tariff.ModuleRootTariffTreeNode;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class MainTariffTreeNode
	extends DefaultTariffTreeNode
	implements ModuleRootTariffTreeNode
{
	private JLabel viewLabel = new JLabel();
	private JPanel editor = new JPanel();

	public MainTariffTreeNode()
	{
		viewLabel.setIcon(ClientUtils.getIcon("modem"));
	}

	@Override
	protected JPanel getEditorPanel()
	{
		return editor;
	}

	@Override
	public Component getView()
	{
		return viewLabel;
	}

	@Override
	public void setModuleTitle(String value)
	{
		viewLabel.setText(value);
	}
}
