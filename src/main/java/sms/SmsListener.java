/*
 * Callbacks for an SMS send: sent, finished, or failed.
 */
package sms;

public interface SmsListener {
	public void onSent();
	public void onComplete();
	public void onError();
}
