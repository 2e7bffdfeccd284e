// Stand-in for the Wireless Messaging API (JSR 120). MicroEmulator has no sms:// connection, so
// Connector.open fails before one of these is ever made and no message is sent.
package javax.wireless.messaging;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);
}
