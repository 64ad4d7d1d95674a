package client.pd;

import client.dm.ClientConfig;
import client.net.ServerConnectionHandler;
import client.ui.UIView;

import common.dm.Constants;
import common.dm.FileTransfer;
import common.dm.VersionInfo;
import common.pd.CommandLineParser;
import common.pd.DynamicClassLoader;
import common.pd.Encoder;
import common.pd.Logging;
import common.pd.ProcessExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Business logic / presentation logic of the client side.
 */
public class UI extends Observable {

    // model attributes
    private UIView uiv;
    private DefaultMutableTreeNode root;
    private DefaultTreeModel treeModel;
    private ObsUpdCmd obsCmd;
    private Logging log = Logging.getLogger(Logging.PackageName.client);

    // controller attributes
    private ClientConfig clientConfig;
    private ServerConnectionHandler serverConnection;
    private HashMap<String,DefaultMutableTreeNode> treeElements;

    /**
     * Constructor of the User interface. Initialize all needed objects.
     */
    public UI(String[] args) {

        // File and console logging start off, and the command line parameters parsed next may turn
        // them back on.
        log.disableLogFile();
        log.disableSysout();
        CommandLineParser.parseLogParameters(log, args);
        log.logger().info(log.getTimestamp());
        log.logger().info("Starting ExRep-Client v" + new VersionInfo());

        // initialize client configuration
        clientConfig = new ClientConfig(log);
        // The config is loaded before the view is built, because the view's language and the first
        // notification read from it.
        clientConfig.load();

        // create the main User Interface
        uiv = new UIView(this);
        // The view is registered before any notification so that it receives the connection
        // details sent by setClientConfig.
        addObserver(uiv);
        serverConnection = new ServerConnectionHandler(clientConfig,this);

        uiv.UIViewInit();
        uiv.setCurrentLocal(clientConfig.getLanguage());
        uiv.pack();
        uiv.repaint();
        uiv.setVisible(true);

        root = new DefaultMutableTreeNode(new NodeValue("Northfield",true));
        treeModel = new DefaultTreeModel(root);
        treeElements = new HashMap<String, DefaultMutableTreeNode>();
        setClientConfig();
    }

    /**
     * Set Connection details in Main Window and update the values from ClientConfig class
     */
    private void setClientConfig() {
        obsCmd = new ObsUpdCmd();
        obsCmd.setServerAddress(clientConfig.getServerAddress());
        obsCmd.setUserName(clientConfig.getUserName());
        // The stored password is kept as an MD5 hash, so the view receives a fixed placeholder
        // instead.
        obsCmd.setUserPassword("Default".toCharArray());
        obsCmd.setUseSSL(clientConfig.getUseSSL());
        // Observable.notifyObservers does nothing unless setChanged was called first. Every
        // notification in this class follows the same pair.
        setChanged();
        notifyObservers(obsCmd);
    }

    /**
     * Checks if obtained String contains node or leaf elements 
     * and creates branches of the tree automatically, 
     * notifies MainWindow to update JTree
     * @param message, uid of an exercise, its parts separated by punctuation
     */
    public void Message(String message,boolean download) {
        log.logger().finest("in Message now");

        DefaultMutableTreeNode parent = null;
        DefaultMutableTreeNode currentNode = null;
        Vector<DefaultMutableTreeNode> nodes = new Vector<DefaultMutableTreeNode>();
        // Any punctuation character separates parts, so "a.b.c" and "a-b_c" both give a, b and c.
        // A message made only of punctuation gives no parts, which leaves nodes empty, and
        // lastElement() below then throws.
        String[] msgs = message.split("\\p{Punct}");
        String key = "";
        // The download argument is always overwritten. Only first-level parts get true and every
        // deeper part gets false.
        for(int i=0; i<msgs.length;i++){
            if(i==0){
                download=true;
                parent=root;
            }else{
                download = false;
                // nodes receives exactly one entry per part, found or created, so index i-1 is
                // always the previous part's node.
                parent = nodes.get(i-1);
            }
            // Keys hold the whole path with a leading dot, for example ".a" and then ".a.b". Equal
            // names under different parents stay separate, and a repeated uid reuses its existing
            // nodes instead of duplicating them.
            key += "." + msgs[i];
            currentNode = treeElements.get(key);
            if(currentNode == null){
                log.logger().finest("Not found in tree, create new one");
                currentNode = new DefaultMutableTreeNode(new NodeValue(msgs[i],download));
                // Direct children of the root are flagged so they can be told apart from deeper
                // nodes.
                if(parent==root){
                    ((NodeValue)currentNode.getUserObject()).setAfterRoot(true);
                }
                treeElements.put(key, currentNode);
                nodes.add(currentNode);
                log.logger().finest("Node is: "+nodes.get(i));
                // Nodes are appended as the parent's last child, and the model notifies its
                // listeners of the insert.
                treeModel.insertNodeInto(currentNode, parent, treeModel.getChildCount(parent));
            }else{
                nodes.add(currentNode);
            }
        }
        log.logger().finest("treeElements after load: "+ treeElements.toString());
        // The directory mirrors the tree path under the work directory. Parts a and b give
        // workDir/a/b. mkdirs creates missing parents, and its result is only logged.
        createDirectory(msgs);
        // send new UI data
        obsCmd = new ObsUpdCmd();
        obsCmd.setTreeModel(treeModel);
        obsCmd.setNewNode(nodes.lastElement());
        log.logger().finest("last node element: "+nodes.lastElement());
        setChanged();
        notifyObservers(obsCmd);
    }

