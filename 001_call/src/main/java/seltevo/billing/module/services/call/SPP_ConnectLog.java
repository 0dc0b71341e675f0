/*
 * Shows a read-only table of connection sessions for one login. setData builds a LoginConnectLog
 * request from the module, module id, contract id and id, and passes the reply to setDocument.
 * setDocument fills the table from the reply's "table" node only when ClientUtils.checkStatus
 * accepts the document.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;

public class SPP_ConnectLog extends ServicePanel 
{
 private BGTable table = new BGTable();
 public SPP_ConnectLog()
 {
  try { jbInit();
  } catch (Exception e) { e.printStackTrace(); }
  
  // The column layout comes from the "login_session" header definition; it is applied after
  // jbInit, which has already placed the table inside its scroll pane.
  table.setHeader(rb_name,moduleDoc,"login_session");
 }
 
 private void jbInit() throws Exception
 {
  //----- Таблица
  JPanel jPanel2 = new JPanel(new GridBagLayout());
  jPanel2.setBorder(new BGTitleBorder(" Логи ( 50 последних сессий за текущий месяц )"));
  {
   jPanel2.add(new JScrollPane(table),new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
  }
  
  this.setLayout(new GridBagLayout());
  {
   add(jPanel2,	 new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }
 }
 
 /**
  * The panel edits nothing, so there is nothing to send and it always reports success.
  */
 public boolean updateData()
 {
  return true;
 }

 public void setData()
 {
  fl=true;
  Request request = new Request();
  request.setModule(module);
  request.setAction("LoginConnectLog");
  request.setModuleID(mid);
  request.setContractID(cid);
  request.setAttribute("id", String.valueOf(id));
  // Fetching and displaying are split so that a reply document can also be fed to setDocument
  // directly.
  setDocument(getDocument(request));
 }
 
 public void setDocument(Document doc)
 {
  if(ClientUtils.checkStatus(parentFrame,doc))
  { table.updateData(XMLUtils.getNode(doc, "table"));
  }
 }
}
