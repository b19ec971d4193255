package zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed;

import zalmeno.ccs.comp.seeddata.CSeedDataService;
import zalmeno.db.object.CollectorPackage;
import zalmeno.db.object.ConnectionMethod;
import zalmeno.db.object.ConnectionMode;
import zalmeno.db.object.Plugin;
import zalmeno.db.object.Property;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A class which performs various verifications of a collector package. 
 *
 */
public class CollectorPackageChecker {


    /**
     * Check a collector package located in a specific directory.
     * 
     * @param collectorDir
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws InvalidCollectorPackage
     */
    public static void checkCollectorPackage(File collectorDir) throws SAXException, IOException, ParserConfigurationException, InvalidCollectorPackage {
        // Only the connection methods are checked.
        Plugin plugin = CSeedDataService.getPluginFromDir(collectorDir);
        CollectorPackage cPack = plugin.getPackage();
        checkConnectionMethods(cPack);
    }

    /**
     * A unique name for the generic event collector.
     */
    public final static String GENERIC_EVENT_COLLECTOR_NAME = "RaltaRex Universal Event";

    /**
     * Check the connection methods in a collector package.
     * 
     * @param cPack
     * @throws InvalidCollectorPackage
     */
    public static void checkConnectionMethods(CollectorPackage cPack) throws InvalidCollectorPackage {
    	
    	String collectorName = cPack.getDisplayName();
    	// The generic collector is recognized by a display-name prefix, so any name that merely
    	// starts with the constant also counts as generic.
    	boolean isGenericEventCollector = collectorName.startsWith(GENERIC_EVENT_COLLECTOR_NAME);
    	
    	// Get a list of connection methods
        Set<String> methodNames = new HashSet<String>();
        for (ConnectionMethod method : cPack.getConnectionMethods()) {
            
        	// Verify that each method is unique.
        	String methodName = method.getConnectorName();
        	// Set.add returns false for a name already seen, so the first duplicate stops the
        	// whole check.
        	if (!methodNames.add(methodName)) {
                throw new InvalidCollectorPackage("The collector package contains duplicated connection method '" + methodName + "'.");
            }
            
        	// Now check modes for each method.
        	Set<String> modeInternalNames = new HashSet<String>();
        	Set<String> modeDisplayNames = new HashSet<String>();
        	// The flag is reset per method, not per mode, so once one mode sets it, it stays set
        	// for the later modes of the same method.
        	boolean isUniversalSyslogCollector = false;
        	for (ConnectionMode mode : method.getConnectionModes()) {
        		
        		// Check for non-unique names and display names.
        		String modeInternalName = mode.getInternalName();
        		String modeDisplayName = mode.getDisplayName();
        		if (!modeInternalNames.add(modeInternalName)) {
        			throw new InvalidCollectorPackage("The collector package contains duplicated connection mode internal name '" + modeInternalName + "' for method '" + methodName + "'.");
        		}
        		if (!modeDisplayNames.add(modeDisplayName)) {
        			throw new InvalidCollectorPackage("The collector package contains duplicated connection mode display name '" + modeDisplayName + "' for method '" + methodName + "'.");
        		}
        		
        		// Now check for the generic event collector.
        		for (Property prop : mode.getProperties()) {
        		    String name = prop.getName();
        		    String value = prop.getValue();
        		    // Latching assignment: the flag becomes true only for a property named exactly
        		    // "UniversalSyslogCollector" whose value parses as true (case-insensitive
        		    // "true"). Once true, later properties cannot clear it.
        		    isUniversalSyslogCollector = !isUniversalSyslogCollector ? name.equals("UniversalSyslogCollector") && Boolean.parseBoolean(value) : isUniversalSyslogCollector;
        		    if (isUniversalSyslogCollector && !isGenericEventCollector) {
        		        throw new InvalidCollectorPackage("Only the " + GENERIC_EVENT_COLLECTOR_NAME + " can have the " + "UniversalSyslogCollector" + " mode set to true.");
        		    }
        		}
        		// This runs after every mode of a generic collector's "SYSLOG" method, so the
        		// first such mode must carry the property. A later mode carrying it does not help,
        		// because the first mode already failed.
        		if (isGenericEventCollector && methodName.equals("SYSLOG") && !isUniversalSyslogCollector) {
                    throw new InvalidCollectorPackage("The " + GENERIC_EVENT_COLLECTOR_NAME + " must have the " +  "UniversalSyslogCollector" + " mode set to true.");
                }
        	} 
        }
    }

    /**
     * The exception thrown in case of an invalid collector package.
     */
    public static class InvalidCollectorPackage extends Exception {
        public InvalidCollectorPackage(String msg) {
            super(msg);
        }
    }
}