    /**
     * Creates the directory for a obtained message
     * @param msgs String of the message
     */
    private void createDirectory(String[] msgs) {
        String Dir = Constants.clientDefaultWorkDir;
        for (String sTemp : msgs) {
            Dir += File.separator+sTemp;
        }

        File fTemp = new File(Dir);
        if(!fTemp.exists()){
           log.logger().finest("Directory "+fTemp.toString()+" created: "+fTemp.mkdirs());
        }
        log.logger().finest("Absolutname: "+fTemp.getAbsolutePath());
    }

    /**
     * Deletes all selected nodes from Tree and their files and directories
     * @param nodeVector, Vector which contains all selected treeNodes
     */
    public void DeleteSelected(Vector<DefaultMutableTreeNode> nodeVector){
        log.logger().finest("Selected nodeVector: "+nodeVector.toString());

        File f = null;
        // This is the same work directory Message uses, resolved against the current directory so
        // it points at the same place.
        String basePath = new File("").getAbsoluteFile() + File.separator + Constants.clientDefaultWorkDir;
        String path = basePath;
        for(DefaultMutableTreeNode nTemp: nodeVector){
           path = basePath;
           // This only clears map entries for the subtree. The nodes themselves leave the tree
           // together with nTemp below.
           removeChildElements(nTemp);
           // values().remove drops the first entry whose value is this node.
           treeElements.values().remove(nTemp);
           //extraxt path for delete
           TreeNode[] nodes = treeModel.getPathToRoot(nTemp);
            // Index 0 is the root and is skipped. Each remaining node's string form must match the
            // directory name Message created for it, or the wrong file is targeted.
            for (int i = 1; i < nodes.length; i++) {
                path += File.separator+nodes[i];
            }
            f = new File(path);
            log.logger().finest("Pathname on delete: " + f);
            log.logger().finest("is directory: " + f.isDirectory());
            // delete node from tree

            treeModel.removeNodeFromParent(nTemp);
            // File.delete fails on a non-empty directory, so the directory's contents are removed
            // first.
            if (f.isDirectory()) {
                deleteFiles(f.listFiles());
                f.delete();
            }else{

                f.delete();
            }
         

        }
        log.logger().finest("Elemente after delete: "+treeElements.toString());
        obsCmd = new ObsUpdCmd();
        obsCmd.setTreeModel(treeModel);
        setChanged();
        notifyObservers(obsCmd);
    }

    /**
     * Remove all child of given element
     * @param temp, treeNode from which childs should be removed
     */
    private void removeChildElements(DefaultMutableTreeNode temp) {
        log.logger().finest("Going to remove from childs "+temp.toString());
        // Leaves lose their map entry directly. Inner nodes have their children cleared first,
        // then lose their own entry.
        for (int i = 0 ; i <temp.getChildCount(); i++) {
            if(temp.getChildAt(i).getChildCount() == 0){

                treeElements.values().remove(temp.getChildAt(i));
                log.logger().finest("Removed element from hashMap: "+temp.getChildAt(i).toString());
            }else{
                log.logger().finest("Remove befor delete files");
                removeChildElements((DefaultMutableTreeNode)temp.getChildAt(i));
                log.logger().finest("Return form remove is: "+treeElements.values().remove(temp.getChildAt(i)));
                log.logger().finest("Remove now the empty dir "+temp.getChildAt(i));
            }
        }
    }

