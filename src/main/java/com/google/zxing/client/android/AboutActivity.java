/*
 * Shows an about screen with a navigation drawer holding a MenuFragment and a line of text giving
 * the app's version name, which is read from the package manager. The menu button opens the drawer
 * from the start edge, and closemenu closes it again.
 */
package com.google.zxing.client.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.syderix.home.nga.R;
import com.google.zxing.MenuFragment;

public class AboutActivity extends FragmentActivity
{
    // 相关变量
    private DrawerLayout mDrawerLayout            = null;
    private TextView     mVersionText             = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_layout);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_activity_drawer_root);
        mVersionText = (TextView) findViewById(R.id.version_text);

        MenuFragment fragment = new MenuFragment();
        // commitAllowingStateLoss lets the transaction commit even after state was saved, but then
        // the fragment change is not kept in that saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_drawer_container, fragment).commitAllowingStateLoss();

        // The version string resource is used as a format pattern, and an empty name from
        // getAppVersionName still fills it.
        mVersionText.setText(String.format(getString(R.string.version), getAppVersionName()));

        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Taps while the start drawer is already open do nothing.
                if (!mDrawerLayout.isDrawerOpen(Gravity.START))
                {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    public void closemenu()
    {
        // mDrawerLayout is null until onCreate has run, so this must not be called before then.
        mDrawerLayout.closeDrawers();
    }

    // 获取当前版本号
    public String getAppVersionName()
    {
        // 当前版本的版本号
        String versionName = "";
        try
        {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            // Flags 0 asks for basic package info only. A missing package throws, and the catch
            // below handles it.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName gives "". A failed lookup also returns "", because
            // versionName keeps its initial value.
            if (versionName == null || versionName.length() <= 0)
            {
                return "";
            }
        }
        catch (Exception e)
        {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
}
