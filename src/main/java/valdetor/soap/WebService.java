package valdetor.soap;

import java.net.MalformedURLException;
import java.net.URL;

import valdetor.util.NString;

import org.apache.axis.AxisProperties;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Stub;

/**
 *
 * Provides some functionality to relocate webservices at runtime
 */
public class WebService {

  /**
   * Modify the address of a webservice from their initial value in the instance variable service.
   *
   * @param strBaseURL The new address in http form, for example "http://192.168.3.1:8080"
   * @param strServiceDefaultURL The original address used in generating the client with WSDL2JAVA. It's
   *                             used to calculate the parts of path of the new location
   * @return The relocated URL
   * @throws MalformedURLException If there is any error in URL 
   */
  public static URL relocate(String strBaseURL, String strServiceDefaultURL) throws MalformedURLException {
    // Extract from default the relevant parts of new URL
    URL url = new URL(strServiceDefaultURL);
    String strURL = strBaseURL + url.getPath();
    if (url.getQuery() != null) {
      strURL += "?" + url.getQuery();
    }
    return new URL(strURL);
  }

  /**
   * Accept certificates validated by the platform's default trust store - You MUST call this method before generate the Webservice
   */
  public static void acceptAll() {
    // This only changes the global property, so stubs created before the call are unaffected.
    AxisProperties.setProperty("axis.socketSecureFactory", "org.apache.axis.components.net.JSSESocketFactory");
  }

  /**
   * Modify the address of a webservice from their initial value in the instance variable service.
   *
   * @param strBaseURL The new address in http form, for example "http://192.168.3.1:8080"
   * @param strNewAxis New keyword instead of axis in URL, for example "axis_ssl"
   * @param strServiceDefaultURL The original address used in generating the client with WSDL2JAVA. It's
   *                             used to calculate the parts of path of the new location
   * @return The relocated URL
   * @throws MalformedURLException If there is an error in URL
   */
  public static URL relocateAXIS(String strBaseURL, String strNewAxis, String strServiceDefaultURL) throws MalformedURLException {
    // Example: "axis_ssl" turns ".../axis/services/Foo" into ".../axis_ssl/services/Foo" before
    // relocating.
    strNewAxis = "/" + strNewAxis + "/";
    strServiceDefaultURL = NString.replace(strServiceDefaultURL, "/axis/", strNewAxis);
    return relocate(strBaseURL, strServiceDefaultURL);
  }

  /**
   * Use this method after create the AXIS client, replacing the old setUserName and setPassword
   * @param client The AXIS client
   * @param strUser User name
   * @param strPassword Password
   */
  public static void setLogin(Object client, String strUser, String strPassword) {
    // Throws ClassCastException when client is not an Axis Stub.
    Stub stub = (Stub) client;
    stub.setUsername(strUser);
    stub.setPassword(strPassword);
    // Credentials are sent twice, as transport username/password and as USER and PASSWORD SOAP
    // headers.
    stub.setHeader("AUTHENTICATESERVICE", "USER", strUser);
    stub.setHeader("AUTHENTICATESERVICE", "PASSWORD", strPassword);
  }
  
  /**
   * Returns "unknown" only for a null context. A context without "remoteaddr" yields null.
   */
  public static String getRemoteAdder(MessageContext ctx){
    String remoteAddr = "unknown";
    if (ctx != null) {
      remoteAddr = (String) ctx.getProperty("remoteaddr");
    }
    return remoteAddr;
  }
  public static String getRemoteAdder(){
    // With no current message context, "unknown" is returned.
    MessageContext ctx = MessageContext.getCurrentContext();
    String remoteAddr = "unknown";
    if (ctx != null) {
      remoteAddr = (String) ctx.getProperty("remoteaddr");
    }
    return remoteAddr;
  }
}