    /**
     * Deletes the given files, directories recursively with their content
     * @param files
     */
    private void deleteFiles(File[] files)
    {
        for(File fTemp : files)
        {
            // list() returns null for anything that is not a readable directory, which is how
            // plain files are told apart from directories.
            if(fTemp.list() == null){
                log.logger().finest("file to delete: "+fTemp.toString());
                fTemp.delete();
            }else{
                log.logger().finest("has numbers of files or dirs: "+fTemp.list().length);
                deleteFiles(fTemp.listFiles());
                fTemp.delete();
            }
        }
    }
   
    /*====================================================================
                                Methods of Menubar (Settings)
    =====================================================================*/

    /**
     * Function to compare ald and user entered password
     * @return true if passwords are equal else false
     */
    public boolean checkOldPassword(char[] oldPassword){
        String oldPwdMd5 = Encoder.getMD5Hash(String.valueOf(oldPassword));
        log.logger().finest("Entered password converted to md5");
        String currentPassword = clientConfig.getUserPassword();
        // The entered password is compared as an MD5 hash against the stored value. The length
        // check only short-circuits unequal strings.
        if(currentPassword.length() == oldPwdMd5.length()){
            if(currentPassword.compareTo(oldPwdMd5)==0){
                return true;
            }
        }
        return false;
    }

    /**
     * Function to change new user password, send message to server
     * and write new password in config file
     * @param newPassword
     */
    public boolean changePassword(char[] newPassword){
        if(serverConnection.dologin(40008)){
            Vector<String> comands = new Vector<String>();
            comands.add("set password " + String.valueOf(newPassword));
            // Any non-null answer counts as acceptance. The local hash and config change only
            // after it, so a refused change leaves the stored password as it was.
            if (serverConnection.sendRequest(comands) != null) {
                String newPwdMd5 = Encoder.getMD5Hash(String.valueOf(newPassword));
                clientConfig.setUserPasswordMD5(newPwdMd5);
                clientConfig.write();
                // Only the length reaches the view, never the characters.
                updatePasswordFields(newPassword.length);
                return true;
            }
            log.logger().warning("Could not change password on Server");
        }else{
            log.logger().warning("Could not login, to change password");
        }
        return false;
    }

    /**
     * Checks if new obtained argument diffs from old one
     * @param ipAddress, given server address
     * @return false if new address equals to old one else returns true
     */
    public boolean newIpAddress(String ipAddress){
        if(clientConfig.getServerAddress().compareTo(ipAddress)==0){
            return false;
        }
        return true;
    }
    /**
     * Saves new given ip address into the client configuration,
     * next time module connect to this ip adress
     * @param ipAddress, given new ip address
     */
    public void setIpAddress(String ipAddress){
        clientConfig.setServerAddress(ipAddress);
        clientConfig.write();
        obsCmd = new ObsUpdCmd();
        obsCmd.setServerAddress(ipAddress);
        setChanged();
        notifyObservers(obsCmd);
    }

    /**
     * Checks if new obtained argument diffs from old one
     * @param user, name of given user
     * @return false if new addres equals to old one else returns true
     */
    public boolean newUser(String user){
        if(clientConfig.getUserName().compareTo(user)==0){
            return false;
        }
        return true;
    }
    
    /**
     * Sets new user in clientConfig
     * @param user, given new user name
     */
    public void setUser(String user){
        clientConfig.setUserName(user);
        clientConfig.write();
        obsCmd = new ObsUpdCmd();
        obsCmd.setUserName(user);
        setChanged();
        notifyObservers(obsCmd);
    }
    
     /**
     * Saves new password into clientConfig
     * Sends new localPassword to UIView
     * @param newPassword
     */
    public void setLocalPassword(char[] newPassword){
        String newPwdMd5 = Encoder.getMD5Hash(String.valueOf(newPassword));
        clientConfig.setUserPasswordMD5(newPwdMd5);
        clientConfig.write();
        obsCmd = new ObsUpdCmd();
        obsCmd.setUserPassword(newPassword);
        setChanged();
        notifyObservers(obsCmd);
    }

