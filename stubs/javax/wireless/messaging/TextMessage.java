/*
 * Stand-in for the messaging API's TextMessage (javax.wireless.messaging), which no registry serves
 * and the emulator lacks: the text body that SmsSender sets.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String data);
}
