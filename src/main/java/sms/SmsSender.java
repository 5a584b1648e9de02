package sms;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

	private SmsListener listener;
	private MessageConnection connection = null;

	private String address, body;

	public SmsSender(SmsListener listener) {
		this.listener = listener;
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

			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);

			message.setAddress(this.address);
			this.body.length();

			message.setPayloadText(this.body);


			this.connection.send(message);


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
