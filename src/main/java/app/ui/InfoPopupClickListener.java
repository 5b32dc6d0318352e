/*
 * Opens the in-game info side panel when the floating button is tapped. It hides the floating
 * view, then fills a PopupWindow held by the shared InfoPopUtils instance with a freshly inflated
 * layout. The layout holds the cloud id, a network-delay toggle, a picture-quality grid and a
 * download section, each shown or hidden by UserInfoStore switches, preferences and activity
 * state. One NetworkToggleCallback is built per click and handed to the network buttons, every
 * quality item and the dismiss listener. The window and the selected quality id are fields of the
 * singleton, so they outlast each panel.
 */
package app.ui;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.InfoPopUtils;
import com.netease.skywd.gmc.R;

import app.userinfo.UserInfoStore;
import app.popup.BackClickListener;
import app.popup.DownloadCompleteClickListener;
import app.popup.NetworkCloseClickListener;
import app.popup.NetworkOpenClickListener;
import app.popup.PopupDismissListener;
import app.popup.QualityClickListener;

import e.c.a.b.h;
import lib.android.utils.common.Logger;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.StringUtils;
import e.c.a.b.t;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @Description 信息弹窗点击回调
 */
public class InfoPopupClickListener implements View.OnClickListener {

    public final ZennoRioActivity activity;