    /*====================================================================
                                Methods of Menubar (Tree)
    =====================================================================*/

    /**
     * Builds upload requests for all selected leaf nodes and sends them
     * @param selectedNodes
     * @return false if a login failed, else true
     */
    public boolean upload(Vector<DefaultMutableTreeNode> selectedNodes){
        String req="get upload class";
        String param = "";
        String basePath = new File("").getAbsolutePath()+File.separator+Constants.clientDefaultWorkDir;
        String path = basePath;
        Vector<Request> requests = new Vector<Request>();
        for (DefaultMutableTreeNode temp: selectedNodes) {
            path = basePath;
            TreeNode[] nodes = treeModel.getPathToRoot(temp);
            // extract String for parameter (param) of request 
            for(int i =1;i<nodes.length;i++){
                if(i==nodes.length-1){
                    param +=nodes[i];
                }else{
                    param +=nodes[i]+".";
                }
                path +=File.separator+nodes[i];
            }

            log.logger().finest("Following Request generated: "+req);
            log.logger().finest("Path is: "+path);
            log.logger().finest("uid: "+param);
            // The last path element is temp itself, so only leaf nodes become requests. param is
            // cleared after every node, including skipped ones.
            if(nodes[nodes.length-1].isLeaf()){
                requests.add(new Request(req,param,path,temp));
            }
            param ="";
        }
        return sendUploadRequest(requests);
    }
    
    /**
     * Fetches and runs the upload class for each request, then lets the server execute the job
     * @param requests
     * @return false if a login failed, else true
     */
    private boolean sendUploadRequest(Vector<Request> requests) {
        for (Request rTemp : requests) {

            // *** UPLOAD START

            if(!serverConnection.dologin(40000)) {
                return false;
            }

            // indicate on UI as first entry of the log window
            newLogMessage("connected");

            // FIRST GET THE jar and corresponding filePath
            Vector<String> comands = new Vector<String>();
            comands.add((rTemp.getCommand())+" "+rTemp.getParameter());
            Vector<String> answer = serverConnection.sendRequest(comands);
            if (answer == null || answer.isEmpty()) {
                ((NodeValue)rTemp.getNode().getUserObject()).setError(true);
                newLogMessage("uploadFailed");
                continue;
            }

            FileTransfer fileTransfer = new FileTransfer(log);
            fileTransfer.setFile(answer.firstElement(),rTemp.getPath()); // sets attributes

            fileTransfer.writeFile();
            // *** LOGIN AGAIN
            serverConnection.dologin(40000);

            // *** RUN THE DYNAMICALLY LOADED UPLOAD CLASS
            log.logger().info("Now starting dynamic class...");
            
            ExRepData erd = new ExRepData();
            erd.setLogger(log);
            erd.setExercisePath(rTemp.getPath());
            erd.setExerciseUID(rTemp.getParameter());
            erd.setSocket(serverConnection.getSocket());
            erd.setServerReader(serverConnection.getBufferedReader());
            erd.setServerWriter(serverConnection.getPrintStream());

            DynamicClassLoader dcl = new DynamicClassLoader(log);
            dcl.loadClass(fileTransfer.getClassPath(),
                    fileTransfer.getClassName(),
                    new Class[] { ExRepData.class },
                    new Object[] { erd });

            // The unboxing cast throws NullPointerException if execute returns null.
            boolean res = (Boolean) dcl.executeMethod("execute");
            
            if(res == true) {
                log.logger().info("execute() of dynamic upload class returned successfully");
                newLogMessage("uploadFinished");

                comands.clear();
                comands.add("execute uid "+rTemp.getParameter());
                
                // get the result from running the job on the server
                Vector<String> lastAnswer = new Vector<String>();
                serverConnection.sendRequest(comands, lastAnswer);
                
                log.logger().info("lastAnswer.size(): "+lastAnswer.size());
                final String result = lastAnswer.isEmpty() ? null : lastAnswer.lastElement();
                log.logger().info("result: >"+result+"<");

                // Only an answer whose first three characters are "210" marks the node uploaded.
                // An answer shorter than three characters makes substring throw.
                if(result != null && result.substring(0,3).equals(Integer.toString(210))){
                    ((NodeValue)rTemp.getNode().getUserObject()).setUploaded(true);
                    newLogMessage("jobExecutionSuccess");
                }else{
                    ((NodeValue)rTemp.getNode().getUserObject()).setError(true);
                    newLogMessage("jobExecutionError");
                }
            } else {
                log.logger().warning("execute() of dynamic upload class returned with an error");
                ((NodeValue)rTemp.getNode().getUserObject()).setError(true);
                newLogMessage("uploadFailed");
            }

            // *** NOW CLOSE THE CONNECTION
            serverConnection.close();
            // *** UPLOAD FINISHED
        }
        return true;
    }

