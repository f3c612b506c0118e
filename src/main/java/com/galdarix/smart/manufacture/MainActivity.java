/*
 * Hosts the app's main screen: a three-page ViewPager (messages, home, mine) kept in step with a
 * bottom navigation bar, plus the startup work done once the layout is bound. On start it sets up
 * the pager and bar, loads two feedback sounds, and registers a broadcast receiver. It then
 * refreshes the login token, picks the opening tab, and registers Nebula H5 plugins and offline
 * packages. Last, it checks for an app update and requests runtime permissions. Later, EventBus
 * messages play the sounds, and the custom broadcast forwards a value into the running mini app
 * through MyJSApiPlugin.
 */
package com.galdarix.smart.manufacture;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.beehive.live.h5.H5BeeLivePushView;
import com.alipay.mobile.beehive.plugins.video.VideoInfoPlugin;
import com.alipay.mobile.beehive.video.h5.H5BeeLivePlayerView;
import com.alipay.mobile.beehive.video.h5.H5BeeVideoPlayerPlugin;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.blankj.utilcode.util.SPUtils;
import com.galdarix.smart.manufacture.base.BaseAppToolbarActivity;
import com.galdarix.smart.manufacture.base.BaseFragment;
import com.galdarix.smart.manufacture.entity.ApiResult;
import com.galdarix.smart.manufacture.entity.LoginEntity;
import com.galdarix.smart.manufacture.entity.OfflineAppInfo;
import com.galdarix.smart.manufacture.entity.Role;
import com.galdarix.smart.manufacture.entity.UpdateInfo;
import com.galdarix.smart.manufacture.event.MessageEvent;
import com.galdarix.smart.manufacture.event.ReadMsgEvent;
import com.galdarix.smart.manufacture.fragment.HomeFragment;
import com.galdarix.smart.manufacture.fragment.MessageFragment;
import com.galdarix.smart.manufacture.fragment.MineFragment;
import com.galdarix.smart.manufacture.http.HttpServiceManager;
import com.galdarix.smart.manufacture.manager.LoginUserManager;
import com.galdarix.smart.manufacture.plugin.MyJSApiPlugin;
import com.galdarix.smart.manufacture.utils.DialogUtil;
import com.galdarix.smart.manufacture.utils.LogUtil;
import com.galdarix.smart.manufacture.utils.SoundManager;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MPNebulaOfflineInfo;
import com.mpaas.nebula.adapter.api.MpaasNebulaUpdateCallback;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseAppToolbarActivity {

    /**
     * Used both as the broadcast action and as the key of the string extra that the receiver reads
     * from that broadcast.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "hgwms";

    @BindView(R.id.bottom_navigation_bar)
    BottomNavigationBar mBottomNavigationBar;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;

    /**
     * Indexed by tab position, so the order must match the items added in initBottomNavBar: 0 =
     * message, 1 = home, 2 = mine.
     */
    private int[] titles = new int[]{R.string.tab_message, R.string.tab_home, R.string.tab_mine};
    private TextBadgeItem messageBadgeItem;

    /**
     * Filled once in initViewPager; positions here are the same as pager pages and bottom-bar
     * tabs, which lets onClick find the fragment from getCurrentItem.
     */
    private List<BaseFragment> mFragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra falls back to 0, so only an explicit "from"=1 opens the message tab;
        // anything else, such as 0 or 2, lands on home (tab 1).
        boolean isFromMessage = (intent.getIntExtra("from", 0) == 1);
        mBottomNavigationBar.selectTab(isFromMessage ? 0 : 1);
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        // The pager must have its adapter before the bar is built, because selecting a tab calls
        // mViewPager.setCurrentItem.
        initViewPager();
        initBottomNavBar();
        snd = new SoundManager(getApplicationContext());
        errorSoundId = snd.load(R.raw.error1);
        successSoundId = snd.load(R.raw.success);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        // Paired with unregisterReceiver in onDestroy. Connectivity changes also reach the
        // receiver, but it acts only on GEOFENCE_BROADCAST_ACTION.
        registerReceiver(geofenceReceiver, filter);
        rightImage.setImageResource(R.drawable.ic_search);

        fetchUserinfo();
        boolean isFromMessage = (getIntent().getIntExtra("from", 0) == 1);
        // Runs after initBottomNavBar, so this selection goes through the tab listener, which sets
        // the page, title and toolbar.
        mBottomNavigationBar.selectTab(isFromMessage ? 0 : 1);
        MPNebula.updateAllApp(new MpaasNebulaUpdateCallback() {
            @Override
            public void onResult(boolean success, boolean isLimit) {
                super.onResult(success, isLimit);
            }
        });
        initMPaaS();
        checkUpdate();
        requestStartupPermissions();
    }

    private void initViewPager() {
        mFragments.add(MessageFragment.newInstance());
        mFragments.add(HomeFragment.newInstance());
        mFragments.add(MineFragment.newInstance());
        // A limit of 3 covers both neighbours of any page in a three-page pager, so all three
        // fragments stay alive and are not rebuilt on swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // Landing on the message page posts ReadMsgEvent. Because swipes and tab taps
                    // both change the page, this covers both ways of reaching it.
                    EventBus.getDefault().post(new ReadMsgEvent());
                }
                // Keeps the bar highlighting the page the user swiped to; tab taps move the pager
                // the other way, in the tab listener.
                mBottomNavigationBar.selectTab(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initData() {
        // An empty string is the default when no token was ever stored, and it is still passed on
        // to the role query below.
        String token = SPUtils.getInstance().getString("APP_TOKEN", "");
        // Logs only whether a token exists, not the token itself.
        LogUtil.e("token2--: " + (TextUtils.isEmpty(token) ? "empty" : "present"));
        queryUserByScmToken(token);
    }

    @OnClick(R.id.rightImage)
    public void onClick(View view) {
        // The search icon is made visible only on the home tab, but the instanceof check keeps a
        // click on another page from doing anything.
        BaseFragment fragment = mFragments.get(mViewPager.getCurrentItem());
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).gotoSearch();
        }
    }

    private void initMPaaS() {
        // Registers MyJSApiPlugin for the listed JS event names, including "sendGb", which the
        // geofence receiver uses to push data back into the mini app.
        MPNebula.registerH5Plugin(MyJSApiPlugin.class.getName(), "", "page",
                new String[]{"login", "rpc", "picToBinary", "printPic", "sendPlay", "sendGb", "h5PageShouldLoadUrl", "hideInput"});
        MPNebula.registerH5Plugin(H5BeeVideoPlayerPlugin.class.getName(), "", "page", new String[]{"h5PagePhysicalBack"});
        MPNebula.registerH5Plugin(VideoInfoPlugin.class.getName(), "", "page", new String[]{"getPosterFromVideoUrl"});
        MPNebula.registerH5EmbedView(H5BeeLivePlayerView.class.getName(), "", "live-player");
        MPNebula.registerH5EmbedView(H5BeeLivePushView.class.getName(), "", "live-pusher");
        // Nine package descriptors; the preload below picks entries by fixed index, so inserting
        // or reordering entries changes which packages are loaded.
        List<OfflineAppInfo> apps = new ArrayList<>();
        apps.add(new OfflineAppInfo("2021092218210000", "1.0.6.0"));
        apps.add(new OfflineAppInfo("2021092309330000", "1.0.6.0"));
        apps.add(new OfflineAppInfo("2021092309360000", "1.0.7.0"));
        apps.add(new OfflineAppInfo("2021092309420000", "1.0.10.0"));
        apps.add(new OfflineAppInfo("2021092309490000", "1.0.6.0"));
        apps.add(new OfflineAppInfo("2021092309540000", "1.0.9.0"));
        apps.add(new OfflineAppInfo("2021092309580000", "1.0.6.0"));
        apps.add(new OfflineAppInfo("2022072114530002", "1.0.3.0"));
        apps.add(new OfflineAppInfo("2022072114530001", "1.0.13.0"));

        // only the last two offline packages are preloaded
        new Thread(() -> MPNebula.loadOfflineNebula(apps.get(8).getJsonFileName(), new MPNebulaOfflineInfo(apps.get(8).getOffLineFileName(), apps.get(8).getAppId(), apps.get(8).getVersion()), new MPNebulaOfflineInfo(apps.get(7).getOffLineFileName(), apps.get(7).getAppId(), apps.get(7).getVersion()))).start();
    }

    private void initBottomNavBar() {
        messageBadgeItem = new TextBadgeItem();
        // Rebinds the field to the same view id that @BindView uses, so the bar is set up on the
        // view found in the layout.
        mBottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        mBottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab_msg, R.string.tab_message).setBadgeItem(messageBadgeItem))
                .addItem(new BottomNavigationItem(R.drawable.ic_tab_home, R.string.tab_home))
                .addItem(new BottomNavigationItem(R.drawable.ic_tab_mine, R.string.tab_mine))
                .setFirstSelectedPosition(0)
                .setMode(BottomNavigationBar.MODE_FIXED)
                .setActiveColor(R.color.colorAccent)
                .setInActiveColor(R.color.color_868996)
                .initialise();

        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                mViewPager.setCurrentItem(position, false);
                // Hidden first on every tab change and shown again only for home, so the search
                // icon never carries over to another tab.
                rightImage.setVisibility(View.GONE);
                String title = getString(titles[position]);

                if (position == 1) {
                    // On home the title becomes the logged-in user's name. With no current user it
                    // stays as the "home" tab string from titles.
                    if (LoginUserManager.getInstance().currentUser() != null) {
                        title = LoginUserManager.getInstance().currentUser().getUserName();
                    }
                    rightImage.setVisibility(View.VISIBLE);
                }
                if (position == 2) {
                    // The mine tab shows no toolbar; every other tab restores it.
                    hideToolbar();
                } else {
                    showToolbar();
                }
                setTitle(title);
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
        // The badge starts hidden until setMessageBadge reports a non-zero count.
        messageBadgeItem.hide(false);
    }

    private void fetchUserinfo() {
        HttpServiceManager.getInstance().refreshToken()
                .subscribe(new Consumer<ApiResult<LoginEntity>>() {
                    @Override
                    public void accept(ApiResult<LoginEntity> loginEntityApiResult) throws Exception {
                        // A failed refresh sends the user back to login. It opens LoginActivity,
                        // clears the stored user, then finishes so the main screen cannot be
                        // returned to with Back.
                        if (!loginEntityApiResult.isSuccess()) {
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            LoginUserManager.getInstance().logout();
                            MainActivity.this.finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Network or parse errors leave the user on this screen and only show the
                        // error message as a toast.
                        showCustomToast(throwable.getMessage());

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registerReceiver call in
        // initViewsAndEvents.
        unregisterReceiver(geofenceReceiver);
        super.onDestroy();
    }

    /**
     * The text is always set, and only a zero count hides the badge. For example, 3 shows "3"
     * while 0 hides it.
     */
    public void setMessageBadge(int unreadCount) {
        messageBadgeItem.setText(unreadCount + "");
        if (unreadCount == 0) {
            messageBadgeItem.hide(false);
        } else {
            messageBadgeItem.show(false);
        }
    }

    private void checkUpdate() {
        HttpServiceManager.getInstance().getUpdateInfo().subscribe(new Consumer<ApiResult<UpdateInfo>>() {
            @Override
            public void accept(ApiResult<UpdateInfo> updateInfoApiResult) throws Exception {
                if (updateInfoApiResult.isSuccess()) {
                    // The URL is read before the needUpdate check so the download button's
                    // listener can capture it.
                    String url = updateInfoApiResult.getData().getUrl();
                    if (updateInfoApiResult.getData().needUpdate()) {
                        // The dialog is attached to whatever activity the launcher agent reports
                        // as topmost, not necessarily this one. Choosing "later" does nothing, so
                        // the prompt comes back on the next check.
                        DialogUtil.showCustomDialog(
                                LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get()
                                , R.string.new_version_tip
                                , R.string.new_version_content
                                , R.string.download_now, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HttpServiceManager.getInstance().downloadApk(url);
                                    }
                                }, R.string.download_later, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    }

                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    private void requestStartupPermissions() {
        String[] permissions = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        };
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits a single boolean for the whole array, true only when every listed
        // permission is granted.
        rxPermissions
                .request(permissions)
                .subscribe(granted -> {
                    try {
                        if (!granted) {
                            // If any permission is refused, a dialog that cannot be cancelled
                            // appears, and its only button finishes the activity.
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.tip)
                                    .setMessage(R.string.permission_tip_title)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                        finish();
                                    })
                                    .create()
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, Throwable::printStackTrace);
    }


    private void queryUserByScmToken(String scmToken) {
        // Every path below dismisses this dialog: success with roles, success with an empty list,
        // and the error consumer.
        showProgressDialog();
        HttpServiceManager.getInstance().queryUserByScmToken(scmToken)
                .subscribe(new Consumer<ApiResult<List<Role>>>() {
                    @Override
                    public void accept(ApiResult<List<Role>> result) throws Exception {
                        List<Role> roles = result.getData();
                        // Only the first role is used. Its appId is saved under "APP_ID" and
                        // opened as a Nebula app. With an empty list nothing is started.
                        if (!roles.isEmpty()) {
                            for (Role role : roles) {
                                Log.e("login", "roleName:" + role.getRole());
                            }
                            // Catching here keeps a failure in saving the id or starting the app
                            // from skipping dismissProgressDialog.
                            try {
                                Log.e("login", "appId :" + roles.get(0).getAppId());
                                SPUtils.getInstance().put("APP_ID", roles.get(0).getAppId());
                                MPNebula.startApp(roles.get(0).getAppId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("login", "e:" + e.toString());
                            }
                        }
                        dismissProgressDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        Log.e("main", "Throwable-------" + throwable);
                        dismissProgressDialog();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // TextUtils.equals also handles a null message. Only "success" and "error" play a sound;
        // any other text is ignored.
        if (TextUtils.equals(event.getMessage(), "success")) {
            snd.play(successSoundId);

        } else if (TextUtils.equals(event.getMessage(), "error")) {
            snd.play(errorSoundId);
        }
    }

    /**
     * Set in initViewsAndEvents together with the two sound ids, which are the handles returned by
     * snd.load and later passed to snd.play.
     */
    SoundManager snd;

    int errorSoundId;

    int successSoundId;

    private BroadcastReceiver geofenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("mGeoFenceReceiver---------------------");
            if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                // Stays empty only if reading the extra throws. A broadcast without the extra
                // yields null instead.
                String value = "";
                try {
                    value = intent.getStringExtra("hgwms");
                } catch (Exception e) {
                }
                // Wraps the value as {"hgwms": value} and pushes it to the mini app under the
                // "sendGb" event that initMPaaS registered for MyJSApiPlugin.
                JSONObject data = new JSONObject();
                data.put("hgwms", value);
                MyJSApiPlugin.native2TinyApp("sendGb", data);
            }
        }

    };
}
