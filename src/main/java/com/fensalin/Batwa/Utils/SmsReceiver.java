package com.fensalin.Batwa.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS and hands the text of a message from Constants.SMS_ORIGIN to the bound
 * listener, which fills the OTP field.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        for (SmsMessage sms : messages) {
            if (sms != null && Constants.SMS_ORIGIN.equals(sms.getDisplayOriginatingAddress()) && mListener != null) {
                mListener.messageReceived(sms.getMessageBody());
            }
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