    /**
     * Builds download requests for all selected leaf nodes and sends them
     * @param selectedNodes
     * @return false if a login failed, else true
     */
    public boolean download(Vector<DefaultMutableTreeNode> selectedNodes){
        String req="get download class";
        String param = "";
        String basePath = new File("").getAbsolutePath()+File.separator+Constants.clientDefaultWorkDir;
        String path = basePath;
        Vector<Request> requests = new Vector<Request>();
        for (DefaultMutableTreeNode temp: selectedNodes) {
            path = basePath;
            TreeNode[] nodes = treeModel.getPathToRoot(temp);
            // extract String for parameter (param) of request
            for(int i =1;i<nodes.length;i++){
                if(i==nodes.length-1){
                    param +=nodes[i];
                }else{
                    param +=nodes[i]+".";
                }
                path +=File.separator+nodes[i];
            }

            log.logger().finest("Following Request generated: "+req);
            log.logger().finest("Path is: "+path);
            if(nodes[nodes.length-1].isLeaf()){
                requests.add(new Request(req,param,path,temp));
            }
            param ="";
        }
        return sendDownloadRequest(requests);
    }

    /**
     * Fetches and runs the download class for each request, then runs the exercise script
     * @param requests
     * @return false if a login failed, else true
     */
    private boolean sendDownloadRequest(Vector<Request> requests) {
        for (Request rTemp : requests) {

            // *** DOWNLOAD STARTING POINT
            if(!serverConnection.dologin(40000)){
                return false;
            }
            // indicate on UI as first entry of the log window
            newLogMessage("connected");

            // 1) GET THE jar for downloading files or process
            Vector<String> comands = new Vector<String>();
            comands.add((rTemp.getCommand())+" "+rTemp.getParameter());
            Vector<String> answer = serverConnection.sendRequest(comands);
            if (answer == null || answer.isEmpty()) {
                ((NodeValue)rTemp.getNode().getUserObject()).setError(true);
                newLogMessage("downloadFailed");
                continue;
            }

            // write data return from server to a JAR file
            FileTransfer fileTransfer = new FileTransfer(log);
            fileTransfer.setFile(answer.firstElement(),rTemp.getPath()); // sets attributes

            fileTransfer.writeFile();
            // *** LOGIN AGAIN
            serverConnection.dologin(40000);

            // *** RUN THE DYNAMICALLY LOADED DOWNLOAD CLASS
            log.logger().info("Now starting dynamic class...");
            ExRepData erd = new ExRepData();
            erd.setLogger(log);
            erd.setExercisePath(rTemp.getPath());
            erd.setExerciseUID(rTemp.getParameter());
            erd.setSocket(serverConnection.getSocket());
            erd.setServerReader(serverConnection.getBufferedReader());
            erd.setServerWriter(serverConnection.getPrintStream());

            DynamicClassLoader dcl = new DynamicClassLoader(log);
            dcl.loadClass(fileTransfer.getClassPath(),
                    fileTransfer.getClassName(),
                    new Class[] { ExRepData.class },
                    new Object[] { erd });

            boolean res = (Boolean) dcl.executeMethod("execute");
            // The connection is closed before runScript, because runScript opens its own login.
            serverConnection.close();
            if(res==true) {
                log.logger().info("execute() of dynamic download class returned successfully");
                ((NodeValue)rTemp.getNode().getUserObject()).setDownloaded(true);
                newLogMessage("downloadFinished");
                runScript(rTemp);
            } else {
                log.logger().warning("execute() of dynamic download class returned with an error");
                ((NodeValue)rTemp.getNode().getUserObject()).setError(true);
                newLogMessage("downloadFailed");
            }
        }
        return true;
    }

