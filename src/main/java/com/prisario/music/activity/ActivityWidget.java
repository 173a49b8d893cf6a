/*
 * Lists the app's widget kinds. A tap asks AppWidgetManager to pin the matching provider, and
 * falls back to the tips dialog where pinning isn't available. WIDGETS and NAMES are parallel
 * arrays: the list rows are built from NAMES, and a row position indexes WIDGETS.
 */
package com.prisario.music.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.StatusBarUtil;
import com.prisario.music.widget.Widget4x1;
import com.prisario.music.widget.Widget4x1Large;
import com.prisario.music.widget.Widget4x2;
import com.prisario.music.widget.Widget4x2Large;
import com.prisario.music.widget.Widget4x4;
import com.prisario.music.widget.WidgetList;

import app.dialog.WidgetDialog;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's home screen widgets. A tap asks the launcher to add one where it can; otherwise, and
 * from the toolbar, the tips tell how to add a widget by hand.
 */
public class ActivityWidget extends BaseActivity {

    /**
     * Must keep the same order and length as NAMES, since row i takes its name from NAMES[i] and
     * its provider from WIDGETS[i].
     */
    private static final Class<?>[] WIDGETS = {Widget4x1.class, Widget4x1Large.class, Widget4x2.class,
            Widget4x2Large.class, Widget4x4.class, WidgetList.class};
    private static final int[] NAMES = {R.string.widget_name_4x1, R.string.widget_name_4x1_large, R.string.widget_name_4x2,
            R.string.widget_name_4x2_large, R.string.widget_name_4x4, R.string.widget_name_list};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.widgets);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.getMenu().add(R.string.widget_how_to_add);
        toolbar.setOnMenuItemClickListener(item -> {
            showTips();
            return true;
        });
        List<String> names = new ArrayList<>();
        for (int name : NAMES) {
            names.add(getString(name));
        }
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, v, position, id) -> {
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            // requestPinAppWidget exists from API 26, and the launcher must also support it;
            // otherwise the tips are shown.
            if (Build.VERSION.SDK_INT >= 26 && manager.isRequestPinAppWidgetSupported()) {
                // No callback is passed, so this screen never learns whether the widget was added.
                manager.requestPinAppWidget(new ComponentName(this, WIDGETS[position]), null, null);
            } else {
                showTips();
            }
        });
    }

    /**
     * Also opened from the toolbar item, so the tips are reachable on any launcher.
     */
    private void showTips() {
        new WidgetDialog().show(getSupportFragmentManager(), null);
    }
}
