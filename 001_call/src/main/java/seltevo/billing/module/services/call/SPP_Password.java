/*
 * Shows the password change log for a login and lets the user set a new password. setData requests
 * PasswordLog, and setDocument fills the table from the reply's "table" node only after a status
 * check; the refresh button calls setData again. The change button requires both password fields
 * to match and then clears them. It sends UpdatePassword with the value returned by
 * getLoginPassword, plus set_pswd=1 when the "авто" box is ticked. The log is reloaded only when
 * the server reply passes the status check, and updateData has nothing to save.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;

public class SPP_Password  extends ServicePanel 
{
 protected BGTable table=new BGTable();
 private JPasswordField password_1 = new JPasswordField();
 private JPasswordField password_2 = new JPasswordField();
 /**
  * Its only effect is adding the set_pswd attribute to the update request.
  */
 private JCheckBox generate = new JCheckBox("авто");

 public SPP_Password()
 {
  // Errors from layout setup are printed and the panel is still constructed.
  try { jbInit(); } catch (Exception e) {e.printStackTrace(); }
 }
	
 private void jbInit() throws Exception
 {
  this.setLayout(new GridBagLayout());
	 
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
	 
  jPanel1.setLayout(new GridBagLayout());
  jPanel2.setLayout(new GridBagLayout());
	 
  jPanel1.setBorder(new BGTitleBorder(" Логи "));
  jPanel2.setBorder(new BGTitleBorder(" Редактор "));

  password_1.setColumns(10);
  password_1.setMinimumSize(new Dimension(110, 25));
  password_1.setPreferredSize(new Dimension(110, 25));
  password_1.setText("");

  password_2.setMinimumSize(new Dimension(110, 25));
  password_2.setPreferredSize(new Dimension(110, 25));
  password_2.setText("");
  password_2.setColumns(10);
	 
  BGButton updatePassword = new BGButton();
  BGButton refreshPassword = new BGButton();
	
  updatePassword.setIcon(ClientUtils.getIcon("new"));
  updatePassword.setMargin(new Insets(2, 2, 2, 2));
  updatePassword.setText("Сменить пароль");
  updatePassword.setToolTipText("Сменить пароль");
  updatePassword.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    updatePassword_actionPerformed(e);
   }
  });
  
  refreshPassword.setIcon(ClientUtils.getIcon("refresh"));
  refreshPassword.setMargin(new Insets(2, 2, 2, 2));
  refreshPassword.setText("Обновить данные");
  refreshPassword.setToolTipText("Обновить данные в таблице");
  refreshPassword.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent e) {
    refreshPassword_actionPerformed(e);
   }
  });
	 
  // The log table fills the space above, and the editor row below has zero vertical weight, so it
  // keeps its natural height.
  add( 	jPanel1,	  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  jPanel1.add(new JScrollPane(table),  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
  add(jPanel2,	  new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  jPanel2.add(password_1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
  jPanel2.add(password_2,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
  jPanel2.add(generate,   new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
  jPanel2.add(updatePassword,   new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
  jPanel2.add(refreshPassword,   new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
 }
 
 public boolean updateData()
 {
  return true;
 }

 public void setData()
 {
  Request request = new Request();
  request.setModule("call");
  // The module name is fixed here, while the UpdatePassword request uses the module field.
  request.setAction("PasswordLog");
  request.setModuleID(mid);
  request.setAttribute("lid", String.valueOf(id));
  setDocument(getDocument(request));
 }

 public void setDocument(Document doc)
 {
  if(ClientUtils.checkStatus(parentFrame,doc))
  { table.updateData(XMLUtils.getNode(doc, "table"));
  }
 }

 /**
  * Refresh just reruns the same log request that setData makes.
  */
 void refreshPassword_actionPerformed(ActionEvent e) 
 {
  setData();
 }

 void updatePassword_actionPerformed(ActionEvent e) 
 {
  // getPassword returns copies as char arrays, and Arrays.equals compares their contents. Two
  // empty fields are equal, so an empty password passes this check.
  char[] pswd1=password_1.getPassword();
  char[] pswd2=password_2.getPassword();
  
  if(!Arrays.equals(pswd1, pswd2))
  {
   JOptionPane.showMessageDialog(parentFrame,
    "Пароли не совпадают",
    "Сообщение",
    JOptionPane.ERROR_MESSAGE);
   return;
  }
  
  // The fields are cleared before the request is sent, so they are empty whether or not the server
  // accepts the change.
  password_1.setText("");
  password_2.setText("");
  Request request = new Request();
  request.setModule(module);
  request.setAction("UpdatePassword");
  request.setModuleID(mid);
  request.setAttribute("lid", String.valueOf(id));
  // The typed password goes through getLoginPassword, so a subclass can change what is sent
  // without touching this flow.
  request.setAttribute("value",
		  getLoginPassword(new String(pswd1))
  );
  if (this.generate.isSelected())
	  request.setAttribute("set_pswd", "1");
  // The log is reloaded only on success, so a rejected change leaves the table as it was.
  if(ClientUtils.checkStatus(parentFrame,getDocument(request)))
   setData();
 }
 
 /**
  * Пароль в том виде, в котором он отправляется на сервер; наследники могут его преобразовать.
  */
 protected String getLoginPassword(String password) {
	 return password;
 }
 
}
