/*
 * Stand-in for the phone's SMS network. MicroEmulator opens sms:// addresses through this class;
 * being first on the class path, it replaces the jsr-120 jar's one, which sends nothing. A message
 * to a number is printed as "SMS to <number>: <text>"; an address with no digit is refused.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public Message newMessage(String type, String address) {
        Message message = newMessage(type);
        message.setAddress(address);
        return message;
    }

    /**
     * Fixed at one here; the JSR-120 method counts the segments the message needs.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("The stand-in network delivers no messages");
    }

    public void send(Message message) throws IOException {
        String number = message.getAddress().substring("sms://".length());
        boolean digit = false;
        for (int i = 0; i < number.length(); i++) {
            digit |= Character.isDigit(number.charAt(i));
        }
        if (!digit) {
            throw new IOException("No phone number in " + message.getAddress());
        }
        System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
