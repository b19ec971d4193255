/*
 * Embeds a debugger panel for one collector's script. setCollector must come before
 * setScriptManager, which reads the collector's ID, and the mediator must be set before getPanel.
 * getPanel creates a Dim, updates and rebuilds the script, registers a ScriptEngineContext under
 * the collector ID, and attaches the Dim to the global ContextFactory with a CollectorTopLevel
 * scope. It then builds the SwingGui around the same Dim. close disposes the Dim and drops both
 * references.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger;

import com.zalmeNo.Application.Appliance.debugger.ScriptDebugger;
import com.zalmeno.util.logging.ExceptionHandler;
import com.raltarex.sentinel.collectorutil.CollectorTopLevel;
import com.novell.javascript.tools.debugger.Dim;
import com.novell.javascript.tools.debugger.IProxy;
import com.novell.javascript.tools.debugger.ScopeProvider;
import com.novell.javascript.tools.debugger.SwingGui;

import zalmeno.ccs.comp.evtsrcmgt.collector.util.BSFEngine;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.ScriptEngineContext;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.ScriptEngineUtil;
import zalmeno.ccs.comp.proxycollector.common.EngineMediator;
import zalmeno.ccs.utilities.opensource.ScriptController;
import zalmeno.ccs.utilities.opensource.ScriptManager;
import zalmeno.db.object.Collector;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

public class JavaScriptDebugger extends JPanel
    implements ScriptDebugger {

    private EngineMediator engineMediatorCallback;

    private Collector m_collector;
    private String m_collectorID;

    private ScriptManager m_scriptManager;

    private SwingGui guiCallback;
    private Dim dim;

    private static final Logger m_logger = Logger.getLogger(JavaScriptDebugger.class.getName());

    public void setCollector(Collector collector) {
        m_collector = collector;
    }

    public void setScriptManager(ScriptManager scriptManager) {
        // The wrapper makes every update also run BSFEngine.buildScript for the current collector.
        m_scriptManager = new ScriptManagerWrapper(scriptManager);
        // Throws NullPointerException if setCollector has not been called first.
        m_collectorID = m_collector.getId();
    }

    public void setMediator(EngineMediator callback) {
        this.engineMediatorCallback = callback;
    }

    public JPanel getPanel() {

        dim = new Dim();
        // prepareContext runs first, so the Dim already has a factory and scope provider when
        // SwingGui is built around it.
        prepareContext();
        // initialize debugger
        showGUI();

        return this;
    }

    private void showGUI() {

        setLayout(new BorderLayout());

        guiCallback = new SwingGui(dim,
                "",
                m_scriptManager, m_collectorID, new ScriptController() {
            public void stop(String collectorID) {
                ScriptEngineUtil.setStopFlag(collectorID);

            }

            public void start(String collectorID) {
                ScriptEngineUtil.setStopFlag(collectorID, true);
            }
        }, new ESECSwingGuiHelper());
        // Linking back lets the Dim call into this GUI.
        dim.setGuiCallback(guiCallback);


        add(guiCallback, java.awt.BorderLayout.CENTER);

    }

    private void prepareContext() {
        try {
            m_scriptManager.update();
            File dir = m_scriptManager.getCollectorDir();
            ScriptEngineContext context =
                    new ScriptEngineContext(dir, m_collectorID, m_collector.getName(), engineMediatorCallback);
            ScriptEngineUtil.setContext(m_collectorID, context);
            ContextFactory factory = ContextFactory.getGlobal();
            dim.attachTo(factory);
            CollectorTopLevel global = new CollectorTopLevel();
            global.init(factory);


            // If CollectorTopLevel itself provides scopes it is used directly; otherwise IProxy
            // wraps it as a ScopeProvider.
            if (global instanceof ScopeProvider) {
                dim.setScopeProvider((ScopeProvider) global);
            } else {
                Scriptable scope = global;
                dim.setScopeProvider(IProxy.newScopeProvider(scope));
            }
        } catch (Exception e) {
            // Failures here are only logged, so getPanel still builds the GUI even when the
            // context or script setup failed.
            ExceptionHandler.handle(m_logger, e);
        }

    }

    public void close() {
        // The null check lets close run before getPanel or more than once.
        if (dim != null) dim.dispose();
        dim = null;
        guiCallback = null;
    }

    private class ScriptManagerWrapper implements ScriptManager {
        private ScriptManager delegate;

        private ScriptManagerWrapper(ScriptManager delegate) {
            this.delegate = delegate;
        }

        public File getCollectorDir() {
            return this.delegate.getCollectorDir();
        }

        public boolean update() throws IOException {
            boolean ret = delegate.update();
            // Builds after the delegate's update and returns the delegate's result unchanged; the
            // outer m_collector is read at call time.
            BSFEngine.buildScript(m_collector, this.getCollectorDir());
            return ret;
        }
    }

}
