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
	 * Each call starts a new thread on its own sender, so a second send cannot overwrite the
	 * message of the first.
	 */
	public synchronized void send(String phone, String body) {
		SmsSender task = new SmsSender(this.listener);
		task.address = "sms://" + phone;

		task.body = body;

		new Thread(task).start();
	}

	/**
	 * Runs on the thread that send started, with the sender's own connection.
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

			if (connection != null) {
				connection.close();
			}

		} catch (Exception e) {
			// A failed send closes the connection too.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception closeError) {
			}
			this.listener.onError();
			return;
		}

		this.listener.onComplete();
	}
}
