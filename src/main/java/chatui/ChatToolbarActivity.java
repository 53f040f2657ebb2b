/*
 * Base activity for chat screens that builds its window, layout and toolbar from the shared
 * AppState settings and then runs subclass hooks. onCreate registers the activity in
 * ActivityStack, tints the status bar, and picks the light or dark layout from
 * AppState.titleTheme. It calls initViews before the toolbar lookup, which searches the layout
 * that was just inflated. If the window theme already supplies an action bar, the custom toolbar
 * is hidden; otherwise the toolbar gets a tinted back icon and title and becomes the support
 * action bar. The subclass hooks then run in the fixed order initData, initListeners, loadData.
 */
package chatui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.weblibrary.Activity.KFChatActivity;

import core.AppState;
import util.ActivityStack;

/**
 * Chat Activity 父类
 */
abstract public class ChatToolbarActivity extends AppCompatActivity {

    /**
     * Title view inside the custom toolbar; onCreate only assigns it when that toolbar is shown as
     * the action bar, so it stays null when a theme action bar exists or the chat toolbar is
     * hidden.
     */
    public TextView titleText;

    /**
     * Declared final, so subclasses can only customise setup through the abstract hooks, not by
     * changing this order.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added here and removed in onDestroy, so ActivityStack holds this screen from creation
        // until destruction.
        ActivityStack.activities.add(this);

        Window window = getWindow();

        // A status bar color of 0 means unset and leaves the system default. Setting a color needs
        // the translucent flag cleared and the bar-background flag added, and is only done from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && AppState.statusBarColor != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(AppState.statusBarColor);
        }

        // The white title theme uses getLayoutRes with dark status bar icons; black and any other
        // value fall back to getAltLayoutRes.
        switch (AppState.titleTheme) {
            case white:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Compares the whole visibility value, so LAYOUT_FULLSCREEN is kept only when
                    // it is the sole flag set; any other combination is replaced by
                    // LIGHT_STATUS_BAR alone.
                    if (window.getDecorView().getSystemUiVisibility() == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
                setContentView(getLayoutRes());
                break;
            case black:
                setContentView(getAltLayoutRes());
                break;
            default:
                setContentView(getAltLayoutRes());
                break;
        }

        initViews();

        // The toolbar is resolved by name at runtime, so every layout returned by the two layout
        // hooks must contain a view with id kf_toolbar.
        Toolbar toolbar = findViewById(getResources().getIdentifier("kf_toolbar", "id", getPackageName()));

        // A value of 0 means unset here too, so the layout's own background is kept.
        if (AppState.toolbarColor != 0) {
            toolbar.setBackgroundColor(AppState.toolbarColor);
        }


        // A nonzero getNavIconRes overrides the shared AppState.navIconRes back icon.
        Drawable drawable = null;
        if (getNavIconRes() != 0) {
            drawable = getResources().getDrawable(getNavIconRes());
        } else {
            drawable = getResources().getDrawable(AppState.navIconRes);
        }

        // When the window theme already provides an action bar, that bar takes the title and icon
        // and the custom toolbar is hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getTitleText());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                getSupportActionBar().setHomeAsUpIndicator(drawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getSupportActionBar().setElevation(AppState.toolbarElevation);

            toolbar.setVisibility(View.GONE);
        } else {
            // With no theme action bar, a KFChatActivity hides the toolbar when
            // AppState.showKfToolbar is false; other subclasses always show it.
            if (this instanceof KFChatActivity
                    && !AppState.showKfToolbar) {
                toolbar.setVisibility(View.GONE);
            } else {
                // The icon tint contrasts with the theme: black on white, white on black, and
                // black by default.
                switch (AppState.titleTheme) {
                    case white:
                        drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                        break;
                    case black:
                        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                        break;
                    default:
                        drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                        break;
                }

                // The toolbar's own title is blanked because the text is shown in the
                // toolbar_title view instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toolbar.setTitle("");
                    toolbar.setNavigationIcon(drawable);
                    toolbar.setElevation(AppState.toolbarElevation);
                }

                // Like kf_toolbar, toolbar_title is looked up by name and must exist inside the
                // toolbar.
                int identifier = getResources().getIdentifier("toolbar_title", "id", getPackageName());
                titleText = toolbar.findViewById(identifier);
                titleText.setText(getTitleText());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    setSupportActionBar(toolbar);
            }
        }

        initData();
        initListeners();
        loadData();
    }

    /**
     * The toolbar's back icon closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Drops the reference added in onCreate.
        ActivityStack.activities.remove(this);

        finish();

        super.onDestroy();
    }

    /**
     * 获取 NavIcon Resource
     */
    public abstract int getNavIconRes();

    /**
     * 获取 白主题 Layout Resource
     */
    public abstract int getLayoutRes();

    /**
     * 获取 黑主题 Layout Resource
     */
    public abstract int getAltLayoutRes();

    /**
     * Text shown either in the theme action bar or in the toolbar_title view.
     */
    public abstract String getTitleText();

    /**
     * 初始化Views
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化监听器
     */
    public abstract void initListeners();

    /**
     * 加载数据
     */
    public abstract void loadData();
}
