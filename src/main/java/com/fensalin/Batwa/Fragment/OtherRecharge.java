package com.fensalin.Batwa.Fragment;

/**
 * Lists the special recharge plans (category "SPL"), in the shape of the full talktime tab.
 */
public class OtherRecharge extends FullTalkTimeFragment {

    @Override
    protected String category() {
        return "SPL";
    }
}
