/*
 * Runs each ConnectorData record through a script's map function, an optional reduce function, and
 * finally turns each surviving result into a string map sent to the ScriptEngineContext as an
 * event. process converts a record into a read-only NativeObject and queues it. A single scheduler
 * thread runs the PipeLine every 40 ms, draining the queue, cutting the batch into slices of at
 * most 100 and submitting them to a static pool that every engine shares. Each stage keeps its
 * futures in submission order and passes on only finished ones, so records leave in arrival order.
 * Use create so the schedule exists before process is called, and close to run one last flushing
 * pass.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import com.zalmeno.util.logging.ExceptionHandler;

import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class MapReduceEngine {
    private static final Logger logger = Logger
            .getLogger(MapReduceEngine.class.getName());
    /**
     * The pool created from this is one thread larger than the number of map tasks.
     */
    private static final int MAX_MAP_THREADS = Runtime.getRuntime()
            .availableProcessors() + 1;
    /**
     * The reduce stage has a single task, so every reduce slice runs against that task's one
     * script scope.
     */
    private static final int MAX_REDUCE_THREADS = 1;
    /**
     * Bounds the input queue, so process blocks in put once 5000 records are waiting.
     */
    private static final int MAX_INPUT_BUFFER_SIZE = 5000;
    private static final int MAX_PROCESS_SLICE = 100;

    private static final ExecutorService mapPool = Executors
            .newFixedThreadPool(MAX_MAP_THREADS + 1);
    private static final ExecutorService eventGenPool = Executors
            .newSingleThreadExecutor();
    private static final ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(1);

    private final ScriptEngineContext context;
    private final PipeLine pipeLine;

    /**
     * Set by startThreads inside create; it is done once close cancels it, after which process
     * refuses records.
     */
    private volatile ScheduledFuture<?> scheduled = null;

    public static MapReduceEngine create(Script script,
            ScriptEngineContext context) {
        MapReduceEngine ret = new MapReduceEngine(script, context);
        ret.startThreads();
        return ret;
    }

    private MapReduceEngine(Script script, ScriptEngineContext context) {
        this.context = context;
        pipeLine = new PipeLine(script);
    }

    public boolean process(ConnectorData data) throws Exception {

        if (scheduled.isDone())
            return false;

        NativeObject jso = toJSObject(data);
        // Throws an exception stored by an earlier failed run, and returns false once forwarding
        // has stopped after an interruption.
        return pipeLine.process(new IOPair(data, jso));
    }

    public void close() throws InterruptedException, ExecutionException {
        this.stopThreads();
    }

    private void startThreads() {
        // No initial delay and a 40 ms period; the scheduler has one thread, so runs never
        // overlap.
        scheduled = scheduler.scheduleAtFixedRate(pipeLine, 0, 40,
                TimeUnit.MILLISECONDS);
    }

    private void stopThreads() throws InterruptedException,
            ExecutionException {
        // cancel(false) lets a run already in progress finish rather than interrupting it.
        scheduled.cancel(false);
        // One last run flushes whatever is still queued and waits for every pending slice. It
        // goes to the single scheduler thread, so it starts only after a run in progress ends.
        pipeLine.closing = true;
        scheduler.submit(pipeLine).get();
    }

    /**
     * Transform ConnectorData to JSObject.
     * 
     * @param data
     * @return NativeObject String type properties of input.
     */
    private final NativeObject toJSObject(ConnectorData data) {
        NativeObject jso = new NativeObject();
        for (Map.Entry<String, String> entry : data.getUnmodifiableData()
                .entrySet()) {
            // Every entry becomes a read-only string property of the object passed to the map
            // function.
            jso.defineProperty(entry.getKey(), entry.getValue(),
                    ScriptableObject.READONLY);
        }
        return jso;
    }

    private class PipeLine implements Runnable {

        private final Stage head;
        private final BlockingQueue<IOPair> data = new LinkedBlockingQueue<IOPair>(
                MAX_INPUT_BUFFER_SIZE);
        /**
         * Cleared when a run is interrupted, after which process neither queues records nor
         * reports success.
         */
        private volatile boolean forwarding = true;
        /**
         * Set for the last run, which waits for unfinished futures instead of leaving them.
         */
        private volatile boolean closing = false;
        /**
         * Holds the latest failure from a run; process rethrows it on every later call.
         */
        private final AtomicReference<Exception> exc = new AtomicReference<Exception>();

        private PipeLine(Script script) {
            Stage stage = new EventGenStage();
            // The chain is built from its tail: map feeds reduce when present, otherwise it feeds
            // event generation directly.
            stage = hasReduce(script) ? new MapReduceStage(script, "reduce",
                    MAX_REDUCE_THREADS, stage) : stage;
            stage = new MapReduceStage(script, "map", MAX_MAP_THREADS, stage);

            this.head = stage;
        }

        /**
         * Executes the whole script in a fresh top-level scope only to see whether its result has
         * a reduce function. makeTask executes the script again for each task, so it runs
         * processors + 3 times when reduce exists.
         */
        private boolean hasReduce(Script script) {
            Context cx = Context.enter();
            try {
                Object retval = script.exec(cx, new ImporterTopLevel(cx));
                Object val = null;

                if (retval instanceof Scriptable) {
                    Scriptable s = (Scriptable) retval;
                    val = s.get("reduce", s);
                }

                return val instanceof Function;
            } finally {
                Context.exit();
            }
        }

        public boolean process(IOPair pair) throws Exception {
            if (exc.get() != null) {
                throw exc.get();
            }

            if (forwarding)
                data.put(pair);

            return forwarding;
        }

        @Override
        public void run() {
            List<IOPair> batch = new ArrayList<IOPair>();
            try {
                // Takes everything queued so far; an empty batch is ignored by the map stage.
                data.drainTo(batch);
                head.process(batch);
                // Only finished futures move on. Results of tasks still running are collected on a
                // later run, or waited for by the last run.
                head.forward(closing);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared.
                Thread.currentThread().interrupt();
                forwarding = false;
            } catch (Exception e) {
                exc.set(e);
                ExceptionHandler.handle(logger, e);
            } catch (Throwable e) {
                exc.set(new Exception(e));
                ExceptionHandler.handle(logger, e);
            }
        }
    }

    private static abstract class Stage {

        /**
         * Null for EventGenStage, which never reaches it because its next is null.
         */
        private final BlockingQueue<Future<List<IOPair>>> storeQueue;
        private final Stage next;

        /* package */Stage(BlockingQueue<Future<List<IOPair>>> queue, Stage next) {
            storeQueue = queue;
            this.next = next;
        }

        protected boolean store(Future<List<IOPair>> data) {
            // The queues passed in are unbounded, so offer succeeds.
            return storeQueue.offer(data);
        }

        protected abstract void process(List<IOPair> data)
                throws InterruptedException, ExecutionException;

        protected void forward(boolean wait) throws InterruptedException,
                ExecutionException {
            if (next == null)
                return;

            List<IOPair> processed = null;
            List<List<IOPair>> flist = new ArrayList<List<IOPair>>();

            // Futures are taken in submission order, stopping at (or, when waiting, waiting for)
            // the first unfinished one, so output keeps input order even when later slices finish
            // first.
            while ((processed = toPair(storeQueue.peek(), wait)) != null) {
                storeQueue.poll();
                flist.add(processed);
            }

            for (List<IOPair> f : flist) {
                // Each finished slice is processed by the next stage in order, which submits its
                // own futures or sends events.
                next.process(f);
            }

            // Recurses down the chain, so one forward call moves results as far as they have
            // finished.
            next.forward(wait);
        }

        protected List<IOPair> toPair(Future<List<IOPair>> t, boolean wait)
                throws InterruptedException, ExecutionException {
            // With wait true, get blocks until the slice finishes; otherwise an unfinished future
            // stops collection.
            if (t == null || (!wait && !t.isDone()))
                return null;

            return t.get();
        }

        /**
         * Each task gets its own ImporterTopLevel scope from a separate script execution. The
         * result is null when the script's returned object has no such function.
         */
        protected JSCallable makeTask(Script script, String functionName) {
            Context cx = Context.enter();
            try {
                Scriptable scope = new ImporterTopLevel(cx);
                Object retval = script.exec(cx, scope);
                Object val = null;

                if (retval instanceof Scriptable) {
                    Scriptable s = (Scriptable) retval;
                    val = s.get(functionName, s);
                }

                if (!(val instanceof Function))
                    return null;

                return new JSCallable((Function) val, scope);
            } finally {
                Context.exit();
            }
        }
    }

    private class MapReduceStage extends Stage {

        private final JSCallable[] tasks;

        /* package */MapReduceStage(Script script, String funcName,
                int numTasks, Stage next) {
            super(new LinkedBlockingQueue<Future<List<IOPair>>>(), next);

            tasks = new JSCallable[numTasks];
            for (int i = 0; i < tasks.length; ++i) {
                tasks[i] = super.makeTask(script, funcName);
            }
        }

        protected void process(List<IOPair> data) throws InterruptedException,
                ExecutionException {
            if (data.size() == 0)
                return;

            // Example: 250 records become slices [0,100), [100,200) and [200,250); exactly 100
            // records skip the loop and form one slice.
            int from = 0;
            for (int to = MAX_PROCESS_SLICE; to < data.size(); to += MAX_PROCESS_SLICE) {
                this.submitData(data.subList(from, to));
                from = to;
            }

            this.submitData(data.subList(from, data.size()));
        }

        private void submitData(List<IOPair> data) throws InterruptedException {
            JSCallable task = null;
            // Picks the first task whose single slot is free; if every slot is taken, it blocks on
            // tasks[0] until that task's current slice finishes.
            for (int i = 0; i < tasks.length; ++i) {
                if (tasks[i].offer(data)) {
                    task = tasks[i];
                    break;
                }
            }
            if (task == null) {
                tasks[0].put(data); // blocking
                task = tasks[0];
            }
            // Futures are stored in submission order, which forward relies on.
            super.store(mapPool.submit(task));
        }
    }

    private class EventGenStage extends Stage {

        EventGenStage() {
            super(null, null);
        }

        @Override
        protected void process(List<IOPair> data) {
            for (IOPair pair : data) {
                NativeObject result = pair.jsObject;
                // Records whose map or reduce result was not an object reach this stage with a
                // null jsObject and produce no event.
                if (result == null || result == Undefined.instance)
                    continue;

                // Keys may be Strings or Integer indices. Every key and value is turned into a
                // string; a property whose value is null is left out.
                Object[] ids = result.getIds();
                Map<String, String> event = new HashMap<String, String>();
                for (Object key : ids) {
                    Object value;
                    if (key instanceof String)
                        value = result.get((String) key, result);
                    else
                        // Integer
                        value = result.get(((Integer) key).intValue(), result);

                    if (value != null)
                        event.put(key.toString(), value.toString());
                }

                // One event per surviving record.
                context.sendTXData(event);
            }
        }
    }

    private static class JSCallable implements Callable<List<IOPair>> {
        /**
         * A one-element slot: offer fails while a slice is pending or running on this task.
         */
        private final BlockingQueue<List<IOPair>> queue = new ArrayBlockingQueue<List<IOPair>>(
                1);
        private final Function func;
        private final Scriptable scope;

        private JSCallable(Function func, Scriptable scope) {
            this.func = func;
            this.scope = scope;
        }

        private boolean offer(List<IOPair> input) {
            return queue.offer(input);
        }

        private void put(List<IOPair> input) throws InterruptedException {
            queue.put(input);
        }

        public List<IOPair> call() {
            // peek rather than poll keeps the slot occupied during the run; the poll in finally
            // frees it, even after an exception.
            List<IOPair> input = queue.peek();
            List<IOPair> results = new ArrayList<IOPair>(input.size());

            try {
                Context cx = Context.enter();
                // Java strings and numbers handed to the script appear as JavaScript primitives
                // rather than wrapped Java objects.
                cx.getWrapFactory().setJavaPrimitiveWrap(false);

                for (IOPair elem : input) {
                    if (elem == null || elem.jsObject == null
                            || elem.jsObject == Undefined.instance)
                        continue;

                    // The function is called with a null this and the record object as its only
                    // argument.
                    Object[] params = { elem.jsObject };
                    // The script result is paired with the original ConnectorData for the next
                    // stage. A result that is not an object (undefined, null, an array) drops the
                    // record.
                    Object value = func.call(cx, scope, null, params);
                    results.add(new IOPair(elem.connectorData,
                            value instanceof NativeObject ? (NativeObject) value : null));
                }
                return results;
            } finally {
                queue.poll();
                Context.exit();
            }
        }
    }

    private static class IOPair {
        private final ConnectorData connectorData;
        /**
         * Null when the script's result was not an object; later stages skip such pairs.
         */
        private final NativeObject jsObject;

        /**
         * @param connectorData
         *            original ConnectorData.
         * @param processed
         *            results of processing data [JavaScript Object]
         */
        private IOPair(ConnectorData connectorData, NativeObject processed) {
            this.connectorData = connectorData;
            this.jsObject = processed;
        }
    }
}
