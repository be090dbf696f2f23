/*
 * Supplies a pager with four fragments that the constructor creates once, in a fixed order:
 * HomeMenuFragment, ChatFragment, DepositsFragment, WithdrawalsFragment. getCount and getItem read
 * that list, so a page index is its position in the list. The find methods scan the list by type
 * so callers can reach a page's fragment directly, returning the first match or null.
 */
package app.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.deposits.home.DepositsFragment;
import app.home.menu.HomeMenuFragment;
import chat.ChatFragment;
import withdraw.WithdrawalsFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        fragments = new ArrayList<>();

        fragments.add(HomeMenuFragment.newInstance());
        fragments.add(ChatFragment.newInstance());
        fragments.add(DepositsFragment.newInstance());
        fragments.add(WithdrawalsFragment.newInstance());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same held instance every time; position must be 0 to 3, or List.get throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    /**
     * Linear scan by type; with the constructor's order this returns the fragment at index 1.
     */
    public ChatFragment findChatFragment() {
        for (int i = 0; i < this.fragments.size(); i++) {
            if (this.fragments.get(i) instanceof ChatFragment) {
                return (ChatFragment) this.fragments.get(i);
            }
        }

        return null;
    }

    /**
     * Same scan as findChatFragment; here the match sits at index 2.
     */
    public DepositsFragment findDepositsFragment() {
        for (int i = 0; i < this.fragments.size(); i++) {
            if (this.fragments.get(i) instanceof DepositsFragment) {
                return (DepositsFragment) this.fragments.get(i);
            }
        }

        return null;
    }

    /**
     * Same scan again; the match sits at index 3, the last page.
     */
    public WithdrawalsFragment findWithdrawalsFragment() {
        for (int i = 0; i < this.fragments.size(); i++) {
            if (this.fragments.get(i) instanceof WithdrawalsFragment) {
                return (WithdrawalsFragment) this.fragments.get(i);
            }
        }

        return null;
    }
}
