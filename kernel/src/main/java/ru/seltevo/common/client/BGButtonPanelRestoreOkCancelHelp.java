/*
 * Four buttons with the commands reset, ok, cancel and help, in that order.
 */
package ru.seltevo.common.client;

public class BGButtonPanelRestoreOkCancelHelp extends BGButtonPanelOkCancel {
    public BGButtonPanelRestoreOkCancelHelp() {
        super("reset", "Восстановить", OK, "OK", "cancel", "Отмена", "help", "Справка");
    }
}
