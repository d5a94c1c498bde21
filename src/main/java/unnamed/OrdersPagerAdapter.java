/*
 * Pages the orders screen: page 0 shows all orders, page 1 closed orders and page 2 online orders,
 * the third only when online ordering is enabled. It keeps its own position-indexed list of the
 * live list fragments so callers can reach them through getFragment, padding gaps with null and
 * clearing entries when pages are destroyed. getItemPosition always answers POSITION_NONE, so each
 * notifyDataSetChanged rebuilds the pages.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.order.OrdersListFragment;

import java.util.ArrayList;

public class OrdersPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<OrdersListFragment> fragments = new ArrayList<>();

    public OrdersPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        // Read on each call, so the page count follows the feature flag whenever the pager asks.
        return talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled()?3:2;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new AllOrdersFragment();
            case 1:
                return new ClosedOrdersListFragment();
            case 2:
                return new OnlineOrdersFragment();
        }
        // Positions outside 0 to 2 fall back to the all-orders page.
        return new AllOrdersFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);

        // Only OrdersListFragment instances are tracked, and one already in the list is not added
        // twice.
        if(obj instanceof OrdersListFragment && fragments.indexOf(obj)<0) {

            // Pads with nulls so that set(position) is in range; for example, size 1 and position
            // 2 adds two nulls.
            if(position>=fragments.size()){
                for(int i=fragments.size(); i<=position; i++) {
                    fragments.add(null);
                }
            }

            fragments.set(position, (OrdersListFragment)obj);
        }

        return obj;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Drops the reference to a destroyed fragment so getFragment returns null for it.
        if(position<fragments.size() && fragments.get(position)==object) {
            fragments.set(position, null);
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Null for a position that was never instantiated, was destroyed, or lies beyond the list.
     */
    public OrdersListFragment getFragment(int position) {
        if(position<fragments.size()) {
            return fragments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
