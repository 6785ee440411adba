package valdetor.soap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.stream.XMLStreamException;

import valdetor.util.Debug;

import org.apache.axis2.client.Stub;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.ServiceContext;
import org.apache.axis2.description.MessageContextListener;

/**
 * Class to know the server response in webservices
 *
 * <p>Attach a listener to an AXIS2 stub with {@link #attachClientServiceListener(Stub)}
 * and, after calling the service, read the raw XML with {@link #getResponseRawXML()}.
 */
public class StubResponse {
  /**
   * Each envelope event overwrites this, so only the last envelope is kept. It stays "" until the
   * first event.
   */
  String strRawResponseXML = "";

  /**
   * Attach to Service 
   * 
   * @param call The AXIS2 stub to listen on
   */
  public void attachClientServiceListener(Stub call) {
    call._getServiceClient().getAxisService().addMessageContextListener(new MessageContextListener() {

               public void attachServiceContextEvent(ServiceContext sc, MessageContext mc) {
            }

            // System.setOut changes the stream for the whole process while the cloned envelope
            // serializes, so other threads' output lands in the buffer meanwhile.
            public void attachEnvelopeEvent(MessageContext mc) {
                PrintStream originalSystemOut = System.out;

                try {

                    // Capture the serialized envelope by temporarily redirecting System.out
                    ByteArrayOutputStream bytes=new ByteArrayOutputStream();
                    PrintStream tempPrintStream=new PrintStream(bytes);
                    System.setOut(tempPrintStream);
                    mc.getEnvelope().cloneOMElement().serialize(System.out);
                    System.out.flush();

                    System.setOut(originalSystemOut);
                    // toString decodes the bytes with the platform default charset.
                    strRawResponseXML=bytes.toString();
                   
                } catch (XMLStreamException ex) {
                    Debug.getInstance().logStackTrace(ex);
                } finally{
                    // Restored again here so that System.out is put back even when serialize
                    // throws.
                    System.setOut(originalSystemOut);

                }
            }
        });
    }

  /**
   * Get the last response from our webservice 
   * 
   * @return String Returns the last response in XML format
   */
  public String getResponseRawXML()
    {
    return strRawResponseXML;
    }

  } // fin de clase StubResponse
