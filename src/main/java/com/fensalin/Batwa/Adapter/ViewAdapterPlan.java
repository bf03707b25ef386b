/*
 * Supplies a view pager with eight recharge-plan pages, each a different fragment type, along with
 * their tab titles. Every page gets the Bundle passed to the constructor as its arguments, so each
 * fragment reads the same inputs. getItem's switch cases and the title array are both indexed by
 * page position and must stay in the same order.
 */
package com.fensalin.Batwa.Adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fensalin.Batwa.Fragment.FullTalkTimeFragment;
import com.fensalin.Batwa.Fragment.NationalroamingRecharge;
import com.fensalin.Batwa.Fragment.OtherRecharge;
import com.fensalin.Batwa.Fragment.SmsRecharge;
import com.fensalin.Batwa.Fragment.StdAndLocalReacharge;
import com.fensalin.Batwa.Fragment.ThirdGDataRecharge;
import com.fensalin.Batwa.Fragment.TopUpFragment;
import com.fensalin.Batwa.Fragment.TwoGDataRecharge;

public class ViewAdapterPlan extends FragmentPagerAdapter {
    /**
     * Titles line up with getItem's cases by index. For example, index 6 is "Special Recharge" for
     * OtherRecharge and index 7 is "Roaming" for NationalroamingRecharge.
     */
    private String[] tilltleArray = {"Top Up", "Full Talktime", "2G Data", "3G/4G Data", "SMS", "Std/Local", "Special Recharge", "Roaming"};
    private Bundle bundle;
    private String operator;
    private String circle;

    public ViewAdapterPlan(FragmentManager fm, Bundle b) {
        super(fm);
        // The Bundle is stored by reference and handed to every fragment, so all pages share one
        // arguments object.
        bundle = b;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 7 matches no case and returns null. getCount keeps the pager
        // within that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new TopUpFragment();
                fragment.setArguments(bundle);
                break;

            case 1:
                FullTalkTimeFragment fulltalktime = new FullTalkTimeFragment();
                fulltalktime.setArguments(bundle);
                fragment = fulltalktime;
                break;
            case 2:
                TwoGDataRecharge twoGDataRecharge = new TwoGDataRecharge();
                twoGDataRecharge.setArguments(bundle);
                fragment = twoGDataRecharge;
                break;
            case 3:
                ThirdGDataRecharge thirdGDataRecharge = new ThirdGDataRecharge();
                thirdGDataRecharge.setArguments(bundle);
                fragment = thirdGDataRecharge;
                break;
            case 4:
                SmsRecharge smsRecharge = new SmsRecharge();
                smsRecharge.setArguments(bundle);
                fragment = smsRecharge;
                break;
            case 5:
                StdAndLocalReacharge stdAndLocalReacharge = new StdAndLocalReacharge();
                stdAndLocalReacharge.setArguments(bundle);
                fragment = stdAndLocalReacharge;
                break;
            case 6:
                OtherRecharge otherRecharge = new OtherRecharge();
                otherRecharge.setArguments(bundle);
                fragment = otherRecharge;
                break;
            case 7:
                NationalroamingRecharge nationalroamingRecharge = new NationalroamingRecharge();
                nationalroamingRecharge.setArguments(bundle);
                fragment = nationalroamingRecharge;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at 8 to match the number of switch cases and titles, so adding a page means
        // changing all three together.
        return 8;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the array directly and relies on the pager asking only for positions below
        // getCount.
        return tilltleArray[position];
    }
}
