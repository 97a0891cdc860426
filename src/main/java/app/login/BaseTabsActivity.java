/*
 * Tabbed onboarding screen whose pager adapter is built from the subclass's tab titles each time
 * createPagerAdapter is called.
 */
package app.login;

import androidx.viewpager.widget.PagerAdapter;

import app.clientlist.ClassPagerAdapter;

import java.util.ArrayList;

public abstract class BaseTabsActivity extends OnboardingActivity {

    protected abstract ArrayList<String> getTabTitles();

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new ClassPagerAdapter(this, getSupportFragmentManager(), null, null, getTabTitles());
    }
}
