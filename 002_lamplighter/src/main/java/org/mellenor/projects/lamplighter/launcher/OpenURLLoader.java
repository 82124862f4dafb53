package org.mellenor.projects.lamplighter.launcher;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

/**
 * This class represents a URL ClassLoader (a wrapper for URLClassLoader)
 * that is intended to provide some access to the url of the base classpath
 *
 */
public class OpenURLLoader extends URLClassLoader {
	ArrayList cache = new ArrayList();
	ClassLoader cacheLoader;
   /**
    * Default Constructor.
    */
   public OpenURLLoader() {
		super(new URL[0]);
	}

   public void getPaths() {
	  URL[] urls = this.getURLs();
	  for (int i = 0; i < urls.length; i++) {
		 System.out.println("URL " + i + ": " + urls[i].toString());
	  } 
   }
   public void addURL(URL url) {
      super.addURL(url);
   }
   
   public Class loadClass(String name) throws ClassNotFoundException {
	  Class cl = null;
	  if (name.equals("net.jini.config.ConfigurationFile")) 
	  {
		System.out.print("");
	  }

	 try {
		cl = super.loadClass(name);
	 } catch (ClassNotFoundException e) {	  
	 }
	 
	  if (cl == null) {
		 throw new ClassNotFoundException(); 
	  }
	  
   return cl;		
   }
   


}
