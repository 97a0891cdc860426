/*
 * Supplies pager pages. When a fragment class is given, page 0 is a fresh instance of it and every
 * later page is an ImageHeaderFragment; otherwise every page is an ImageHeaderFragment. The page
 * count is the subtitle count plus one for that leading page. Each header page takes its title and
 * subtitle from the lists at its position minus that offset. The adapter remembers the last header
 * fragment it instantiated and calls clear() on it when another header page is instantiated.
 */
package app.clientlist;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import app.carcontrol.ui.ImageHeaderFragment;

public class ClassPagerAdapter extends FragmentStatePagerAdapter {
	protected Context context;

	protected ArrayList<String> subtitles, titles;

	private ImageHeaderFragment currentFragment = null;

	protected Class<? extends Fragment> fragmentClass;

	public ClassPagerAdapter(Context context, FragmentManager fm,
			Class<? extends Fragment> fragmentClass, ArrayList<String> titles, ArrayList<String> subtitles) {
		super(fm);

		this.context = context;
		this.fragmentClass = fragmentClass;
		this.subtitles = subtitles;
		this.titles = titles;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);

		if (fragment instanceof ImageHeaderFragment) {
			ImageHeaderFragment hf = (ImageHeaderFragment) fragment;

			// Offset example: with a fragment class and three subtitles there are four pages, and
			// position 2 reads index 1 of both lists. A null titles list gives a null title.
			String title = this.titles != null ? this.titles.get(position - (fragmentClass != null ? 1 : 0)) : null;
			hf.setHeader(title, subtitles.get(position - (fragmentClass != null ? 1 : 0)));

			// Holds the latest instantiated header page, which need not be the one on screen,
			// since the pager also instantiates neighbouring pages.
			if (currentFragment != null) {
				currentFragment.clear();
			}
			currentFragment = hf;
		}

		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			if (fragmentClass == null) {
				return new ImageHeaderFragment();
			}
			else {
				try {
					return fragmentClass.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Reached only after a reflection failure, whose stack trace has already been
				// printed.
				return null;
			}
		}
		else {
			return new ImageHeaderFragment();
		}
	}

	@Override
	public int getCount() {
		// subtitles must be non-null, because its size is read here.
		return subtitles.size() + (fragmentClass != null ? 1 : 0);
	}
}
