/*
 * Tests WebService, StubMessage and StubResponse against the Jetty-hosted Echo service from
 * Example. One server starts before all tests and stops after them, and every test uses the
 * endpoint relocated onto its port. The tests cover URL rewriting, login headers, logging order
 * and input that is not a stub. They also check that capturing the raw Axis2 response neither
 * picks up nor keeps another thread's console output.
 */
package valdetor.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.axis.AxisProperties;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JobsTest {
  /**
   * Shared by all tests; start runs once before any test and stop once after all of them.
   */
  static Server server;
  static URL url;

  @BeforeClass
  public static void start() throws Exception {
    server = Example.start();
    // Built from the bound port, so it points at this run's server.
    url = WebService.relocate(Example.base(server), Example.DEFAULT_URL);
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void relocateKeepsPathAndQuery() throws Exception {
    assertEquals(new URL(Example.base(server) + "/axis/services/Echo"), url);
    // Only scheme, host and port change; path and query survive.
    assertEquals("http://h:1/axis/services/Echo?wsdl", WebService.relocate("http://h:1", Example.DEFAULT_URL + "?wsdl").toString());
  }

  @Test(expected = MalformedURLException.class)
  public void relocateRejectsBadUrl() throws Exception {
    WebService.relocate("http://h:1", "no url");
  }

  @Test
  public void relocateAXISReplacesKeyword() throws Exception {
    assertEquals("http://h:1/axis_ssl/services/Echo", WebService.relocateAXIS("http://h:1", "axis_ssl", Example.DEFAULT_URL).toString());
  }

  @Test
  public void acceptAllSetsSecureFactory() {
    WebService.acceptAll();
    assertEquals("org.apache.axis.components.net.JSSESocketFactory", AxisProperties.getProperty("axis.socketSecureFactory"));
  }

  @Test
  public void axis1CallIsLoggedInAndLogged() throws Exception {
    Example.EchoStub stub = new Example.EchoStub(url);
    WebService.setLogin(stub, "ann", "pw1");
    assertEquals("hi from 127.0.0.1", stub.echo("hi"));
    assertEquals("ann", stub._getCall().getUsername());
    assertEquals("pw1", stub._getCall().getPassword());
    String request = StubMessage.getRequest(stub);
    // \d allows whatever namespace prefix number Axis assigns; matches needs the whole string, and
    // '.' skips newlines, so the request must be on one line.
    assertTrue(request, request.matches(".*<ns\\d:USER [^>]*xmlns:ns\\d=\"AUTHENTICATESERVICE\"[^>]*>ann</.*"));
    assertTrue(request, request.matches(".*<ns\\d:PASSWORD [^>]*xmlns:ns\\d=\"AUTHENTICATESERVICE\"[^>]*>pw1</.*"));
    assertTrue(StubMessage.getResponse(stub).contains(">hi from 127.0.0.1</echoReturn>"));
    String log = printed(stub);
    // The logged request must come before the response text.
    assertTrue(log, log.indexOf(request) >= 0 && log.indexOf(request) < log.indexOf("hi from 127.0.0.1</echoReturn>"));
  }

  @Test(expected = ClassCastException.class)
  public void setLoginRejectsNonStub() {
    WebService.setLogin("no stub", "ann", "pw1");
  }

  @Test
  public void remoteAdderIsUnknownOutsideService() {
    // Both overloads give "unknown" when no service call is in progress.
    assertEquals("unknown", WebService.getRemoteAdder(null));
    assertEquals("unknown", WebService.getRemoteAdder());
  }

  @Test
  public void stubMessageIgnoresNonStub() throws Exception {
    assertEquals("", StubMessage.getRequest("no stub"));
    assertEquals("", StubMessage.getResponse("no stub"));
    assertEquals("", printed("no stub"));
  }

  @Test
  public void axis2RawResponseIsLastEnvelope() throws Exception {
    Example.EchoStub2 stub = new Example.EchoStub2(url);
    StubResponse response = new StubResponse();
    response.attachClientServiceListener(stub);
    // Before any call, the listener reports an empty string.
    assertEquals("", response.getResponseRawXML());
    assertEquals("yo from 127.0.0.1", stub.echo("yo"));
    assertTrue(response.getResponseRawXML().contains(">yo from 127.0.0.1</echoReturn>"));

    // Output printed by another thread while the envelope serializes stays out of it
    PrintStream out = System.out;
    // Discards the printer thread's output so it does not flood the real console.
    PrintStream console = new PrintStream(new OutputStream() {
      public void write(int b) {
      }
    });
    System.setOut(console);
    Thread printer = new Thread() {
      public void run() {
        // Spins until interrupted, so '#' is printed at any moment during the echo calls.
        while (!isInterrupted()) {
          System.out.print('#');
        }
      }
    };
    printer.start();
    try {
      for (int i = 0; i < 20; i++) {
        stub.echo("yo");
        // Twenty calls give the printer many chances to interleave; no '#' may enter the captured
        // envelope.
        assertTrue(response.getResponseRawXML().indexOf('#') < 0);
      }
      // The capture must leave System.out as it found it.
      assertTrue(System.out == console);
    } finally {
      printer.interrupt();
      // Joining before restoring keeps late '#' output off the real stdout.
      printer.join();
      System.setOut(out);
    }
  }

  /**
   * Swaps System.out to collect what StubMessage.log prints; finally restores it even if log
   * throws.
   */
  static String printed(Object stub) {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes));
    try {
      StubMessage.log(stub);
    } finally {
      System.setOut(out);
    }
    return bytes.toString();
  }
}
