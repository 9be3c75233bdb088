/*
 * Each call blocks the calling thread: it starts its own su process, writes the chosen lines and a
 * final exit to the process's standard input, and returns once that process ends. Any exception
 * from starting, writing or waiting is only printed, so the caller cannot tell a failed run from a
 * good one.
 */
package com.bridavel.quickcharge.core;

import java.io.DataOutputStream;

/**
 * Applies a charge mode by writing its CpuTuneCommands lines to one root shell: mode 2 runs
 * cpuTuneCommands, mode 1 runs cpuTuneCommandsBackup, and any other mode does nothing.
 */
public class ModeController implements CpuTuneCommands {

    public void applyMode(int mode) {
        String[] commands;
        switch (mode) {
            case 1:
                commands = cpuTuneCommandsBackup;
                break;
            case 2:
                commands = cpuTuneCommands;
                break;
            default:
                // A mode other than 1 or 2 returns before su is started, so no process is created
                // for it.
                return;
        }
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                os.writeBytes(command + "\n");
            }
            os.writeBytes("exit\n");
            os.close();
            // Waits until su has run every line.
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
