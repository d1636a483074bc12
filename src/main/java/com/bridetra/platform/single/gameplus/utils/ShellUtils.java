/*
 * Starts one process, writes the given commands to its standard input one per line followed by an
 * exit line, optionally collects its standard output and error, then waits for it and returns the
 * exit code and collected text in a CommandResult. The class holds no state: each call owns its
 * own process and streams, and closes and destroys them in finally. Any exception is printed and
 * shows up as a result of -1.
 */
package com.bridetra.platform.single.gameplus.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Title: ShellUtils
 * Description:
 * 1.运行shell/ 运行命令
 */
public class ShellUtils {
    /**
     * Written after each command so the shell reads it as a separate line.
     */
    public static final String LINE_SEPARATOR = "\n";
    public static final String SHELL_COMMAND = "";
    public static final String ROOT_SHELL_COMMAND = "";
    /**
     * Sent after all commands so the shell ends its input, letting the output reads reach end of
     * stream and waitFor return.
     */
    public static final String EXIT_COMMAND = "exit\n";

    /**
     * Execute the command
     *
     * @param command      command to execute
     * @param isRoot       whether the command needs root permission
     * @param isNeedResult whether the command needs result
     * @return command execute result
     */
    public static CommandResult runCommand(String command, boolean isRoot, boolean isNeedResult) {
        return runCommands(new String[]{command}, isRoot, isNeedResult);
    }

    /**
     * Execute the commands
     *
     * @param commands     commands to execute
     * @param isRoot       whether the commands need root permission
     * @param isNeedResult whether the command needs result
     * @return commands execute result
     */
    public static CommandResult runCommands(String[] commands, boolean isRoot, boolean isNeedResult) {
        // A null or empty array returns -1 with both messages null and starts no process.
        if (commands == null || commands.length == 0) {
            return new CommandResult(-1, null, null);
        }
        // Stays -1 unless waitFor completes, so any exception before it yields -1.
        int commandResult = -1;
        Process process = null;
        BufferedReader successReader = null;
        BufferedReader errorReader = null;
        StringBuilder successResult = null;
        StringBuilder errorResult = null;
        DataOutputStream os = null;
        try {
            // isRoot only chooses which of the two constants is executed.
            process = Runtime.getRuntime().exec(isRoot ? ROOT_SHELL_COMMAND : SHELL_COMMAND);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped while the rest still run.
                if (command == null) {
                    continue;
                }
                os.write(command.getBytes());
                os.writeBytes(LINE_SEPARATOR);
                os.flush();
            }
            os.writeBytes(EXIT_COMMAND);
            os.flush();
            // When no result is wanted, both messages stay null in the returned result.
            if (isNeedResult) {
                successResult = new StringBuilder();
                errorResult = new StringBuilder();
                successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                // Standard output is read to the end before standard error, and lines are joined
                // with no separator, so output "a\nb" becomes "ab".
                while ((line = successReader.readLine()) != null) {
                    successResult.append(line);
                }
                while ((line = errorReader.readLine()) != null) {
                    errorResult.append(line);
                }
            }
            commandResult = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successReader != null) {
                    successReader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after the streams are closed, even when an exception was caught.
            if (process != null) {
                process.destroy();
            }
        }
        // A null message means output was not requested or a failure happened before the builders
        // were created; an empty string means the stream produced nothing.
        return new CommandResult(commandResult, successResult == null ? null : successResult.toString(), errorResult == null ? null : errorResult.toString());
    }


    /**
     * Pairs the exit code with the collected output and error text in public fields.
     */
    public static class CommandResult {
        /**
         * result of command
         **/
        public int result;
        /**
         * success message of command result
         **/
        public String successMsg;
        /**
         * error message of command result
         **/
        public String errorMsg;

        /**
         * Leaves both messages null.
         */
        public CommandResult(int result) {
            this.result = result;
        }

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
