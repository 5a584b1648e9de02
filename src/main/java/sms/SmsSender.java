package sms;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

	private SmsListener listener;
	private MessageConnection connection = null;

	private String address, body;

	public SmsSender(SmsListener _listener) {
		this.listener = _listener;
	}

	/**
	 * Each call starts a new thread; fields are overwritten, so a second send before the first
	 * thread reads them may send the later message.
	 */
	public synchronized void send(String phone, String body) {
		this.address = "sms://" + phone;

		this.body = body;

		new Thread(this).start();
	}

	/**
	 * Synchronized so sends from several threads happen one at a time.
	 */
	public synchronized void run() {
		try {
			this.connection = (MessageConnection) Connector.open(this.address);

			TextMessage textmessage = (TextMessage) connection. newMessage(MessageConnection.TEXT_MESSAGE);

			textmessage.setAddress(this.address);
			this.body.length();

			textmessage.setPayloadText(this.body);


			this.connection.send(textmessage);


			this.listener.onSent();

			// The connection is closed only on success; an exception skips the close.
			if (connection != null) {
				connection.close();
			}

		} catch (Exception e) {
			this.listener.onError();
			return;
		}

		this.listener.onComplete();
	}
}
