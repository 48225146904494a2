/*
 * Base for reloadables whose data comes from a system IDO query, with an optional local file cache
 * as fallback. Construction and every reload submit the object itself to a shared executor, so
 * loading is asynchronous and reload returns at once. run keeps calling loadDB until it succeeds;
 * after the first failure it reads the cache file once, so data is available while the database is
 * unreachable. Subclasses supply the query and receive records in a fixed order: init, process for
 * each record, then success or failed.
 */
package jex.agent.reload.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import jex.agent.reload.ReloadableType;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.JexDataMap;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.JexConnection;
import jex.resource.cci.SystemConnectionManager;
import jex.sys.JexSystem;
import jex.sys.info.system.JexSystemInfo;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.executer.JexRunnableExecuter;
import jex.util.file.FileUtil;

public abstract class AbstractIDODataJexReloadable extends AbstractJexReloadable implements Runnable {
    
    protected static JexLogger LOG = JexLogFactory.getLogger(AbstractIDODataJexReloadable.class);

    private static JexRunnableExecuter EXECUTER = new JexRunnableExecuter(0, 1, 5, 100);

    /**
     * Set at construction; when false, loadDB writes no cache file, though loadFile still reads
     * one if it exists.
     */
    private boolean _bFileCache = true;
    
    private File _fileCache = null;

    /**
     * super registers the object with ReloadableManager. The first load is submitted only after
     * _bFileCache is set, but while any subclass constructor is still running.
     */
    public AbstractIDODataJexReloadable(String id, String name, ReloadableType reloadType, boolean filecache) {
        super(id, name, reloadType);
        _bFileCache = filecache;
        
        this.execute(this);
    }
    private synchronized void execute(Runnable r) {
        EXECUTER.execute(r);
    }
    
    public boolean isFileCache() {
        return _bFileCache;
    }
    
    /**
     * Only a successful database load updates the last reload time; the cached-file fallback does
     * not. Each retry waits 4999 ms here on top of the wait inside loadDB, so attempts are roughly
     * ten seconds apart.
     */
    public void run() {
        boolean bLoadFile = false;
        while (!this.loadDB()) {
            if (!bLoadFile) {
                bLoadFile = true;
                this.loadFile();
            }
            synchronized (this) {
                try {
                    this.wait(4999);
                }
                catch (Throwable t) {}
            }
        }
        this.updateLastReloadTime();
    }

    /**
     * Final, so reloading always means queuing another run, never a synchronous load, and the
     * caller sees no load errors.
     */
    public final void reload() throws Throwable {
        this.execute(this);
    }

    protected boolean loadDB() {
        JexConnection conn = null;
        PrintWriter out = null;
        File fileTmp = null;
        try {
            JexData idoIn = this.createInputData();
            // A null input counts as a failed load, so run keeps retrying until the subclass can
            // build one.
            if (idoIn == null) {
                return false;
            }
            if (LOG.isDebug()) {
                LOG.debug("IDO : " + idoIn._getId());
            }
            // Every attempt, the first one included, pauses about five seconds before querying.
            synchronized (this) {
                try {
                    this.wait(4999);
                }
                catch (Throwable t) {
                    if (LOG.isError()) {
                        LOG.error(t);
                    }
                }
            }
            conn = SystemConnectionManager.createSystemIDOConnection();
            
            if (isFileCache()) {
                // Rows are written to <cache>.save and moved over the real cache only after all
                // rows are read, so a failed load never overwrites the existing cache file.
                fileTmp = new File(this.getCacheFile().getAbsoluteFile() + ".save");
                File parent = fileTmp.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                out = new PrintWriter(fileTmp);
            }
            
            JexDataList<JexData> idoOut = conn.executeList(idoIn);
            // An error reply returns false without calling failed(); only exceptions reach the
            // failed() callback.
            if (DomainUtil.isError(idoOut)) {
                if (LOG.isError()) {
                    LOG.error(new Object[]{DomainUtil.getErrorCode(idoOut), ":", DomainUtil.getErrorMessage(idoOut), ":", DomainUtil.getErrorTrace(idoOut)});
                }
                JexUtil.close(out);
                return false;
            }
            
            // init runs only after a good reply, so a query that returns an error leaves the
            // subclass's previous data untouched.
            this.init();
            JexData rec = null;
            while (idoOut.next()) {
                rec = idoOut.get();
                this.process(rec);
                if (out != null) {
                    this.createFileCache(out, rec);
                }
            }
            
            if (out != null) {
                JexUtil.close(out);
                if (fileTmp != null && fileTmp.exists()) {
                    FileUtil.move(fileTmp, this.getCacheFile());
                }
            }
            this.success();
            return true;
        }
        catch (Throwable t) {
            t.printStackTrace();
            // On exception the partial temp file is closed and removed; an error reply returns early
            // and leaves it, closed, in place.
            JexUtil.close(out);
            if (fileTmp != null) {
                FileUtil.delete(fileTmp);
            }
            if (LOG.isError()) {
                LOG.error(t);
            }
            this.failed();
            return false;
        }
        finally {
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (Throwable t) {}
            }
        }
    }
    protected void createFileCache(PrintWriter out, JexData data) {
        out.println(data.toJSONString());
    }
    
    /**
     * A missing cache file returns without calling init, success or failed. Each non-blank line
     * becomes a JexDataMap tagged with this object's id. A line that fails to parse or process is
     * logged and skipped, and success is still called afterwards.
     */
    private void loadFile() {
        File file = this.getCacheFile();
        if (!file.exists()) {
            return;
        }
        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            this.init();
        
            in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in));
    
            String strLine = null;
            JSONObject json = null;
            JexDataMap data = null;
            while ((strLine = reader.readLine()) != null) {
                try {
                    if (StringUtil.isBlank(strLine)) {
                        continue;
                    }
                    
                    json = JSONObject.fromObject(strLine);
                    data = new JexDataMap(this.getId());
                    data.putAll(json);
                    
                    this.process(data);
                }
                catch (Throwable t) {
                    if (LOG.isError()) {
                        LOG.error(t);
                    }
                }
            }
            this.success();
        }
        catch (Throwable t) {
            if (LOG.isError()) {
                LOG.error(t);
            }
            this.failed();
        }
        finally {
            JexUtil.close(reader);
            JexUtil.close(in);
        }
    }
    
    /**
     * Computed once and kept: <JexHome>/.codeCache/<local system id>/<id>.cache, so id CODE1 gives
     * the file name CODE1.cache.
     */
    protected File getCacheFile() {
        if (_fileCache == null) {
            _fileCache = new File(JexSystem.getJexHome(),
            new StringBuilder().append(".codeCache").append(File.separator)
                               .append(JexSystemInfo.getLocalJexSystemInfo().getId()).append(File.separator)
                               .append(this.getId()).append(".cache").toString());
        }
        return _fileCache;
    }
    
    /**
     * Returns the IDO request to run, or null to signal that loading cannot start yet.
     */
    protected abstract JexData createInputData();
    protected abstract void init();
    protected abstract void process(JexData data);
    protected abstract void success();
    protected abstract void failed();

}
