package com.fensalin.Batwa.Fragment;

/**
 * Lists the national roaming plans (category "RMG"), in the shape of the full talktime tab.
 */
public class NationalroamingRecharge extends FullTalkTimeFragment {

    @Override
    protected String category() {
        return "RMG";
    }
}
