/*
 * Runs one client's line-based command session against an exercise repository. doCommunication
 * reads a command line, picks a branch by a case-insensitive match on the whole line or its
 * leading words, and replies with plain lines, mostly encoded file contents, followed by a status
 * set through setSuccessMsg or setErrorMsg. Most commands first look up an exercise by UID through
 * checkExerciseExists and send nothing more when it yields null. Uploaded files are staged in the
 * exercise's temp folder, which set exercise uid clears first, and execute uid then runs the
 * exercise script in that folder and stores the result per user, so a client uploads before it
 * executes.
 */
package server.net;

import common.dm.FileLoader;
import common.dm.FileTransfer;
import common.pd.Exercise;
import common.pd.ProcessExecutor;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import server.pd.ExRepServer;

/**
 * Handles the connection between server and client.
 * 
 */
public class ClientConnectionHandler extends ConnectionHandler {

    /**
     * Creates a new instance.
     * 
     * @param   exRepServer  ExRepServer which holds the exercises
     * @param   cqe          connection queue element with connection data
     */
    public ClientConnectionHandler(ExRepServer exRepServer, ConnectionQueueElement cqe) {
        // The streams, user, logger and input buffer used by doCommunication are not declared in
        // this class and come from the inherited state.
        super(exRepServer, cqe);
    }