    /**
     * Fetches the script of an exercise and its arguments from the server and runs it
     * @param request
     */
    private void runScript(Request request) {
        if(serverConnection.dologin(40000)){

            // indicate on UI as first entry of the log window
            newLogMessage("connected");

            Vector<String> comands = new Vector<String>();
            comands.add(("get script uid "+request.getParameter()));
            Vector<String> answer = serverConnection.sendRequest(comands);

            if (answer != null && !answer.isEmpty()) {
                // write new Script to file
                FileTransfer fileTransfer = new FileTransfer(log);
                fileTransfer.setFile(answer.firstElement());

                // The server names the script's parent directory, and it is placed beneath the
                // exercise path.
                String newPath = request.getPath()+File.separator+fileTransfer.getFileParent();
                fileTransfer.setFileParent(newPath);
                fileTransfer.writeFile();

                fileTransfer.setExecutable(true);
                fileTransfer.setWritable(true);
                fileTransfer.setReadable(true);


                // login again
                serverConnection.dologin(40000);
                // get the arguments from server
                comands = new Vector<String>();
                comands.add(("get script arguments uid "+request.getParameter()));
                Vector<String> args = serverConnection.sendRequest(comands);
                if (args == null) {
                    newLogMessage("scriptRunNotOk");
                    return;
                }
                // the script path comes first, followed by its arguments
                args.add(0, fileTransfer.getAbsoluteFilePath());

                ProcessExecutor pe = new ProcessExecutor(log);
                pe.setArguments(args);
                // The process runs inside the directory the script was written to. That is the
                // exercise path plus the parent given by the server.
                pe.setWorkingDir(new File(newPath).getAbsoluteFile().toString());

                // If the process cannot be started, no log message is sent to the view.
                if(pe.startProcess()) {
                    int retVal = pe.waitForProcess();
                    if(retVal == 0) {
                        log.logger().finest("Process UID \""+request.getParameter()+"\" successfully executed in " + pe.getExecutionTime() + "ms");
                        newLogMessage("scriptRunOk");
                    } else {
                        log.logger().severe("Execution of process UID \""+request.getParameter()+"\" failed with exit code "+retVal);
                        newLogMessage("scriptRunNotOk");
                    }
                }
            } else {
                log.logger().fine("Nothing to execute");
            }
        } else {
            newLogMessage("loginFailed");
        }
    }

    /**
     * Connect to the given server, storing its address if it changed,
     * ask for uids and generate tree structure for uids
     * @param serverIP
     */
    public boolean connect(String serverIP){
        // The comparison ignores case, unlike newIpAddress, so a change only in letter case is
        // neither stored nor announced.
        if(!serverIP.equalsIgnoreCase(clientConfig.getServerAddress())){
            clientConfig.setServerAddress(serverIP);
            clientConfig.write();
            obsCmd = new ObsUpdCmd();
            obsCmd.setServerAddress(serverIP);
            setChanged();
            notifyObservers(obsCmd);
        }
        Vector<String> uids;
        if(serverConnection.dologin(40000)){
            log.logger().fine("Sucessfully connected to server");
            newLogMessage("connected");
            Vector<String> comands = new Vector<String>();
            comands.add("get exercises");
            // Message reuses existing nodes, so connecting again does not duplicate the tree.
            if((uids = serverConnection.sendRequest(comands)) != null){
                for (String sTemp : uids) {
                    Message(sTemp,false);
                }
            }
            // This is sent even when the exercise list came back null.
            newLogMessage("readyForDownload");
            return true;
        }else{
            log.logger().warning("Could not login, to test connection and download exercises");
            newLogMessage("loginFailed");
            return false;
        }
    }

