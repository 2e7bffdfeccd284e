// Stand-in for the Wireless Messaging API (JSR 120): a text message as SmsSender fills it.
package javax.wireless.messaging;

/**
 * This stub declares only setPayloadText; the JSR 120 TextMessage also declares getPayloadText.
 */
public interface TextMessage extends Message {
    void setPayloadText(String data);
}
