// Stand-in for the Wireless Messaging API (JSR 120), not served by any registry: the types SmsSender uses.
package javax.wireless.messaging;

public interface Message {
}
