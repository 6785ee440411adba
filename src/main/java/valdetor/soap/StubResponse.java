package valdetor.soap;

import java.io.ByteArrayOutputStream;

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
   * @param stub The AXIS2 stub to listen on
   */
  public void attachClientServiceListener(Stub stub) {
    stub._getServiceClient().getAxisService().addMessageContextListener(new MessageContextListener() {

               public void attachServiceContextEvent(ServiceContext sc, MessageContext mc) {
            }

            public void attachEnvelopeEvent(MessageContext mc) {
                try {

                    // Capture the serialized envelope in a buffer of its own
                    ByteArrayOutputStream bytes=new ByteArrayOutputStream();
                    mc.getEnvelope().cloneOMElement().serialize(bytes);

                    // toString decodes the bytes with the platform default charset.
                    strRawResponseXML=bytes.toString();
                   
                } catch (XMLStreamException ex) {
                    Debug.getInstance().logStackTrace(ex);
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
