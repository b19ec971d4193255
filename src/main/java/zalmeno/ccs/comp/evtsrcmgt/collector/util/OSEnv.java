/*
 * Reports the local host name and address, looked up once in the constructor, together with the
 * temp directory and separators, which are read from system properties or File on every call.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import com.zalmeno.util.logging.ExceptionHandler;

import java.io.File;
import java.net.InetAddress;
import java.util.logging.Logger;

/**
 * The OSEnv class provides methods for getting different properties of the
 * underlying system.
 */
public class OSEnv {

   private Logger logger = Logger
         .getLogger(OSEnv.class.getName());
   private String _envHostName;
   private String _envHostAddress;

   public OSEnv() {
      try {
         InetAddress inet;
         inet = InetAddress.getLocalHost();
         _envHostName = inet.getHostName();
         _envHostAddress = inet.getHostAddress();
      } catch (Exception e) {
         // On failure the error is logged and both host fields stay null, so getLocalHostName and
         // getLocalHostAddress then return null.
         ExceptionHandler.handle(logger, e,
               "Error obtaining local hostname and ip addreses.");
      }
   }

   public String getTempDir() {
      return System.getProperty("java.io.tmpdir");
   }

   public String getFileSeparator() {
      return File.separator;
   }

   public String getLineSeparator() {
      return System.getProperty("line.separator");
   }

   public String getPathSeparator() {
      return File.pathSeparator;
   }

   public String getLocalHostAddress() {
      return _envHostAddress;
   }

   public String getLocalHostName() {
      return _envHostName;
   }
}
