/*
 * Gives a script a handle on the collector engine. The constructor keeps the mediator of the
 * engine context passed in from Java. getConnectorData pulls one input record from that mediator,
 * and sendEvent hands events back to the same mediator, so both need an object built with a
 * context.
 */
package com.raltarex.sentinel.collectorutil;

import zalmeno.ccs.comp.evtsrcmgt.collector.util.ScriptEngineContext;
import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorData;
import zalmeno.ccs.comp.proxycollector.common.EngineMediator;
import zalmeno.db.object.Event;
import zalmeno.db.object.EventFactory;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public final class CollectorContext extends ScriptableObject{

	private static final long serialVersionUID = -4694181696498507706L;
	
	private ScriptEngineContext scriptEngineContext;
	private EngineMediator scriptEngineMediator;
	
	@Override
	public String getClassName(){
		return "CollectorContext";
	}
	
	   /**
	    * Rhino uses this static four-argument method as the script constructor. The first argument
	    * is converted to ScriptEngineContext. With no argument, or with undefined, the result is
	    * null, so `new CollectorContext()` gives the script no usable object.
	    */
	   public static Scriptable jsConstructor(Context cx, Object[] args,
				Function ctorObj,
				boolean inNewExpr) {
			CollectorContext returnObj = new CollectorContext();
			if(args.length >= 1 && args[0] != Context.getUndefinedValue()) {
				returnObj.scriptEngineContext = (ScriptEngineContext)Context.jsToJava(args[0], ScriptEngineContext.class);
				returnObj.scriptEngineMediator = returnObj.scriptEngineContext.getMediator();
			} else {
				return null;
			}
			return returnObj;
	   }
	   
	   /**
	    * The returned object is created in this object's top-level scope and gets one string
	    * property for each key of the record.
	    */
	   public Object jsFunction_getConnectorData() {
		   Scriptable parent = ScriptableObject.getTopLevelScope(this);
		   Context cx = Context.getCurrentContext();
		   
		   Scriptable jso = cx.newObject(parent);
		   ConnectorData data;
		try {
			data = scriptEngineMediator.readData();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			ScriptableObject.putProperty(jso, "CONNECTION_ERROR", "NODATA");
			return jso;
		}
		   for(Map.Entry<String, String> entry : data.getUnmodifiableData().entrySet()) {
			   ScriptableObject.putProperty(jso, entry.getKey(), entry.getValue());
		   }
		   return jso;
	   }
	   
	   /**
	    * Each property of obj becomes a string event attribute through toString; a null property
	    * sets no attribute. A null obj sends nothing.
	    */
	   public void jsFunction_sendEvent(ScriptableObject obj) {
		   if(obj != null) {
			   Event e = EventFactory.create();
			   Object[] propIds = ScriptableObject.getPropertyIds(obj);
			   for(Object propId : propIds) {
				   String key = propId.toString();
				   Object value = ScriptableObject.getProperty(obj, key);
				   e.setAttribute(key, value == null ? null : value.toString());
			   }
			   // Serializes fireEvent calls from threads that share this context object.
			   synchronized(this) {
				  scriptEngineMediator.fireEvent(e);
			   }
		   }
	   }
}
