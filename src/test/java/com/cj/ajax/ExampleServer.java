package com.cj.ajax;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/** Serves the example web app of src/test/webapp in embedded Tomcat; the tag and its TLD come from the class path. */
public class ExampleServer {

  static Tomcat start(int port) throws Exception {
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
    tomcat.setPort(port);
    Context context = tomcat.addWebapp("", new File("src/test/webapp").getAbsolutePath());
    // Lets the web app load the tag and its TLD from the test class path.
    context.setParentClassLoader(ExampleServer.class.getClassLoader());
    ((StandardJarScanner) context.getJarScanner()).setScanManifest(false);
    // Creates the default connector, without which start opens no port.
    tomcat.getConnector();
    tomcat.start();
    return tomcat;
  }

  public static void main(String[] args) throws Exception {
    // Blocks until the server receives its shutdown command.
    start(8080).getServer().await();
  }
}
