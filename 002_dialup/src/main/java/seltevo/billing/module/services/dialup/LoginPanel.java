/*
 * Shows a contract's logins in a table and switches, within the same card layout, to a tabbed
 * editor for creating or editing one. setData asks the server for ContractInfo and passes the
 * reply to setDocument, which refills the table only when the status check succeeds. newItem and
 * editItem open the editor, and deleteItem confirms, sends DeleteLogin and reloads. All three act
 * only while the editor card is hidden. The constructor builds the layout, then sets the table
 * header and the move and wrap popup entries.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;

public class LoginPanel
	extends ServicePanel
{
	private BGButtonPanelRestoreOkCancelHelp controlPanel = new BGButtonPanelRestoreOkCancelHelp();
	private BGTable loginTable = new BGTable();
	private JPanel editor = new JPanel(new GridBagLayout());

	/**
	 * The popup's move and wrap entries get the actions MoveLogin and WrapLogin together with the
	 * strings id and lid.
	 */
	public LoginPanel()
	{
		super();
		setTabbedPanel();

		jbInit();

		loginTable.setHeader(rb_name, "login");

		JPopupMenu popupMenu = createPopupMenu(loginTable);
		initTransferContractPopup(popupMenu, loginTable, "MoveLogin", "id", "lid");
		initWrapContractPopup(popupMenu, loginTable, "WrapLogin", "id", "lid");
	}

	/**
	 * Two cards share this panel, named table and editor, and cardLayout1.show switches between
	 * them by those names. A left double-click on a row goes to editItem, and the control panel's
	 * buttons are routed to this panel's actionPerformed.
	 */
	private void jbInit()
	{
		this.setLayout(cardLayout1);
		loginTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
					editItem();
			}
		});

		controlPanel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				LoginPanel.this.actionPerformed(e);
			}
		});

		this.add(new JScrollPane(loginTable), "table");
		this.add(editor, "editor");
		// The tabbed pane takes extra space in both directions, while the button row below has
		// weighty 0 and keeps its height.
		editor.add(editorsTabbedPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		editor.add(controlPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 5, 10), 0, 0));
	}

	@Override
	public void setData()
	{
		// Without both ids above -1 no request is sent, and the table keeps its current rows.
		if (cid <= -1 || mid <= -1)
		{
			return;
		}

		// Switching to the table card first means a reload always leaves the list on screen.
		cardLayout1.show(this, "table");
		Request request = new Request();
		request.setModule(module);
		request.setAction("ContractInfo");
		request.setModuleID(mid);
		request.setContractID(cid);
		request.setAttribute("object_id", objectId);
		setDocument(getDocument(request));
	}

	public void setDocument(Document doc)
	{
		// The table changes only when checkStatus returns true, so a failed reply leaves the old
		// rows in place.
		if (ClientUtils.checkStatus(this, doc))
			loginTable.updateData(XMLUtils.getNode(doc, "table"));
	}

	@Override
	public void newItem()
	{
		// editor.isVisible() tells which card is showing; while an edit is open, a new one is
		// refused with a message.
		if (!editor.isVisible())
		{
			// New logins are opened with id 0, where editItem passes the selected row's id.
			initServiceSubPanel(editorsTabbedPane, 0);

			cardLayout1.show(this, "editor");
		}
		else
		{
			showMessageDialog();
		}
	}

	@Override
	public void editItem()
	{
		if (!editor.isVisible())
		{
			String id = ClientUtils.getRowID(this, loginTable, "Выберите логин");
			if (id != null)
			{
				// A row id that does not parse as an int becomes -1.
				initServiceSubPanel(editorsTabbedPane, Utils.parseInt(id, -1));
				cardLayout1.show(this, "editor");
			}
		}
		else
		{
			showMessageDialog();
		}
	}

	@Override
	public void deleteItem()
	{
		if (!editor.isVisible())
		{
			String id = ClientUtils.getRowID(this, loginTable, "Выберите логин");
			if (id == null)
				return;
			int n = JOptionPane.showConfirmDialog(this, "Удалить логин?", "Удаление логина", JOptionPane.YES_NO_OPTION);
			// No, or closing the dialog, cancels the delete.
			if (n != JOptionPane.YES_OPTION)
				return;
			Request request = new Request();
			request.setModule(module);
			request.setAction("DeleteLogin");
			request.setModuleID(mid);
			request.setContractID(cid);
			request.setAttribute("id", id);
			Document doc = getDocument(request);
			// Only a successful delete reloads, and setData requests ContractInfo again so the
			// removed row disappears.
			if (ClientUtils.checkStatus(this, doc))
			{
				cardLayout1.show(this, "table");
				setData();
			}
		}
	}

}
