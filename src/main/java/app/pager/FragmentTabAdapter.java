package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps three parallel lists; entry i of fragments, titles and pageIds always describes the same
 * page, so all three must be appended together.
 */
public class FragmentTabAdapter extends FragmentStatePagerAdapter {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();
    public final List<Integer> pageIds = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm, 1);
    }

    @Override
    public int getCount() {return fragments.size();}

    @Override
    public Fragment getItem(int position) {return fragments.get(position);}

    public void addFragment(Fragment fragment, String title, int pageId){
        fragments.add(fragment);
        titles.add(title);
        pageIds.add(pageId);
        notifyDataSetChanged();
    }

    /**
     * Pages are handed to the superclass by their current index, so the loop must run before
     * fragments is cleared. titles and pageIds are emptied with it, so the lists stay parallel.
     */
    public void destroyFragments(ViewPager vp){
        int size = fragments.size();
        for (int i = 0; i < size; i++){
            destroyItem(vp,i,fragments.get(i));
        }
        fragments.clear();
        titles.clear();
        pageIds.clear();
        notifyDataSetChanged();
    }
}
