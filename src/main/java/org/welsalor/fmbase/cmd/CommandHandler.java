package org.welsalor.fmbase.cmd;

/**
 * Runs the command whose id (Command.getId()) was picked on the command bar.
 */
public interface CommandHandler {
    void doCommand(int id);
}
