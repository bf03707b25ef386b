package com.fensalin.Batwa.Utils;

/**
 * Single callback that receives the text of a received message.
 */
public interface SmsListener {
    /**
     * @param messageText: otp text message
     */
    void messageReceived(String messageText);


}
