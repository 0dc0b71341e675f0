/*
 * A Swing panel that lists the port ranges linked to services for one NAS and lets the user add,
 * copy, edit and delete those links. The toolbar buttons and a table double-click go through
 * action or editItem, which fill a hidden editor panel from the selected row or leave it for a new
 * entry. The OK/Cancel panel then sends UpdateNasService on OK, and in both cases hides the editor
 * and reloads the table through setData. The field editingId is the state shared by these steps,
 * so it has to be set before the editor is shown and saved.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.table.BGTable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public class ServicePortLinkEditor extends BGPanel{

    /**
     * Sent as the id attribute of UpdateNasService; newItem and copyItem set it to the literal
     * "new", editItem sets it to the selected row's id.
     */
    private String editingId;
  DialogToolBar dialogToolBar = new DialogToolBar();
  JScrollPane jScrollPane1 = new JScrollPane();
  BGTable table = new BGTable();
  JPanel editor = new JPanel();
  BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
  JTextField port_from = new JTextField();
  JTextField port_to = new JTextField();
  JComboBox servicesList = new JComboBox();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  BGButtonPanelOkCancel bGControlPanel_021 = new BGButtonPanelOkCancel();
  JLabel jLabel3 = new JLabel();

  /**
   * Exceptions from jbInit are only printed, so construction goes on with whatever layout was
   * built; the editor stays hidden until a toolbar command or double-click shows it.
   */
  public ServicePortLinkEditor( ){
    try{
      jbInit();
    }catch( Exception e ){
      e.printStackTrace();
    }

    ActionListener al =
        new ActionListener(){
          public void actionPerformed( ActionEvent e ){
            action( e );
          }
        };
    // Single clicks only select a row; a double-click opens that row in the editor, the same as
    // the edit button.
    table.addMouseListener( new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2)
						editItem();
				}
			});

    dialogToolBar.setDefaultButtons( al );
    // Only the commands matched in action do anything, so a name added here also needs a branch
    // there.
    dialogToolBar.setToolBar( new String[]{ "newItem", "editItem", "separator", "copyItem", "deleteItem"} );
    dialogToolBar.setFloatable( false );

    table.setHeader( ClientUtils.getRBName( this ), "0" );
    editor.setVisible( false );
    }

  /**
   * The panel has three rows: the toolbar in row 0, the table scroll pane in row 1 (which takes
   * all extra height), and the editor in row 2. The editor runs, from column 0: the range label,
   * the from-port, a dash, the to-port, the service label and the service combo, with the
   * OK/Cancel panel spanning all six columns underneath.
   */
  private void jbInit() throws Exception{
    this.setLayout( new GridBagLayout() );
    bGTitleBorder1.setTitle( " Редактор " );
    editor.setBorder( bGTitleBorder1 );
    editor.setLayout( new GridBagLayout() );
    port_to.setPreferredSize( new Dimension( 60, 20 ) );
    port_to.setToolTipText( "" );
    port_to.setText( "" );
    port_from.setMinimumSize( new Dimension( 4, 20 ) );
    port_from.setPreferredSize( new Dimension( 60, 20 ) );
    port_from.setText( "" );
    jLabel1.setText( "Диапазон портов:" );
    jLabel2.setFont( new Font( "Dialog", Font.BOLD, 20 ) );
    jLabel2.setText( "-" );
    bGControlPanel_021.addActionListener(
        new ActionListener(){
          public void actionPerformed( ActionEvent e ){
            bGControlPanel_021_actionPerformed( e );
          }
        } );
    jLabel3.setVerifyInputWhenFocusTarget( true );
    jLabel3.setText( "Услуга:" );
    this.add( dialogToolBar, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0
                                                     , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    this.add( jScrollPane1, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0
                                                    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    this.add( editor, new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0
                                              , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    editor.add( port_from, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0
                                                   , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
    editor.add( port_to, new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0
                                                 , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
    editor.add( servicesList, new GridBagConstraints( 5, 0, 1, 1, 0.0, 0.0
                                                      , GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    jScrollPane1.getViewport().add( table, null );
    editor.add( jLabel1, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0
                                                 , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    editor.add( jLabel2, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0
                                                 , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    editor.add( bGControlPanel_021, new GridBagConstraints( 0, 1, 6, 1, 0.0, 0.0
                                                            , GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    editor.add( jLabel3, new GridBagConstraints( 4, 0, 1, 1, 0.0, 0.0
                                                 , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

  /**
   * Reloads the table for the NAS given by getID(); when checkStatus reports a failure the table
   * keeps its previous rows.
   */
  public void setData(){
    Request request = new Request();
    request.setAction( "GetNasServices" );
    request.setModule( module );
    request.setAttribute( "nas_id", getID() );

    Document doc = getDocument( request );
    if( ClientUtils.checkStatus( getParentFrame(), doc ) ){
      setDocument( doc );
      }
    }

  public void setDocument( Document doc ){
    table.updateData( XMLUtils.getNode( doc, "table" ) );
  }

  /**
   * Commands not listed here are ignored.
   */
  private void action( ActionEvent e ){
    String command = e.getActionCommand();

    if( command.equals( "newItem" ) ) newItem();
    else if( command.equals( "copyItem" ) ) copyItem();
    else if( command.equals( "deleteItem" ) ) deleteItem();
    else if( command.equals( "editItem" ) ) editItem();
    }

  /**
   * Loads the combo with no service preselected; the port fields are not touched here.
   */
  public void newItem(){
        editor.setVisible(true);
        editingId = "new";
        buildServicesCombo(null);
  }

    /**
     * The editor is filled and shown only when getRowID returns an id.
     */
    public void editItem() {
        String id = ClientUtils.getRowID(getParentFrame(), table, "Выберите строку для редактирования!");
        if (id != null) {
            editingId = id;
            copyDataToEditor();
            editor.setVisible(true);
        }
    }

  /**
   * Asks the contract module for the services of module mid and rebuilds the combo model,
   * preselecting selectedSid. If the status check fails, the old model stays in place.
   */
  private void buildServicesCombo(String selectedSid) {
      Request request=new Request();
      request.setModule("contract");
      request.setAction("ModuleServices");
      request.setModuleID(mid);
      Document doc=null;
      if(ClientUtils.checkStatus(parentFrame,doc=getDocument(request)))
        servicesList.setModel(ClientUtils.buildComboBox(XMLUtils.getNode(doc,"services"),selectedSid));
  }

  /**
   * Works like editItem, but editingId becomes "new" after the row is copied, so a save sends
   * "new" rather than the source row's id.
   */
  public void copyItem(){
      String id=ClientUtils.getRowID(getParentFrame(),table,"Выберите строку для копирования!");
      if(id!=null){
          copyDataToEditor();
          editingId="new";
          editor.setVisible(true);
      }
  }

  /**
   * Reads the current selection, where column 1 holds the range and column 3 the service id. For
   * example, "5060 - 5070" splits on '-' into "5060" and "5070" after trimming. A value with no
   * dash leaves port2 null, and an empty value leaves both ports null.
   */
  private void copyDataToEditor() {
      int row=table.getSelectedRow();
      String ports=(String) table.getValueAt(row,1);
      String sid=(String) table.getValueAt(row,3);
      String port1 = null, port2 = null;
      StringTokenizer st = new StringTokenizer(ports, "-");
      if (st.hasMoreTokens())
          port1 = st.nextToken().trim();
      if (st.hasMoreTokens())
          port2 = st.nextToken().trim();
      buildServicesCombo(sid);
      port_from.setText(port1);
      port_to.setText(port2);
  }

  /**
   * Sends DeleteNasService with the row id and reloads the table only on success.
   */
  public void deleteItem(){
      String id=ClientUtils.getRowID(getParentFrame(),table,"Выберите строку для удаления!");
      if(id!=null){
          Request request=new Request();
          request.setModule(module);
          request.setAttribute("id",id);
          request.setAction("DeleteNasService");
          if(ClientUtils.checkStatus(getParentFrame(),getDocument(request))){
              setData();
          }
      }
  }

  /**
   * Only OK saves, but both buttons hide the editor and reload. A save whose status check fails
   * still closes the editor, and the typed values are lost.
   */
  void bGControlPanel_021_actionPerformed( ActionEvent e ){
  
    String command=e.getActionCommand();
  
    if(BGButtonPanelOkCancel.OK.equals(command))
      saveItem();
    
    editor.setVisible(false);
    setData();
    }

  /**
   * The port texts are sent exactly as typed, with no check here. The cast and getObject expect
   * the combo to have a selected item.
   */
  private void saveItem(){
      Request request=new Request();
      request.setModule(module);
      request.setAction("UpdateNasService");
      request.setAttribute("nas_id",getID());
      request.setAttribute("id",editingId);
      request.setAttribute("port1",port_from.getText());
      request.setAttribute("port2",port_to.getText());
      request.setAttribute("sid",((ComboBoxItem)servicesList.getSelectedItem()).getObject());

      if(ClientUtils.checkStatus(getParentFrame(),getDocument(request))){
          editor.setVisible(false);
      }
  }

    
}
