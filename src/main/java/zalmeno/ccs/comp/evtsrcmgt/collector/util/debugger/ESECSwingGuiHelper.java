/*
 * Adapts the debugger's SwingGuiHelper hooks to local utilities: icon lookups go to
 * ResourceHelper, key handling for a text component goes to a MyKeyListener, and exception
 * reporting goes to ExceptionHandler.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger;

import com.zalmeNo.Application.Appliance.impl.utils.ResourceHelper;
import com.zalmeno.util.logging.ExceptionHandler;
import com.novell.javascript.tools.debugger.SwingGuiHelper;

import java.awt.event.KeyListener;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.text.JTextComponent;

public class ESECSwingGuiHelper implements SwingGuiHelper
{
   public URL getImageIconURL(String name) {
      return ResourceHelper.getResourceURL(name, 0);
   }

   public KeyListener getKeyListener(JTextComponent comp) {
      // Every call returns a fresh listener with its own search and line-count state.
      return new MyKeyListener(comp);
   }

   public void handleException(Logger logger, Throwable e, String message, Object object) {
      ExceptionHandler.handle(logger, e, message, object);
   }
}
