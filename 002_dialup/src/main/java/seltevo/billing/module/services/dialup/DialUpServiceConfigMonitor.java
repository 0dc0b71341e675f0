/*
 * Reuses the call-service session monitor for dialup with its VoIP part hidden, and adds two
 * context-menu actions for the log table. Both send a SendRadiusCommand request to the dialup
 * module with the selected row's record_id and a command: kill for Сбросить and drop for Закрыть.
 * Only the drop path asks for confirmation first. On a successful reply, a message is shown and
 * the monitor data is reloaded.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.Request;
import seltevo.billing.module.services.call.CallServiceConfigMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class DialUpServiceConfigMonitor extends CallServiceConfigMonitor {

    public DialUpServiceConfigMonitor() {
        super();
        // Runs after super() has built the inherited monitor, so the VoIP part exists when it is
        // hidden.
        hideVoipPart();
    }

    protected JMenuItem[] getMenuItems() {
        JMenuItem killItem = new JMenuItem("Сбросить");
        JMenuItem dropItem = new JMenuItem("Закрыть");
        killItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                killConnection();
            }
        });
        dropItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dropConnection();
            }
        });
        return new JMenuItem[]{killItem, dropItem};
    }

    private void killConnection() {
        sendCommand("kill");
    }

    private void dropConnection() {
        if (javax.swing.JOptionPane.showConfirmDialog(this
                , "Вы уверены что хотите принудительно закрыть соединение?"
                , "Удаление соедиенения"
                , javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION) {
            sendCommand("drop");
        }
    }

    private void sendCommand(String command) {
        // The record id comes from the record_id column of the currently selected log row.
        String recordId = tableLog.getColumnValueString(tableLog.getSelectedRow(), "record_id");
        Request req = new Request();
        req.setModule("dialup");
        req.setAction("SendRadiusCommand");
        req.setModuleID(mid);
        req.setAttribute("command", command);
        req.setAttribute("record_id", recordId);
        // A failed status check skips both the message and the reload.
        if (ClientUtils.checkStatus(this, getDocument(req))) {
            javax.swing.JOptionPane.showMessageDialog(this, "Команда выполнена", "Сообщение", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            setData();
        }
    }
}