    /**
     * Receive commands from client and send result to client.
     * 
     * @throws IOException  if the connection is lost
     */
    @Override
    public void doCommunication() throws IOException {
        // Each pass handles one command line. The only normal exit is the break for exit or quit;
        // otherwise the loop ends only when reading throws IOException, which propagates to the
        // caller.
        while (true) {
            // Matching below lowercases only a copy of the line, so checkExerciseExists still
            // receives the UID in the case the client typed it.
            input = in.readLine();
            log.logger().info("Received command \"" + input + "\"");
            
            // command: ping
            // =============
            if (input.equalsIgnoreCase("ping")) {
                sendPong();
            }
            
            // command: help
            // =============
            else if (input.equalsIgnoreCase("help")) {
                sendHelp();
            }

            // command: get download class [uid]
            // =================================
            else if (input.toLowerCase().startsWith("get download class")) {
                // The index passed to checkExerciseExists counts the words of the command from 1,
                // so the UID is the word after "get download class", as the client sends it. It
                // returns null for an unknown UID, and every branch then sends nothing more.
                Exercise ex = checkExerciseExists(input, 4);
                if (ex != null) {
                    boolean success = false;
                    String base64 = null;
                    String uid = ex.getExerciseUID();
                    String classFile = ex.getExerciseDownloadClass();
                    // An unset or empty class name skips the exercise-specific lookup, and a null
                    // result from getBase64Encoded also leaves base64 null; both cases fall
                    // through to the bundled default class below.
                    if (classFile != null && classFile.length() > 0) {
                        base64 = ex.getBase64Encoded(ex.getConfigFolderCanonicalPath(), classFile);
                    }
                    if (base64 == null) {
                        log.logger().info("No dynamic download class given in exercise with UID \"" + uid + "\", sending default one");
                        FileTransfer ft = new FileTransfer(log);
                        // The default class is read by its bare file name; if that also yields
                        // null, nothing is printed and only the error status reaches the client.
                        base64 = ft.readFile("DynamicDownload.class");
                    }
                    // Exactly one encoded line is sent when a class was found, so success is
                    // simply whether base64 is non-null.
                    if (base64 != null) {
                        out.println(base64);
                        success = true;
                    }
                    if (success) {
                        setSuccessMsg("Download class file for UID \"" + uid + "\" sent successfully");
                    } else {
                        setErrorMsg("Download class file for UID \"" + uid + "\" not found");
                    }
                }
            }

            // command: get upload class [uid]
            // ===============================
            else if (input.toLowerCase().startsWith("get upload class")) {
                Exercise ex = checkExerciseExists(input, 4);
                if (ex != null) {
                    boolean success = false;
                    String base64 = null;
                    String uid = ex.getExerciseUID();
                    // Same fallback chain as the download class, with DynamicUpload.class as the
                    // default.
                    String classFile = ex.getExerciseUploadClass();
                    if (classFile != null && classFile.length() > 0) {
                        base64 = ex.getBase64Encoded(ex.getConfigFolderCanonicalPath(), classFile);
                    }
                    if (base64 == null) {
                        log.logger().info("No dynamic upload class given in exercise with UID \"" + uid + "\", sending default one");
                        FileTransfer ft = new FileTransfer(log);
                        base64 = ft.readFile("DynamicUpload.class");
                    }
                    if (base64 != null) {
                        out.println(base64);
                        success = true;
                    }
                    if (success) {
                        setSuccessMsg("Upload class file for UID \"" + uid + "\" sent successfully");
                    } else {
                        setErrorMsg("Upload class file for UID \"" + uid + "\" not found");
                    }
                }
            }
            
            // command: get script uid [uid]
            // =============================
            else if (input.toLowerCase().startsWith("get script uid")) {
                Exercise ex = checkExerciseExists(input, 4);
                if (ex != null) {
                    String uid = ex.getExerciseUID();
                    String scriptFile = ex.getExerciseDownloadExecuteScript();
                    // Unlike the class commands there is no default script: an unset or empty name
                    // is reported as success without any encoded line, so a reply with no payload
                    // can still be a success.
                    if (scriptFile != null && scriptFile.length() > 0) {
                        String base64 = ex.getBase64Encoded(ex.getConfigFolderCanonicalPath(), scriptFile);
                        if (base64 != null) {
                            out.println(base64);
                            setSuccessMsg("Download script for UID \"" + uid + "\" sent successfully");
                        } else {
                            setErrorMsg("Download script for UID \"" + uid + "\" not found/missing");
                        }
                    } else {
                        setSuccessMsg("No download script for UID \"" + uid + "\" given in exercise");
                    }
                }
            }
            
            // command: get script arguments uid [uid]
            // =======================================
            else if (input.toLowerCase().startsWith("get script arguments uid")) {
                Exercise ex = checkExerciseExists(input, 5);
                if (ex != null) {
                    // Each configured parameter goes on its own line in stored order; an empty
                    // list sends only the status.
                    Vector<String> args = ex.getExerciseDownloadExecuteParams();
                    for (String arg : args) {
                        out.println(arg);
                    }
                    setSuccessMsg("Arguments listing finished");
                }
            }

            // command: get exercises
            // ======================
            else if (input.equalsIgnoreCase("get exercises")) {
                sendExercises();
            }
            
            // command: get exercise uid [uid]
            // ===============================
            else if (input.toLowerCase().startsWith("get exercise uid")) {
                Exercise ex = checkExerciseExists(input, 4);
                if (ex != null) {
                    boolean success = false;
                    String uid = ex.getExerciseUID();
                    // Files go out in stored order, one encoded file per line. The first file that
                    // cannot be encoded ends the loop, so the client gets the lines already sent
                    // followed by the error status.
                    Vector<String> files = ex.getExerciseDownloadFiles();
                    for (String file : files) {
                        log.logger().finer("Trying to send file \"" + file + "\" to client");
                        String base64 = ex.getBase64Encoded(ex.getConfigFolderCanonicalPath(), file);
                        if (base64 != null) {
                            out.println(base64);
                            success = true;
                        } else {
                            log.logger().warning("File \"" + file + "\" for exercise \"" + uid + "\" not found");
                            success = false;
                            break;
                        }
                    }
                    // The download is counted for this user before the outcome is checked, so a
                    // send that stopped at a missing file is counted as well, and write stores the
                    // statistics at once.
                    ex.getExerciseStatistics().incrementDownload(this.user.getUserName());
                    ex.getExerciseStatistics().write();
                    if (success) {
                        setSuccessMsg("Exercise (" + uid + ") files sent successfully");
                    } else {
                        setErrorMsg("Could not send the exercise with UID " + uid);
                    }
                }
            }

            // command: set exercise uid [uid]
            // ===============================
            else if (input.toLowerCase().startsWith("set exercise uid")) {
                Exercise ex = checkExerciseExists(input, 4);
                if (ex != null) {
                    boolean success = false;
                    Vector<String> filesBase64 = new Vector<String>();
                    Vector<String> missingFiles = new Vector<String>();
                    FileTransfer fileTransfer = new FileTransfer(log);
                    String uid = ex.getExerciseUID();
                    // Clearing the temp folder first discards files from any earlier upload for
                    // this UID, so execute uid later sees only the files written in this session.
                    exRepServer.getExerciseHandler().deleteTempFolder(uid);
                    // The client sends one encoded file per line and ends with a line holding only
                    // a dot; lines are collected unchanged until then.
                    out.println("130 Send files, end with \".\" on a line by itself");
                    // receive files

                    while (true) {
                        input = in.readLine();
                        // The check uses equals, so only an exact single dot ends the upload; a
                        // dot with spaces or other characters is stored as a data line.
                        if (!input.equals(".")) {
                            filesBase64.add(input);
                        } else {
                            boolean found;
                            // Matching starts only after the terminator: each required upload file
                            // is searched for among all received lines, and a required file with
                            // no matching line is recorded as missing.
                            for (String file : ex.getExerciseUploadFiles()) {
                                found = false;
                                for (String fileBase64 : filesBase64) {
                                    // Every received line is decoded against every required file,
                                    // so the work grows with required files times received lines.
                                    // The target directory is taken from each required file's
                                    // parent path inside the temp folder, or is the temp folder
                                    // itself for a file without a parent path.
                                    String parent = new File(file).getParent();
                                    // setFile is called for every candidate line before the name
                                    // check, so the shared FileTransfer is reloaded on each
                                    // iteration and the following getFileName and writeFile use
                                    // the line just passed in.
                                    fileTransfer.setFile(fileBase64, ex.getTempFolderCanonicalPath() + (parent != null ? File.separator + parent : ""));
                                    String fileName = new File(file).getName();
                                    // Only the last path part is compared: for a required file
                                    // src/Main.java, a line whose file name is Main.java matches
                                    // and is written under the temp folder plus separator plus
                                    // src.
                                    if (fileTransfer.getFileName().equals(fileName)) {
                                        found = true;
                                        // The break keeps the first matching line, so a later line
                                        // carrying the same file name is never written for this
                                        // required file.
                                        fileTransfer.writeFile();
                                        break;
                                    }
                                }
    
                                if (found) {
                                    log.logger().finer("File \"" + file + "\" received from client");
                                } else {
                                    log.logger().finer("File \"" + file + "\" missing from client");
                                    missingFiles.add(file);
                                }
                            }
                            // Success needs every required file matched. Received lines that match
                            // nothing are ignored but still counted by filesBase64.size(), so
                            // three lines for two required files report three files received.
                            if (missingFiles.size() != 0) {
                                for (String file : missingFiles) {
                                    log.logger().warning("Missing file \"" + file + "\" for exercise UID " + uid);
                                }
                                success = false;
                            } else {
                                log.logger().info("Received all needed files for UID " + uid);
                                success = true;
                            }
                            break;
                        }
                    }
    
                    if (success) {
                        // Unlike downloads, an upload is counted for this user only when every
                        // required file arrived.
                        ex.getExerciseStatistics().incrementUpload(this.user.getUserName());
                        ex.getExerciseStatistics().write();
                        setSuccessMsg("Received " + filesBase64.size() + " file(s) for UID " + uid);
                    } else {
                        setErrorMsg("Error: Missing " + missingFiles.size() + " files for exercise with UID " + uid);
                    }
                }
            }
            
            // command: execute uid [uid]
            // ==========================
            else if (input.toLowerCase().startsWith("execute uid")) {
                Exercise ex = checkExerciseExists(input, 3);
                if (ex != null) {
                    // copy the custom shell script
                    String inFile = ex.getConfigFolderCanonicalPath() + File.separator + ex.getExerciseUploadExecuteScript();
                    // The script keeps the same relative name when copied from the config folder
                    // into the temp folder, so it runs beside the uploaded files; a subfolder in
                    // the script name appears under both folders.
                    String outFile = ex.getTempFolderCanonicalPath() + File.separator + ex.getExerciseUploadExecuteScript();
                    FileLoader.copyFile(inFile, outFile);
                    // construct the arguments for the shell script
                    String uid = ex.getExerciseUID();
                    // The script receives its own path, the configured upload parameters and
                    // then the ident.
                    Vector<String> args = ex.getExerciseUploadExecuteParams();
                    String userName = user.getUserName();
                    // The ident is the user name, an underscore, then two-digit year, month and
                    // day, an underscore and 24-hour hours, minutes and seconds; a run at 14:05:09
                    // gives an ident ending in _140509, so runs by one user differ when they start
                    // in different seconds.
                    DateFormat formatter = new SimpleDateFormat("yyMMdd_HHmmss");
                    Date date = Calendar.getInstance().getTime();
                    String timeStamp = formatter.format(date);
                    String ident = userName + "_" + timeStamp;
                    args.add(ident);
                    // set the first argument to the full path to the script
                    args.add(0, new File(outFile).getAbsolutePath());
                    // execute the shell script
                    ProcessExecutor pe = new ProcessExecutor(log);
                    pe.setArguments(args);
                    // The working directory is the folder holding the copied script, which is the
                    // temp folder unless the script name contains a subfolder.
                    pe.setWorkingDir(new File((new File(new File(outFile).getParent())).getAbsolutePath()));
                    // If the process cannot be started, the client gets a generic failure without
                    // an exit code.
                    if (pe.startProcess()) {
                        // The wait is bounded by the exercise's configured maximum, which the
                        // timeout message below reports in milliseconds.
                        int retVal = pe.waitForProcess(ex.getExerciseMaxExecTime());
                        if (retVal == 0) {
                            // With exit code 0 the result file is read from the temp folder and
                            // stored for this user; if it is missing, only a severe log entry is
                            // written and the client still gets the success status.
                            String base64 = ex.getBase64Encoded(ex.getTempFolderCanonicalPath(), ex.getExerciseUploadResultFile());
                            if (base64 != null) {
                                ex.getExerciseResults().addResult(user.getUserName(), base64);
                                log.logger().info("Successfully saved results file \"" + ex.getExerciseUploadResultFile() + "\"");
                                ex.getExerciseResults().write();
                            } else {
                                log.logger().severe("Exercise results file \"" + ex.getExerciseUploadResultFile() + "\" not found");
                            }
                            setSuccessMsg("Process UID \"" + uid + "\" successfully executed in " + pe.getExecutionTime() + "ms");
                        } else if (retVal == -90) {
                            setErrorMsg("Execution of process UID \"" + uid + "\" failed because it was interrupted by someone else");
                        } else if (retVal == -91) {
                            setErrorMsg("Killed process UID \"" + uid + "\" because it took more than " + ex.getExerciseMaxExecTime() + "ms to execute");
                        } else {
                            setErrorMsg("Execution of process UID \"" + uid + "\" failed with exit code " + retVal);
                        }
                    } else {
                        setErrorMsg("Execution of process UID \"" + uid + "\" failed");
                    }
                }
            }

            // command: get result uid [uid]
            // =============================
            else if (input.toLowerCase().startsWith("get result uid")) {
                Exercise ex = checkExerciseExists(input, 4);
                if (ex != null) {
                    // The header comes first, then this user's result list written with a single
                    // println.
                    out.println(ex.getExerciseResultHeader());
                    out.println(ex.getExerciseResultList(user.getUserName()));
                    setSuccessMsg("Listing result for \"" + user.getUserName() + "\" finished");
                }
            }
            
            // command: get results uid [uid]
            // ==============================
            else if (input.toLowerCase().startsWith("get results uid")) {
                Exercise ex = checkExerciseExists(input, 4);
                if (ex != null) {
                    out.println(ex.getExerciseResultHeader());
                    // After the header, every stored result goes on its own line in stored order.
                    Vector<String> results = ex.getExerciseResultsList();
                    for (String result : results) {
                        out.println(result);
                    }
                    setSuccessMsg("Listing results for UID \"" + ex.getExerciseUID() + "\" finished");
                }
            }

            // command: get separator uid [uid]
            // ================================
            else if (input.toLowerCase().startsWith("get separator uid")) {
                Exercise ex = checkExerciseExists(input, 4);
                if (ex != null) {
                    // One line carries the separator configured for the exercise's result file.
                    out.println(ex.getExerciseUploadResultSeparator());
                    setSuccessMsg("Results separator for UID \"" + ex.getExerciseUID() + "\" sent");
                }
            }
            
            // command: get sort column uid [uid]
            // ==================================
            else if (input.toLowerCase().startsWith("get sort column uid")) {
                Exercise ex = checkExerciseExists(input, 5);
                if (ex != null) {
                    // One line carries the configured column to sort results by.
                    out.println(ex.getExerciseUploadResultSortBy());
                    setSuccessMsg("Column number to sort for UID \"" + ex.getExerciseUID() + "\" sent");
                }
            }

            // command: get upload files uid [uid]
            // ===================================
            else if (input.toLowerCase().startsWith("get upload files uid")) {
                Exercise ex = checkExerciseExists(input, 5);
                if (ex != null) {
                    Vector<String> files = ex.getExerciseUploadFiles();
                    for (String file : files) {
                        // Each required upload file name goes on its own line, the same list that
                        // set exercise uid checks received files against.
                        out.println(file);
                    }
                    setSuccessMsg("All upload files for UID \"" + ex.getExerciseUID() + "\" sent");
                }
            }

            // command: exit/quit
            // ==================
            else if (input.equalsIgnoreCase("exit") || input.equalsIgnoreCase("quit")) {
                // Leaving the loop returns from doCommunication normally instead of through an
                // exception.
                break;
            }
            
            // unknown command
            // ===============
            else {
                // Any line matching no branch above, including an empty line, ends up here.
                sendUnknownCommand();
            }
        }
    }

}