    /**
     * Requests the results of the exercise of the selected node
     * @param selectedNode
     * @return false if the login failed, else true
     */
    public boolean getResults(DefaultMutableTreeNode selectedNode){
        String uid = "";
        TreeNode[] nodes = treeModel.getPathToRoot(selectedNode);
        // extract String for parameter (param) of request
        for(int i =1;i<nodes.length;i++){
            if(i==nodes.length-1){
                uid +=nodes[i];
            }else{
                uid +=nodes[i]+".";
            }
        }
        log.logger().finest("uid for Requests: "+uid);

        // The command ends in a space because the uid is appended to it directly.
        Request request = new Request("get results uid ",uid,null,selectedNode);
        return sendResultRequest(request);
       
    }
    /**
     * Fetches results, separator and sort column from the server and passes them as table model to the view
     * @param request
     * @return false if the login failed, else true
     */
    private boolean sendResultRequest(Request request) {
        if(serverConnection.dologin(40000)){
            Vector<String> comands = new Vector<String>();
            comands.add(request.getCommand()+request.getParameter());
            comands.add("get separator uid "+request.getParameter());
            comands.add("get sort column uid "+request.getParameter());
            Vector<String> results;
            if((results = serverConnection.sendRequest(comands)) != null){
                for (String sTemp : results) {
                    log.logger().finest("Results: "+sTemp);
                }
            } else {
                return false;
            }
            // The three commands' answers arrive in one vector, with the separator and the sort
            // column as the last two entries. They are taken off the end in reverse order, sort
            // column first. A sort column that is not a number makes the Integer constructor throw
            // NumberFormatException.
            int sortedColumn = new Integer(results.remove(results.size()-1)).intValue();
            String separator = results.remove(results.size()-1);
            log.logger().finest("sortedColumn is: "+sortedColumn);
            log.logger().finest("Seprator is: "+separator);
            Vector<Vector<String>> data = new Vector<Vector<String>>();
            Vector<String> dataColumn = new Vector<String>();
            for (String temp : results) {
                // Pattern.quote makes separators such as "|" or "." match literally instead of as
                // regex syntax.
                for (String element : temp.split(Pattern.quote(separator))) {
                    dataColumn.add(element);
                }
               data.add(dataColumn);
               // A fresh vector is used for every row so rows don't share one list.
               dataColumn = new Vector<String>();
            }
            obsCmd = new ObsUpdCmd();
            obsCmd.setDefaultColumn(sortedColumn);
            // remove first entry and use it as column name
            obsCmd.setTableModel(new DefaultTableModel(data, data.remove(0)));
            setChanged();
            notifyObservers(obsCmd);
            return true;
        }else{
            log.logger().warning("Could not login, to test connection and download exercises");
            newLogMessage("loginFailed");
            return false;
        }
    }


    /*====================================================================
                                Getter/ Setter for UIView
    =====================================================================*/

    /**
     * Splits the semicolon separated job queue and passes it to the view
     * @param queue
     */
    public void updateJobQueue(String queue){
        Vector<String> jobQueue = new Vector<String>();
        // split drops trailing empty strings, so "a;b;" gives a and b. An empty queue gives one
        // empty entry.
        for(String temp:queue.split(";")){
            jobQueue.add(temp);
        }
        obsCmd = new ObsUpdCmd();
        obsCmd.setQueue(jobQueue);
        setChanged();
        notifyObservers(obsCmd);
    }

    /**
     * Generates log message and passes it to the observers
     * @param message, 
     */
    public void newLogMessage(String message){
        obsCmd = new ObsUpdCmd();
        obsCmd.setLogMessage(message);
        setChanged();
        notifyObservers(obsCmd);
    }

    /*====================================================================
                                Getter/ Setter for Main
    =====================================================================*/

    /**
     * Returns UIView
     * @return UIView
     */
    public UIView getUIView(){
        return uiv;
    }

    /**
     * @return the configured user name
     */
    public String getUser() {
        return clientConfig.getUserName();
    }

    /**
     * Saves the given locale into the client configuration
     * @param locale
     */
    public void saveLocale(Locale locale) {
        clientConfig.setLanguage(locale);
        clientConfig.write();
    }

    /**
     * @return true if this is the first login of the user
     */
    public boolean firstUserLogin() {
        return clientConfig.firstUserLogin();
    }

    /**
     * Update password length
     */
    private void updatePasswordFields(int passwordLength) {
        if(clientConfig.firstUserLogin()) {
            clientConfig.setFirstUserLogin(false);
            getUIView().getPasswordDialog().enableOldPassword();
        }

        String pseudoPwd = "";
        // The view shows digits counting up from 1, so length 4 gives "1234". From length 10
        // onward each step adds two characters.
        for(int j = 1; j <= passwordLength; j++) {
            pseudoPwd += String.valueOf(j);
        }
        getUIView().setPasswordField(pseudoPwd);
    }

    /**
     * This reflects only the command of the most recent notification.
     */
    public String getObserverCmdMessage() {
        return obsCmd.getLogMessage();
    }
}
