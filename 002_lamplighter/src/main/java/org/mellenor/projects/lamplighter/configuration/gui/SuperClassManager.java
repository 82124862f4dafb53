package org.mellenor.projects.lamplighter.configuration.gui;

/**
 * The entry types offered in the template editor: each short name with its fully qualified class
 * and the known classes that can be constructed for it.
 */
public class SuperClassManager {
	private static final String[][] TYPES = {
		{"String", "java.lang.String"},
		{"String[]", "java.lang.String"},
		{"int", "int"},
		{"long", "long"},
		{"boolean", "boolean"},
		{"Exporter", "net.jini.export.Exporter", "net.jini.jeri.BasicJeriExporter"},
		{"ServerEndpoint", "net.jini.jeri.ServerEndpoint", "net.jini.jeri.tcp.TcpServerEndpoint", "net.jini.jeri.http.HttpServerEndpoint"},
		{"InvocationLayerFactory", "net.jini.jeri.InvocationLayerFactory", "net.jini.jeri.BasicILFactory", "net.jini.jeri.ProxyTrustILFactory"},
		{"ProxyPreparer", "net.jini.security.ProxyPreparer", "net.jini.security.BasicProxyPreparer"},
		{"DiscoveryManagement", "net.jini.discovery.DiscoveryManagement", "net.jini.discovery.LookupDiscovery", "net.jini.discovery.LookupDiscoveryManager", "net.jini.discovery.LookupLocatorDiscovery"},
		{"LookupLocator[]", "net.jini.core.discovery.LookupLocator", "net.jini.core.discovery.LookupLocator"},
		{"Entry[]", "net.jini.core.entry.Entry", "net.jini.lookup.entry.Name", "net.jini.lookup.entry.Comment", "net.jini.lookup.entry.Location"},
		{"LeaseRenewalManager", "net.jini.lease.LeaseRenewalManager", "net.jini.lease.LeaseRenewalManager"},
		{"ServiceID", "net.jini.core.lookup.ServiceID", "net.jini.core.lookup.ServiceID"},
	};

	/**
	 * The short names, followed by "Custom..." for a class the user names.
	 */
	public String[] getNames() {
		String[] names = new String[TYPES.length + 1];
		for (int i = 0; i < TYPES.length; i++) {
			names[i] = TYPES[i][0];
		}
		names[TYPES.length] = "Custom...";
		return names;
	}

	/**
	 * The fully qualified name for a short name; an unknown name is given back as it is.
	 */
	public String getFQN(String shortName) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i][0].equals(shortName)) {
				return TYPES[i][1];
			}
		}
		return shortName;
	}

	/**
	 * The classes known to construct for the type, or null when there are none.
	 */
	public String[] getSubClassesFor(String fqn) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i][1].equals(fqn) && TYPES[i].length > 2) {
				String[] classes = new String[TYPES[i].length - 2];
				System.arraycopy(TYPES[i], 2, classes, 0, classes.length);
				return classes;
			}
		}
		return null;
	}
}
