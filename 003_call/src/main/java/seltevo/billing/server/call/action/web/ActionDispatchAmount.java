/*
 * Shows and saves one amount-type mail dispatch for the current contract. doAction reads the
 * dispatch id, command and form fields and loads the existing dispatch through a DispatchManager.
 * On command "save" it checks the title, the mail list and the day-of-week mask, builds a new
 * DispatchLoginsAmount, stores it with updateUserDispatch and redirects to the subscription page.
 * The fields set in doAction are read later by setDataForXslt and setDataToRequest, so doAction
 * must run first.
 */
package seltevo.billing.server.call.action.web;

import seltevo.billing.common.BGException;
import seltevo.billing.common.CommonDispatchUtils;
import seltevo.billing.common.MaskUtils;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.DispatchLoginsAmount;
import seltevo.billing.server.mail.bean.DispatchManager;
import seltevo.billing.server.mail.bean.UserDispatch;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionDispatchAmount extends ActionBase {

    private String command = null;
    private int type = -1;
    private String id = null;
    /**
     * Holds the loaded dispatch, or the newly built one after a valid save. If the dispatch stored
     * under this id has another class, the cast in doAction throws ClassCastException.
     */
    private DispatchLoginsAmount da = null;
    private DispatchManager dm = null;
    private int id_int = -1;
    private String dayOfWeek = null;


    @Override
    public void doAction() throws SQLException, BGException {


        // The id is read twice: as a raw string for updateUserDispatch and the output, and as an
        // int, -1 by default, for the lookup.
        id = getParameter("id","");
        id_int = getIntParameter("id", -1);
        command = getParameter("command", "");

        String title = getParameter("title","");
        String mails = getParameter("mails","");
        // MaskUtils(1, 7) turns the day list into a bit mask, and a mask of 0 is rejected as an
        // invalid choice of days.
        dayOfWeek = getParameter("dw", "1-7");
        int status = getIntParameter("status",0);
        type = getIntParameter("type",-1);

        dm = new DispatchManager(con);
        da = (DispatchLoginsAmount)dm.getUserDispatch(id_int);
        // A type below zero, including the -1 default, shows the parameter error. Any command
        // other than "save" just displays the dispatch.
        if(id!=null && type>=0){
            if(command.equals("save")){
                if(title.length()==0){
                    dataMap.put("error", "Укажите название рассылки");
                    setWebErrorMessage("Укажите название рассылки");
                }
                else if(mails.length()==0){
                    dataMap.put("error", "Укажите адреса");
                    setWebErrorMessage("Укажите адреса");
                }
                else if(new MaskUtils(1, 7).stringToLong(dayOfWeek)==0){
                    dataMap.put("error", "Неверные дни недели");
                    setWebErrorMessage("Неверные дни недели");
                }
                else{
                    // A fresh bean is built instead of editing da, so only the fields set here are
                    // sent. The target record is chosen by the separate id argument.
                    da = new DispatchLoginsAmount();
                    da.setDaysOfWeek(new MaskUtils(1, 7).stringToLong(dayOfWeek));
                    da.setMailList(mails);
                    da.setTitle(title);
                    da.setDispatchType(type);
                    da.setStatus(status);
                    da.setContractID(cid);
                    dm.updateUserDispatch(id, da);
                    try{
                        // A failed redirect is only printed, and setData still runs afterwards.
                        getResponse().sendRedirect("webexecuter?mid=contract&module=contract&action=Subscription");
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
        else{
            dataMap.put("error", "Ошибка в параметрах запроса.");
            setWebErrorMessage("Ошибка в параметрах запроса.");
        }
        setData();
        
    }

    @Override
    protected void setDataForXslt() {
        rootNode.setAttribute("command", command);
        Element dispatch = createElement(rootNode, "dispatch");
        dispatch.setAttribute("id", id);
        dispatch.setAttribute("type", String.valueOf(type));
        // With no dispatch found and no valid save, the element carries only id and type.
        if(da!=null){
            da.addInfo(dispatch);
        }
    }
    @Override
	protected void setDataToRequest() {
    	dataMap.put("command", command);
    	dataMap.put("id", id);
    	dataMap.put("type", type);
    	dataMap.put("module", module);
    	dataMap.put("mid", mid);
    	if(da != null){
    		// A positive id makes the dispatch be read again, so the page shows what is stored,
    		// which after a save is what was just written. Otherwise the in-memory bean is used.
    		// "dw" comes from the dispatch params through getParamDW.
    		UserDispatch dispatch = id_int > 0 ? dm.getUserDispatch(id_int) : da;
    		dataMap.put("userDispatch", dispatch);
    		dataMap.put("dw", CommonDispatchUtils.getParamDW(dispatch.getParams()));
    	}
	}
}
