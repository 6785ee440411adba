/*
 * Hosts an Axis 1 RPC Echo service through AxisServlet inside Jetty, then calls it once from an
 * Axis 1 stub and once from an Axis2 stub. start deploys Echo into an in-memory SimpleProvider and
 * hands that engine to the servlet; base then reads the port the connector actually bound. main
 * rewrites the default endpoint onto that port with WebService.relocate and logs in through
 * WebService.setLogin. It prints the exchanged messages through StubMessage and StubResponse.
 * JobsTest reuses start, base and both stubs.
 */
package valdetor.soap;

import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axis.AxisProperties;
import org.apache.axis.client.Call;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.http.URLMapper;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.transport.http.AxisServlet;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.transport.http.impl.httpclient4.HTTPClient4TransportSender;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Runs every job of the library against a real Axis 1 service hosted by AxisServlet in Jetty, from
 * an Axis 1 and an Axis2 client. Arguments: USER PASSWORD TEXT.
 */
public class Example {
  static final String DEFAULT_URL = "http://localhost:8080/axis/services/Echo";

  /**
   * Stand-in for a service that a caller deploys: answers with the text and the caller's address.
   */
  public static class Echo {
    public String echo(String text) {
      return text + " from " + WebService.getRemoteAdder();
    }
  }

  /**
   * Stand-in for an Axis 1 client stub as WSDL2Java generates it.
   */
  public static class EchoStub extends org.apache.axis.client.Stub {
    public EchoStub(URL endpoint) {
      cachedEndpoint = endpoint;
      service = new org.apache.axis.client.Service();
    }

    public String echo(String text) throws Exception {
      Call call = _createCall();
      // The credentials come from the stub's cached fields, which setLogin fills; the test reads
      // them back from _getCall.
      call.setUsername(cachedUsername);
      call.setPassword(cachedPassword);
      call.setTargetEndpointAddress(cachedEndpoint);
      call.setOperationName(new QName("urn:Echo", "echo"));
      // Copies the stub's SOAP headers onto the call; after setLogin, the test finds USER and
      // PASSWORD headers in the request.
      setRequestHeaders(call);
      return (String) call.invoke(new Object[] {text});
    }
  }

  /**
   * Stand-in for an Axis2 client stub as WSDL2Java generates it, on an empty configuration with
   * an http sender.
   */
  public static class EchoStub2 extends org.apache.axis2.client.Stub {
    public EchoStub2(URL endpoint) throws Exception {
      // An empty configuration has no transports, so an http sender is built, initialised and
      // registered by hand before the client is created.
      ConfigurationContext cc = ConfigurationContextFactory.createEmptyConfigurationContext();
      TransportOutDescription http = new TransportOutDescription("http");
      HTTPClient4TransportSender sender = new HTTPClient4TransportSender();
      sender.init(cc, http);
      http.setSender(sender);
      cc.getAxisConfiguration().addTransportOut(http);
      // With a null service, ServiceClient runs on an anonymous service, so only the To address
      // set next chooses the endpoint.
      _serviceClient = new ServiceClient(cc, null);
      _serviceClient.getOptions().setTo(new EndpointReference(endpoint.toString()));
    }

    public String echo(String text) throws Exception {
      OMFactory f = OMAbstractFactory.getOMFactory();
      OMElement request = f.createOMElement(new QName("urn:Echo", "echo"));
      f.createOMElement("text", null, request).setText(text);
      // The first child of the RPC response is the echoReturn element, whose text is the returned
      // string.
      return _serviceClient.sendReceive(request).getFirstElement().getText();
    }
  }

  /** Starts Jetty on 127.0.0.1 at a free port, with AxisServlet hosting Echo. */
  public static Server start() throws Exception {
    // RPCProvider invokes Echo's methods by reflection; "*" exposes all of them.
    SOAPService echo = new SOAPService(new RPCProvider());
    echo.setOption("className", Echo.class.getName());
    echo.setOption("allowedMethods", "*");
    SimpleProvider config = new SimpleProvider();
    config.deployService("Echo", echo);
    // URLMapper picks the target service from the request path, so /axis/services/Echo reaches the
    // Echo deployment.
    config.deployTransport("http", new SimpleTargetedChain(new URLMapper(), null, null));
    AxisServer engine = new AxisServer(config);
    engine.setName("axis");
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    // No port is set, so the connector binds a free one at start; base reads it afterwards.
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    // The servlet is given this engine, so it serves the Echo deployment above.
    context.setAttribute("AxisEngine", engine);
    context.addServlet(new ServletHolder("axis", AxisServlet.class), "/axis/services/*");
    server.setHandler(context);
    server.start();
    return server;
  }

  static String base(Server server) {
    // Valid only after start; index 0 is the single connector added in start.
    return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public static void main(String[] args) throws Exception {
    String user = args.length > 0 ? args[0] : "user";
    String password = args.length > 1 ? args[1] : "secret";
    String text = args.length > 2 ? args[2] : "hello";
    Server server = start();
    try {
      // Runs before any call; the next line prints the property it sets.
      WebService.acceptAll();
      System.out.println("axis.socketSecureFactory = " + AxisProperties.getProperty("axis.socketSecureFactory"));
      URL url = WebService.relocate(base(server), DEFAULT_URL);
      System.out.println("relocate: " + url);
      System.out.println("relocateAXIS: " + WebService.relocateAXIS(base(server), "axis_ssl", DEFAULT_URL));
      EchoStub stub = new EchoStub(url);
      WebService.setLogin(stub, user, password);
      System.out.println("Axis 1 answer: " + stub.echo(text));
      StubMessage.log(stub);
      EchoStub2 stub2 = new EchoStub2(url);
      StubResponse response = new StubResponse();
      // Attached before the call so the listener captures the response envelope.
      response.attachClientServiceListener(stub2);
      System.out.println("Axis2 answer: " + stub2.echo(text));
      System.out.println("Axis2 raw response: " + response.getResponseRawXML());
    } finally {
      // Stopping in finally frees the port even when a call throws.
      server.stop();
    }
  }
}
