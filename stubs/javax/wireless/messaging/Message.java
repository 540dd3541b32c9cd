/*
 * Stand-in for the messaging API's Message (javax.wireless.messaging), which no registry serves and
 * the emulator lacks: SmsSender only hands it from newMessage to send.
 */
package javax.wireless.messaging;

public interface Message {
}
