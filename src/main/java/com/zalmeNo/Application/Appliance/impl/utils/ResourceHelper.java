package com.zalmeNo.Application.Appliance.impl.utils;

import com.zalmeno.util.logging.ExceptionHandler;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.logging.Logger;

/**
 * Finds resources on the class path.
 */
public class ResourceHelper {

	private static final Logger logger = Logger.getLogger(ResourceHelper.class.getName());

	private ResourceHelper() {
	}

	/**
	 * Returns the index-th class-path resource of that name (from 0), or null where there is none.
	 */
	public static URL getResourceURL(String name, int index) {
		try {
			Enumeration<URL> urls = ResourceHelper.class.getClassLoader().getResources(name);
			for (int i = 0; urls.hasMoreElements(); i++) {
				URL url = urls.nextElement();
				if (i == index) {
					return url;
				}
			}
		} catch (IOException e) {
			ExceptionHandler.handle(logger, e);
		}
		return null;
	}
}
