/*
 * Checks an AJAX form tag end to end by starting the example web app once in embedded Tomcat and
 * loading index.jsp. One test reads the raw markup the tag writes. The others drive the page in
 * HtmlUnit: they submit forms and check the answer and log elements that the page scripts update.
 * All tests share the one server and base URL, so start must run before any test and stop after
 * all of them.
 */
package com.cj.ajax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.WebConnectionWrapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AjaxFormTagTest {

  private static Tomcat tomcat;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets Tomcat bind any free port, so the real port is read back from the connector to
    // build the base URL.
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
      // The "\A" delimiter matches only at the start of input, so next() returns the whole
      // response body as one string.
      html = in.useDelimiter("\\A").next();
    }
    assertTrue(html, html.contains("<form id=\"post\" method=\"POST\" action=\"echo.jsp\" onSubmit=\"cjAjaxFormParam="
        + "formParametersById('post');cjAjaxEnginePost('echo.jsp',cjAjaxFormParam,show,failed,sending,answered);return false;\">"));
    // This form has no action, so the expected URL is the page's own request path and query, with
    // & escaped as &amp; inside the attribute.
    assertTrue(html, html.contains("<form name=\"search\" method=\"GET\" onSubmit=\"cjAjaxFormParam=formParametersByName('search');"
        + "cjAjaxEngineGet('/index.jsp?x=1&amp;y=2'+'&'+cjAjaxFormParam,show,null,null,null);return false;\">"));
    // Forms without an id get a generated id with a counter suffix, so _0 must be written before
    // _1.
    int first = html.indexOf("<form id=\"jxfrmtgcj2006_0\" method=\"POST\" action=\"missing.jsp\" onSubmit=\"cjAjaxFormParam="
        + "formParametersById('jxfrmtgcj2006_0');cjAjaxEnginePost('missing.jsp',cjAjaxFormParam,show,failed,null,null);");
    // When the tag has an onSubmit function, the send is wrapped in an if on that function, and
    // return false still stops the browser's own submit.
    int second = html.indexOf("<form id=\"jxfrmtgcj2006_1\" method=\"POST\" action=\"echo.jsp\" onSubmit=\" if (allowed()){"
        + "cjAjaxFormParam=formParametersById('jxfrmtgcj2006_1');cjAjaxEnginePost('echo.jsp',cjAjaxFormParam,show,null,null,null);}return false;\">");
    // first > 0 also rules out -1, the not-found result.
    assertTrue(html, first > 0 && second > first);
  }

  @Test
  public void postFormSendsItsFieldsByAjax() throws Exception {
    try (WebClient client = new WebClient()) {
      HtmlPage page = client.getPage(base + "index.jsp");
      submit(page.getHtmlElementById("post"));
      assertEquals("text=hello\n", text(page, "answer")); // the unchecked box is not sent
      assertEquals("sending answered ", text(page, "log"));
      // The same page object shows the submit did not navigate away.
      assertSame(page, client.getCurrentWindow().getEnclosedPage());
    }
  }

  @Test
  public void engineSendsCheckedFieldsAndReportsErrors() throws Exception {
    List<String> sent = new ArrayList<>();
    try (WebClient client = recording(sent)) {
      HtmlPage page = client.getPage(base + "index.jsp");
      submit(page.getFormByName("search"));
      // getFile gives the path plus query, so the encoded field value is checked too.
      assertTrue(sent.toString(), sent.contains("GET /index.jsp?q=a%20b"));

      HtmlForm post = page.getHtmlElementById("post");
      post.<HtmlCheckBoxInput>getInputByName("box").setChecked(true);
      submit(post);
      assertEquals("text=hello\nbox=yes\n", text(page, "answer"));

      // missing.jsp has no page, so the error handler logs the 404 and the answer keeps the last
      // echo.
      submit(page.getHtmlElementById("jxfrmtgcj2006_0"));
      assertTrue(text(page, "log").endsWith("error 404 "));
      assertEquals("text=hello\nbox=yes\n", text(page, "answer"));
    }
  }

  @Test
  public void onSubmitFunctionDecidesWhetherTheFormIsSent() throws Exception {
    List<String> sent = new ArrayList<>();
    try (WebClient client = recording(sent)) {
      HtmlPage page = client.getPage(base + "index.jsp");
      HtmlForm form = page.getHtmlElementById("jxfrmtgcj2006_1");
      // Clearing drops the requests made while loading the page, so only requests caused by the
      // submit are counted.
      sent.clear();
      submit(form);
      assertEquals(new ArrayList<String>(), sent);
      assertSame(page, client.getCurrentWindow().getEnclosedPage());

      page.<HtmlCheckBoxInput>getHtmlElementById("allow").setChecked(true);
      submit(form);
      assertEquals("text=allowed\n", text(page, "answer"));
    }
  }

  private static WebClient recording(List<String> sent) {
    WebClient client = new WebClient();
    // The wrapper installs itself as the client's connection in its constructor, so it need not be
    // kept.
    new WebConnectionWrapper(client) {
      @Override
      public WebResponse getResponse(WebRequest request) throws IOException {
        sent.add(request.getHttpMethod() + " " + request.getUrl().getFile());
        return super.getResponse(request);
      }
    };
    return client;
  }

  private static void submit(HtmlForm form) throws IOException {
    form.<HtmlElement>getFirstByXPath(".//input[@type='submit']").click();
    // The submit runs asynchronously, so this waits up to 5000 ms for it before any assert reads
    // the page.
    form.getPage().getWebClient().waitForBackgroundJavaScript(5000);
  }

  private static String text(HtmlPage page, String id) {
    return page.getHtmlElementById(id).getTextContent();
  }
}
