/*
 * Edits a login's list of IP address bindings, each a realm, an IP and a period. setData loads the
 * table with an IPAddress request, and on its first call it also fills the realm combo box from
 * RealmList. The toolbar's new, edit and delete actions change only the local table model. The
 * hidden edit panel is shown by newItem or editItem, and stopEdit checks its input and writes it
 * into a row. Nothing reaches the server until updateData joins every row into one "values" string
 * and sends it with IPAddressUpdate.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGControlPanelPeriodNoB;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.common.IPField;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public class SPP_IPAddress extends ServicePanel implements ActionListener
{
 private BGTable addrTable = new BGTable();
 private BGComboBox addrRealm_CB = new BGComboBox();
 private IPField addrIp = new IPField();
 private BGControlPanelPeriodNoB period = new BGControlPanelPeriodNoB();
 private DialogToolBar dialogToolBar = new DialogToolBar();
 /**
  * Holds the model's own row vector for the row being edited, or null while a new row is being
  * entered. stopEdit uses it by identity to skip that row in the conflict check and to decide
  * whether to append a row.
  */
 private Vector<Object> editVector = null;
 private JPanel editPanel = new JPanel(new GridBagLayout());
 
 public SPP_IPAddress()
 {
  try { jbInit();
  } catch (Exception e) { e.printStackTrace(); }

  addrTable.setHeader(rb_name,moduleDoc,"radius_addr");
 }
 
 private void jbInit() throws Exception
 {
  this.setLayout(new GridBagLayout());

  JPanel addrPanel = new JPanel(new GridBagLayout());
  {
   addrPanel.add(new JScrollPane(addrTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
   addrPanel.add(editPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

   editPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
   editPanel.add(new JLabel("IP:"), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
   editPanel.add(addrIp, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
   editPanel.add(new JLabel("REALM:"), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
   editPanel.add(addrRealm_CB, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
   editPanel.add(period, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

   BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
   {
    editPanel.add(okCancel, new GridBagConstraints(0, 1, 6, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

    okCancel.addActionListener(new ActionListener() {
     public void actionPerformed(ActionEvent e) {
      // Any command other than "ok" is treated as cancel.
      stopEdit(e.getActionCommand().equals("ok"));
     }
    });
   }
  }
  this.add(dialogToolBar,		 	 new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
  this.add(addrPanel,	 new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

  addrTable.addMouseListener(new MouseAdapter() {
   public void mouseClicked(MouseEvent e) {
    // A double-click with the left button opens the editor for the row under selection, the same
    // as the toolbar's edit action.
    if(e.getClickCount() == 2 && (e.getModifiers()&InputEvent.BUTTON1_MASK)>0)
    {
     editItem();
    }
   }
  });
	
  // The editor stays hidden until startEdit shows it, and stopEdit hides it again.
  editPanel.setVisible(false);
	 
  dialogToolBar.setDefaultButtons(this);
  dialogToolBar.setOrientation(SwingConstants.VERTICAL);
  // These names match this class's public methods newItem, editItem and deleteItem.
  dialogToolBar.setToolBar(new String[]{"newItem", "editItem", "deleteItem"});
 }
 
 public boolean updateData()
 {
  StringBuilder values = new StringBuilder();
		
  int n = addrTable.getBGTableModel().getRowCount();      
  for(int i=0;i<n;i++)
  {
   String addr = addrTable.getColumnValueString(i, "ip");	
   String realm = addrTable.getColumnValueString(i, "realm");
   String period = addrTable.getColumnValueString(i, "period");
   if(values.length()>0) values.append(",");
   values.append(addr).append(":").append(realm).append(":").append(period);
  }
	
  // Without a module or with a zero module id, nothing is sent and the method still returns true.
  if(module!=null && mid!=0)
  {
   Request request = new Request();
   request.setModule(module);
   request.setModuleID(mid);
   request.setAction("IPAddressUpdate");
   request.setAttribute("lid", String.valueOf(id));
   request.setAttribute("values", values.toString().trim());
   Document doc = getDocument(request);
   // A non-blank access_error attribute makes the method return true at once, skipping the status
   // check.
   if(Utils.notBlankString(doc.getDocumentElement().getAttribute("access_error")))
   {
    return true;
   }
   return ClientUtils.checkStatus(this, doc);
  }
  return true;
 }
 
 /**
  * Guards init so that the realm list is requested only once for each panel instance.
  */
 private boolean init = false;
	
 private void init()
 {
  Request req = new Request();
  // The module name is fixed here, while the other requests in this class use the module field.
  req.setModule("call");
  req.setModuleID(mid);
  req.setAction("RealmList");
  Document doc = getDocument(req);
  ClientUtils.buildComboBox(addrRealm_CB, XMLUtils.getNode(doc, "realms"), null);
 }

	
 public void setData()
 {
  if(!init)
  {
   // The flag is set only after init returns, so if init throws, the next setData tries the realm
   // request again.
   init();
   init = true;
  }
  // Resets the editor fields to their blank state before the table is reloaded.
  addrIp.setText("0.0.0.0");
  if(addrRealm_CB.getItemCount()>0)
  {
   addrRealm_CB.setSelectedIndex(0);
  }
  
  Request request = new Request();
  request.setModule(module);
  request.setAction("IPAddress");
  request.setModuleID(mid);
  request.setAttribute("lid", String.valueOf(id));
  setDocument(getDocument(request));
 }
 
 public void setDocument(Document doc)
 {
  if(ClientUtils.checkStatus(parentFrame,doc))
  { addrTable.updateData(XMLUtils.getNode(doc, "address"));
  }
 }
 
 public void deleteItem()
 {
  int row = addrTable.getSelectedRow();
  if(row>-1)
  {
   // Removal is local; the server sees it only when updateData sends the remaining rows.
   addrTable.getBGTableModel().removeRow(row);
  }else{
   JOptionPane.showMessageDialog(parentFrame,
    "Выберите строку для удаления",
    "Сообщение",
    JOptionPane.ERROR_MESSAGE);
  }
 }
 
 public void editItem()
 {
  int selRow = addrTable.getSelectedRow();
  if(selRow<0)
  {
   JOptionPane.showMessageDialog(parentFrame,
    "Выберите строку для редактирования",
    "Сообщение",
    JOptionPane.ERROR_MESSAGE);
   return;
  }
		
  String ip = addrTable.getColumnValueString(selRow, "ip");
  String realm = addrTable.getColumnValueString(selRow, "realm");
  String per = addrTable.getColumnValueString(selRow, "period");
  // A missing realm is shown as "default" in the combo box.
  if(realm == null) realm = "default";
		
  addrIp.setText(ip);
  ClientUtils.setComboBoxSelection(addrRealm_CB, realm);
  // The period is split on a hyphen with optional spaces around it. String.split drops trailing
  // empty strings, so an open-ended "start-" gives one token, and its missing end clears the field.
  String tokens[] = per.split("\\s*\\-\\s*");
	
  if(tokens.length>0) {
   period.setDateString1(tokens[0]);
  }
  period.setDateString2(tokens.length>1 ? tokens[1] : null);
  // This is the model's row vector itself, so stopEdit overwrites the row in place instead of
  // adding a copy.
  editVector = (Vector<Object>)addrTable.getBGTableModel().getDataVector().elementAt(selRow);
  startEdit();
 }
 
 public void newItem()
 {
  editVector = null;
  addrIp.setText("0.0.0.0");
  // A new binding starts today and has no end date.
  period.setDateCalendar1(new GregorianCalendar());
  period.setDateString2(null);
  if(addrRealm_CB.getItemCount()>0) {
   ClientUtils.setComboBoxSelection(addrRealm_CB, "default");
  }	
  startEdit();
 }

 private void startEdit() {
  editPanel.setVisible(true);
 }

 private void stopEdit(boolean save)
 {
  if(save)
  {
   ComboBoxItem it = (ComboBoxItem)addrRealm_CB.getSelectedItem();
   // With no realm selected, the method returns and leaves the editor open.
   if(it == null) return;
   String realm = it.getObject().toString();
   String ip = addrIp.getText();
   String date1 = period.getDateString1();
   String date2 = period.getDateString2();
   // Both ends use the dd.MM.yyyy form that the period column stores.
   Calendar date1Cal = TimeUtils.parseCalendar(date1, "dd.MM.yyyy");
   Calendar date2Cal = TimeUtils.parseCalendar(date2, "dd.MM.yyyy");
		
   if(!Utils.notEmptyString(ip) || realm==null || "0.0.0.0".equals(ip))
   {
    return;
   }
	
   int n = addrTable.getBGTableModel().getRowCount();
   for(int i=0;i<n;i++)
   {
    // Rows are compared by reference, so the row being edited is never counted as a conflict with
    // itself.
    if(addrTable.getBGTableModel().getDataVector().elementAt(i)==editVector) continue;
    String rowIp = addrTable.getColumnValueString(i, "ip");
    String rowRealm = addrTable.getColumnValueString(i, "realm");
    String rowPeriod = addrTable.getColumnValueString(i, "period");
    // Only a row with the same realm and IP can conflict.
    if(realm.equals(rowRealm) && ip.equals(rowIp))
    {
     boolean checkStatus = true;
     if(Utils.isBlankString(rowPeriod)) {
      // An existing row with a blank period counts as a conflict whatever the new period is.
      checkStatus = false;
     } else {
      String tokens[]=rowPeriod.split("\\s*\\-\\s*");
      Calendar rowDate1Cal= null, rowDate2Cal=null;
      if(tokens.length>0) {
       rowDate1Cal = TimeUtils.parseCalendar(tokens[0], "dd.MM.yyyy");
      }
      if(tokens.length>1) {
       rowDate2Cal = TimeUtils.parseCalendar(tokens[1],"dd.MM.yyyy");
      }
      // periods overlap: open ends are treated as unbounded
      if ((date1 == null || rowDate2Cal == null || TimeUtils.dateBeforeOrEq(date1Cal, rowDate2Cal))
       && (date2 == null || rowDate1Cal == null || TimeUtils.dateBeforeOrEq(rowDate1Cal, date2Cal))) {
       // Example: the new period starts on day 10 and has no end. An existing row for days 1 to 5
       // fails the first test because 10 is after 5, so there is no conflict. A row for days 1 to
       // 15 passes both tests, so it is a conflict.
       checkStatus = false;
      }
     }
     if(!checkStatus)
     {
      // The error names the clashing row's address, and the editor stays open for correction.
      JOptionPane.showMessageDialog(
       this,
       "Для REALMа "+realm+" выделен адрес "+rowIp+" на период, пересекающий указанный!",
       "Ошибка",
       JOptionPane.ERROR_MESSAGE);
      return;
     }
    }
   }
	
   // When no row is being edited, a fresh vector is appended to the model and then filled below.
   if(editVector==null)
   {
    editVector = new Vector<Object>();
    addrTable.getBGTableModel().addRow(editVector);
   }
	
   // Positions 0, 1 and 2 hold the realm, the IP and the period, in that order.
   editVector.set(0, realm);
   editVector.set(1, ip);
   // The period is stored as "start-end", the form that editItem and the conflict check split
   // apart again.
   editVector.set(2, Utils.maskNull(date1)+"-"+Utils.maskNull(date2));
   editPanel.setVisible(false);
  }else{
   // Cancel only hides the editor and leaves the table unchanged.
   editPanel.setVisible(false);
  }
 }
}