    public InfoPopupClickListener(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.floatView.setVisibility(View.INVISIBLE);

        InfoPopUtils instance = InfoPopUtils.Holder.instance;
        boolean noDiskSpace = activity.noDiskSpace;
        List<ResolutionInfo> resolutionList = activity.mVideoView.getResolutionList();
        NetworkToggleCallback networkToggleCallback = new NetworkToggleCallback(activity);

        // 弹出信息框
        Logger.log(Log.DEBUG, "InfoPopUtils", resolutionList == null ? "画质为空" : resolutionList.toString());
        // The PopupWindow is created once and then reused. The singleton is registered with
        // StatsReporter only on that first creation.
        if (instance.popupWindow == null) {
            StatsReporter.Holder.INSTANCE.register(instance);
            instance.popupWindow = new PopupWindow(activity);
        }
        // A second tap while the panel is open does nothing more, so the visible content is not
        // rebuilt.
        if (instance.popupWindow.isShowing()) {
            return;
        }
        // A new content view is inflated on every opening, so all listeners and quality items
        // below are rebuilt each time.
        final View popView = View.inflate(activity, R.layout.pop_info, null);
        instance.popupWindow.setContentView(popView);
        final View llNetWork = popView.findViewById(R.id.ll_show_network);
        final View llQuality = popView.findViewById(R.id.ll_quality);
        final View llDownload = popView.findViewById(R.id.ll_download);
        final View clDownloading = popView.findViewById(R.id.cl_downloading);
        final View flDownloadComplete = popView.findViewById(R.id.fl_download_complete);
        final View tvHasInstall = popView.findViewById(R.id.tv_has_install);
        final TextView tvCid = (TextView) popView.findViewById(R.id.tv_cid);
        tvCid.setText(String.format("CID: %s", HmcpManager.getInstance().getCloudId()));
        tvCid.setAlpha(0.4f);
        popView.findViewById(R.id.tv_back).setOnClickListener(new BackClickListener(instance));
        instance.setup(activity);
        // 判断网络时延是否隐藏
        if (!UserInfoStore.instance.isNetworkStatusSwitchOn()) {
            llNetWork.setVisibility(View.GONE);
        }
        // 判断画质设置是否隐藏
        if (!UserInfoStore.instance.isPictureQualitySwitchOn()) {
            llQuality.setVisibility(View.GONE);
        }
        // 是否显示下载插件
        llDownload.setVisibility(View.GONE);
        clDownloading.setVisibility(View.GONE);
        tvHasInstall.setVisibility(View.GONE);
        flDownloadComplete.setVisibility(View.GONE);
        if (UserInfoStore.instance.isDownloadActionDefault()) {
            // With the default download action, no local APK file (length -1) hides the download
            // entry, as low disk space does.
            if (h.d(StringUtils.toLocalPath(UserInfoStore.instance.getDownloadUrl())) == -1 || noDiskSpace) {
                llDownload.setVisibility(View.GONE);
            } else {
                llDownload.setVisibility(View.VISIBLE);
                instance.updateDownloadState(clDownloading, tvHasInstall, flDownloadComplete);
            }
        } else if (noDiskSpace) {
            // Without the default download action only disk space matters; a missing local file
            // does not hide the entry.
            llDownload.setVisibility(View.GONE);
        } else {
            llDownload.setVisibility(View.VISIBLE);
            instance.updateDownloadState(clDownloading, tvHasInstall, flDownloadComplete);
        }
        // 判断CID位置
        if (!UserInfoStore.instance.isCidPositionValid()) {
            tvCid.setVisibility(View.GONE);
        }

        // 判断网络是否展示
        final View tvOpen = popView.findViewById(R.id.tv_open);
        final View tvClose = popView.findViewById(R.id.tv_close);
        // The preference defaults to true, so on first use the open button is the selected one.
        if (Prefs.getInstance().getBoolean("sp_is_show_net_work", true)) {
            tvOpen.setSelected(true);
        } else {
            tvClose.setSelected(true);
        }
        // Each button's listener receives the opposite button and the shared callback.
        tvOpen.setOnClickListener(new NetworkOpenClickListener(instance, tvClose, networkToggleCallback));
        tvClose.setOnClickListener(new NetworkCloseClickListener(instance, tvOpen, networkToggleCallback));
        // 设置弹窗button的监听事件
        flDownloadComplete.setOnClickListener(new DownloadCompleteClickListener(instance));
        // 显示画质设置
        if (resolutionList != null) {
            // 填充子View
            final GridLayout glQuality = (GridLayout) popView.findViewById(R.id.gl_quality);
            for (int index = 0; index < resolutionList.size(); index++) {
                final ResolutionInfo resolutionInfo = resolutionList.get(index);
                TextView textView = new TextView(activity);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = t.a(64f);
                layoutParams.height = t.a(18f);
                layoutParams.topMargin = t.a(12f);
                textView.setLayoutParams(layoutParams);
                textView.setText(resolutionInfo.name);
                textView.setTag(resolutionInfo.id);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.selector_item_choose);
                textView.setTextColor(activity.getColorStateList(R.color.selector_text));
                // With no stored selection, the item whose defaultChoice is "1" is ticked and its
                // id stored; after that only the stored id matches. For items A (defaultChoice
                // "0") and B ("1") with nothing stored, B is ticked and selectedId becomes B's id.
                // A later item that also had defaultChoice "1" would not be ticked, since
                // selectedId is no longer empty.
                boolean tick = (TextUtils.isEmpty(instance.selectedId)
                        && "1".equals(resolutionInfo.defaultChoice))
                        || (!TextUtils.isEmpty(instance.selectedId) && instance.selectedId.equals(resolutionInfo.id));
                if (tick) {
                    // A weak reference lets the singleton track the ticked view without keeping it
                    // from garbage collection once the panel is rebuilt.
                    instance.selectedView = new WeakReference<>(textView);
                    instance.selectedId = resolutionInfo.id;
                }
                textView.setSelected(tick);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                // 添加View的点击监听
                textView.setOnClickListener(new QualityClickListener(instance, networkToggleCallback, resolutionInfo));
                glQuality.addView(textView);
                // For five items, dividers follow indices 0, 1 and 3: index 2 ends a row of three
                // and index 4 is the last.
                if (!(index == resolutionList.size() - 1 || (index + 1) % 3 == 0)) { //（分割线）不是最后一个元素，不是每一行的最后一个元素，都添加分割线
                    View vSplit = new View(activity);
                    vSplit.setBackgroundColor(activity.getResources().getColor(R.color.color_C8C8C8));

                    GridLayout.LayoutParams splitParams = new GridLayout.LayoutParams();
                    splitParams.width = t.a(1f);
                    splitParams.height = t.a(8f);
                    splitParams.topMargin = t.a(17f);
                    splitParams.leftMargin = t.a(15f);
                    splitParams.rightMargin = t.a(15f);
                    vSplit.setLayoutParams(splitParams);
                    glQuality.addView(vSplit);
                }
            }
        } else { //不显示画质设置
            // A null list hides the quality section even when its switch is on. An empty list
            // keeps the section but adds no items.
            llQuality.setVisibility(View.GONE);
        }

        // 显示
        instance.popupWindow.setOutsideTouchable(true);
        instance.popupWindow.setWidth(t.a(356f));
        instance.popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        instance.popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
        instance.dimBackground(activity, 0.3f);
        instance.popupWindow.setOnDismissListener(new PopupDismissListener(instance, activity, networkToggleCallback));
        // The panel opens at the start edge, vertically centred and anchored to the decor view,
        // over a background dimmed by dimBackground with 0.3.
        instance.popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.START | Gravity.CENTER_VERTICAL, 0, 0);
    }
}
