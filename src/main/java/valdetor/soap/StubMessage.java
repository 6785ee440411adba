/*
 * Turns the SOAP messages held by an Axis 1 stub's last call into strings. Each message is written
 * to a temporary file and read back into memory. log prints the request and the response under a
 * banner naming the stub class. Inputs that are not a Stub, and any exception, give an empty
 * string.
 */
package valdetor.soap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.axis.client.Stub;

public class StubMessage {

  /**
   * Reads the message context's current message, which after a call completes holds the reply
   * rather than the request.
   */
  public static String getResponse(Object service) {
    String result = "";
    try {
      if (service instanceof Stub) {
        Stub stub = (Stub) service;
        File tempFile = File.createTempFile("soap", ".xml");
        FileOutputStream out = new FileOutputStream(tempFile);
        stub._getCall().getMessageContext().getMessage().writeTo(out);
        out.close();
        FileInputStream in = new FileInputStream(tempFile);
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int count = in.read(buffer);
        // read returns -1 at end of file, so a zero-length read still loops and only -1 stops it.
        while (count >= 0) {
          bytes.write(buffer, 0, count);
          count = in.read(buffer);
        }
        in.close();
        tempFile.delete();
        // Decodes the bytes with the platform default charset.
        result = bytes.toString();
      }
    } catch (Exception ex) {
      // Ignore
    }
    // Still empty when service is not a Stub or any step threw.
    return result;
  }

  /**
   * Same steps as getResponse, but serializes the context's request message.
   */
  public static String getRequest(Object service) {
    String result = "";
    try {
      if (service instanceof Stub) {
        Stub stub = (Stub) service;
        File tempFile = File.createTempFile("soap", ".xml");
        FileOutputStream out = new FileOutputStream(tempFile);
        stub._getCall().getMessageContext().getRequestMessage().writeTo(out);
        out.close();
        FileInputStream in = new FileInputStream(tempFile);
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int count = in.read(buffer);
        while (count >= 0) {
          bytes.write(buffer, 0, count);
          count = in.read(buffer);
        }
        in.close();
        tempFile.delete();
        result = bytes.toString();
      }
    } catch (Exception ex) {
      // Ignore
    }
    return result;
  }

  /**
   * Prints nothing for objects that are not a Stub.
   */
  public static void log(Object srvc) {
    if (srvc instanceof Stub) {
      Stub s = (Stub) srvc;
      System.out.println("********************************************************************************");
      System.out.println("*** " + s.getClass().getName());
      System.out.println("********************************************************************************");
      System.out.println("*** REQUEST SENT TO SERVER ***");
      System.out.println(StubMessage.getRequest(s));
      System.out.println("*** RESPONSE RECEIVED FROM SERVER ***");
      System.out.println(StubMessage.getResponse(s));
    }
  }
}
