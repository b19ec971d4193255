/*
 * Builds single-method CollectorPackages with pack() and checks which ones make
 * CollectorPackageChecker.checkConnectionMethods throw InvalidCollectorPackage, comparing the
 * exact message. The rules covered are duplicate methods, duplicate mode internal or display names
 * within a method, and which package names may or must set the UniversalSyslogCollector mode
 * property. Accepted packages are simply checked without an assert, so any throw fails the test.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.CollectorPackageChecker.InvalidCollectorPackage;
import zalmeno.db.object.CollectorPackage;
import zalmeno.db.object.ConnectionMethod;
import zalmeno.db.object.ConnectionMode;
import zalmeno.db.object.Property;
import zalmeno.db.object.PropertyFactory;

import org.junit.Test;

/**
 * The package rules that decide whether a collector is run.
 */
public class CollectorPackageCheckerTest {

	/**
	 * The generic collector's display name is taken from the checker itself, so the expected
	 * messages follow it.
	 */
	private static final String GENERIC = CollectorPackageChecker.GENERIC_EVENT_COLLECTOR_NAME;

	/**
	 * Builds a package with one method; each mode is "internal/display" or
	 * "internal/display/UniversalSyslogCollector value".
	 */
	private static CollectorPackage pack(String displayName, String method, String... modes) {
		CollectorPackage ret = new CollectorPackage("id", "name", displayName, "javascript");
		ConnectionMethod connectionMethod = new ConnectionMethod(method);
		for (String mode : modes) {
			String[] parts = mode.split("/");
			// parts[0] is the internal name and parts[1] the display name; a third part becomes a
			// UniversalSyslogCollector property on that mode.
			ConnectionMode connectionMode = new ConnectionMode(parts[0], parts[1]);
			if (parts.length > 2) {
				Property prop = PropertyFactory.create();
				prop.setName("UniversalSyslogCollector");
				prop.setValue(parts[2]);
				connectionMode.getProperties().add(prop);
			}
			connectionMethod.getConnectionModes().add(connectionMode);
		}
		ret.getConnectionMethods().add(connectionMethod);
		return ret;
	}

	private static void assertRejected(String message, CollectorPackage cPack) {
		try {
			// A package the checker accepts reaches fail, so each call here must throw with
			// exactly the given message.
			CollectorPackageChecker.checkConnectionMethods(cPack);
			fail("accepted: " + message);
		}
		catch (InvalidCollectorPackage e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void duplicatesAreRejected() {
		CollectorPackage twoMethods = pack("Syslog", "SYSLOG", "tcp/TCP");
		// A second SYSLOG method is added by hand, since pack builds only one method.
		twoMethods.getConnectionMethods().add(new ConnectionMethod("SYSLOG"));
		assertRejected("The collector package contains duplicated connection method 'SYSLOG'.", twoMethods);
		// The second case repeats tcp as the internal name, and the third repeats TCP as the
		// display name, each within the one FILE method.
		assertRejected("The collector package contains duplicated connection mode internal name 'tcp' for method 'FILE'.", pack("Syslog", "FILE", "tcp/TCP", "tcp/Other"));
		assertRejected("The collector package contains duplicated connection mode display name 'TCP' for method 'FILE'.", pack("Syslog", "FILE", "tcp/TCP", "udp/TCP"));
	}

	@Test
	public void universalSyslogModeBelongsToTheGenericCollectorAlone() throws InvalidCollectorPackage {
		// A package that is not the generic collector may not set the property to TRUE.
		assertRejected("Only the " + GENERIC + " can have the UniversalSyslogCollector mode set to true.", pack("Syslog", "SYSLOG", "tcp/TCP/TRUE"));
		// A generic package whose tcp mode is false is rejected, although its udp mode is true.
		assertRejected("The " + GENERIC + " must have the UniversalSyslogCollector mode set to true.", pack(GENERIC, "SYSLOG", "tcp/TCP/false", "udp/UDP/true"));
		// A display name that adds " 2" to the generic name may set the mode to true, and its udp
		// mode needs no property.
		CollectorPackageChecker.checkConnectionMethods(pack(GENERIC + " 2", "SYSLOG", "tcp/TCP/true", "udp/UDP"));
		// The generic package passes with a FILE method and no property at all.
		CollectorPackageChecker.checkConnectionMethods(pack(GENERIC, "FILE", "file/File"));
		// Other packages pass when the property is false or missing.
		CollectorPackageChecker.checkConnectionMethods(pack("Syslog", "SYSLOG", "tcp/TCP/false", "udp/UDP"));
	}
}
