/*
 * Service panel that lists a contract's calculation periods in a table and edits them in an editor
 * strip below it. setData reloads the table with a Period request. newItem and editItem, also
 * reached by double-click, set currentID and call startEdit, which fills the two date fields and
 * shows the editor. Ok sends PeriodUpdate with currentID and both dates, and Cancel only hides the
 * editor. Because the hide listener calls setData, the table is reloaded whenever the visible
 * editor closes. deleteItem asks for confirmation, sends PeriodDelete and reloads.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.module.common.BGControlPanelDateNoB;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class CalculatePeriodPanel extends ServicePanel {

	/**
	 * 0 marks a period opened by newItem, a positive value is the row id being edited, and -1
	 * means the selected row id could not be parsed.
	 */
	private int currentID = 0;

	private JPanel editorPanel = new JPanel();
	private BGTable table = new BGTable();
	private JButton buttonCancel = new JButton();
	private JButton buttonOk = new JButton();
	private BGControlPanelDateNoB start = new BGControlPanelDateNoB();
	private BGControlPanelDateNoB end = new BGControlPanelDateNoB();

	public CalculatePeriodPanel() {
		jbInit();
		table.setHeader(rb_name, moduleDoc, "calculate_period");
	}

	private void jbInit() {
		setLayout(new GridBagLayout());

		final JScrollPane tableScroll = new JScrollPane();

		tableScroll.setViewportView(table);

		add(tableScroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// One listener serves both buttons: the "ok" command saves, and any other command discards
		// the edit.
		final ActionListener okCancelAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopEdit(e.getActionCommand().equals("ok"));
			}
		};

		buttonOk.setActionCommand("ok");
		buttonOk.setSelected(true);
		buttonOk.setText("Ok");
		buttonOk.addActionListener(okCancelAction);
		buttonCancel.setActionCommand("cancel");
		buttonCancel.setText("Отмена");
		buttonCancel.addActionListener(okCancelAction);

		editorPanel.setLayout(new GridBagLayout());
		editorPanel.setBorder(new BGTitleBorder(" Редактирование периода "));

		editorPanel.add(new JLabel("Начало периода"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		editorPanel.add(start, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
		editorPanel.add(new JLabel("Окончание периода"), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 0), 0, 0));
		editorPanel.add(end, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));

		// The glue in column 4 has weightx 1.0, so it takes the spare width and pushes Ok and
		// Отмена to the right edge.
		editorPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		editorPanel.add(buttonOk, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		editorPanel.add(Box.createHorizontalStrut(8), new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		editorPanel.add(buttonCancel, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

		add(editorPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editItem();
				}
			}
		});

		// Starts hidden; only startEdit shows it.
		editorPanel.setVisible(false);

		// componentHidden fires when the editor goes from shown to hidden, so a successful save or
		// a cancel reloads the table. A failed save leaves the editor open and triggers no reload.
		editorPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				setData();
			}
		});
	}

	/**
	 * Sends Period without an id to fetch the whole table; if checkStatus rejects the reply, the
	 * table keeps its old rows.
	 */
	public void setData() {
		final Request req = new Request();
		req.setModule(module);
		req.setModuleID(mid);
		req.setAction("Period");
		req.setContractID(cid);
		Document doc = getDocument(req);
		if (ClientUtils.checkStatus(this, doc)) {
			table.updateData(XMLUtils.getElement(doc, "table"));
		}
	}

	private void stopEdit(final boolean save) {
		if (save) {
			// Both dates are required; if either is missing, an error dialog is shown and the
			// editor stays open with its values.
			if (start.getDateCalendar() == null || end.getDateCalendar() == null) {
				JOptionPane.showMessageDialog(this
						, "Введите обе даты!"
						, "Ошибка"
						, JOptionPane.ERROR_MESSAGE
				);
			} else {
				final Request request = new Request();
				request.setModule(module);
				request.setModuleID(mid);
				request.setAction("PeriodUpdate");
				request.setContractID(cid);
				// currentID is sent as is, so a period started by newItem goes out with id 0.
				request.setAttribute("id", currentID);
				request.setAttribute("start", TimeUtils.formatDate(start.getDateCalendar()));
				request.setAttribute("end", TimeUtils.formatDate(end.getDateCalendar()));
				// The editor is hidden only after a successful reply, which triggers the reload
				// through the hide listener.
				if (ClientUtils.checkStatus(this
						, getDocument(request))) {
					editorPanel.setVisible(false);
				}
			}
		} else {
			editorPanel.setVisible(false);
		}
	}

	public void deleteItem() {
		final String id = ClientUtils.getRowID(this
				, table
				, "Выберите строку!"
		);
		// The && short-circuits, so the confirmation dialog appears only when getRowID returned a
		// row id.
		if (id != null &&
				JOptionPane.showConfirmDialog(this
						, "Удалить период?"
						, "Удаление"
						, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			final Request req = new Request();
			req.setModule(module);
			req.setModuleID(mid);
			req.setContractID(cid);
			req.setAction("PeriodDelete");
			req.setAttribute("id", id);
			// Closes any open editor first and discards its edits. If the editor was open, the
			// hide listener reloads the table once before the delete request is sent.
			stopEdit(false);
			if (ClientUtils.checkStatus(this, getDocument(req))) {
				setData();
			}
		}
	}

	public void editItem() {
		// No selected row or a non-numeric id yields -1, and a row id of 0 is also rejected by the
		// check below, so no editor opens in those cases.
		currentID = Utils.parseInt(ClientUtils.getRowID(this
				, table
				, "Выберите строку!"
		), -1);
		if (currentID > 0) {
			startEdit();
		}
	}

	public void newItem() {
		currentID = 0;
		startEdit();
	}

	private void startEdit() {
		// An existing row's dates are fetched from the server with a Period request that carries
		// the id, and are parsed from the period element's start and end attributes.
		if (currentID > 0) {
			final Request req = new Request();
			req.setModule(module);
			req.setModuleID(mid);
			req.setContractID(cid);
			req.setAction("Period");
			req.setAttribute("id", currentID);
			final Document doc = getDocument(req);
			if (ClientUtils.checkStatus(this, doc)) {
				final Element periodEl = XMLUtils.<Element>getElement(doc, "period");
				start.setDateCalendar(TimeUtils.convertStringToCalendar(periodEl.getAttribute("start")));
				end.setDateCalendar(TimeUtils.convertStringToCalendar(periodEl.getAttribute("end")));
			}
		} else {
			// A new period starts with both date fields empty.
			start.setDateCalendar(null);
			end.setDateCalendar(null);
		}
		editorPanel.setVisible(true);
	}
}
