package com.cj.ajax;

import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AjaxFormTagTest {

  private static Tomcat tomcat;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    tomcat = ExampleServer.start(0);
    base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/";
  }

  @AfterClass
  public static void stop() throws Exception {
    tomcat.stop();
    tomcat.destroy();
  }

  @Test
  public void writesEachFormOfTheExamplePage() throws Exception {
    String html;
    try (Scanner in = new Scanner(new URL(base + "index.jsp?x=1&y=2").openStream(), "UTF-8")) {
      html = in.useDelimiter("\\A").next();
    }
    assertTrue(html, html.contains("<form id=\"post\" method=\"POST\" action=\"echo.jsp\" onSubmit=\"cjAjaxFormParam="
        + "formParametersById('post');cjAjaxEnginePost('echo.jsp',cjAjaxFormParam,show,failed,before,after);return false;\">"));
    assertTrue(html, html.contains("<form name=\"search\" method=\"GET\" onSubmit=\"cjAjaxFormParam=formParametersByName('search');"
        + "cjAjaxEngineGet('/index.jsp?x=1&amp;y=2'+'&'+cjAjaxFormParam,show,null,null,null);return false;\">"));
    int first = html.indexOf("<form id=\"jxfrmtgcj2006_0\" method=\"POST\" action=\"missing.jsp\" onSubmit=\"cjAjaxFormParam="
        + "formParametersById('jxfrmtgcj2006_0');cjAjaxEnginePost('missing.jsp',cjAjaxFormParam,show,failed,null,null);");
    assertTrue(html, first > 0 && html.indexOf("<form id=\"jxfrmtgcj2006_1\"") > first);
  }
}
