/*
 * Keeps the state for a popup panel with three mode tabs, each tab showing its own content
 * section. switchMode swaps the visible section and then the tab selection. populateHookTimes
 * builds rows of minute buttons from the user's info. receiveProgress and updateProgress keep a
 * progress bar and a completion view in step with a stored percentage. selectTag remembers a tag
 * for each selection key and marks the matching view. The methods that touch views expect the
 * popup's content view, holding the IDs they look up.
 */
package com.valtetor.cloud.game.widget.info_pop;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetor.cloud.game.mvp.model.entity.PromotionMaterial;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;
import com.netease.skywd.gmc.R;

import core.cloud.game.app.data.user.manager.UserInfoManager;
import core.cloud.game.app.dialog.MessageDialog;
import core.cloud.game.app.download.DownloadManager;
import core.cloud.game.app.stats.event.EventReporter;
import core.cloud.game.app.ui.PromotionClickHandler;
import core.cloud.game.app.widget.popup.OnPromotionClickListener;

import lib.android.utils.common.StatsReporter;
import lib.android.utils.common.ToastHelper;
import d.d.a.c_2;
import d.d.a.i;
import d.d.a.j;
import d.d.a.n.l;
import d.d.a.n.p.b.g_2;
import d.d.a.n.p.b.t;
import d.d.a.r.a_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浮窗操作类
 */

public class InfoNewPopUtils {
    /**
     * popMode starts at BASE, so switching to BASE does nothing until some other mode has been
     * applied.
     */
    public PopMode popMode=PopMode.BASE;
    /**
     * When the popup is null or not showing, the progress and tag methods skip their view updates.
     */
    public PopupWindow popupWindow;
    /**
     * Holds one tag for each value of getSelectionKey(); a later put for the same key replaces the
     * earlier tag.
     */
    public Map<String, String> tagMap=new HashMap<>();
    /**
     * A weak reference lets the previous selection be cleared without keeping that view alive.
     */
    public WeakReference<View> selectedViewRef;
    public boolean needsReselect=false;
    /**
     * Holds the last percentage received; receiveProgress ignores a repeat of the same value.
     */
    public int progress=0;

    public static final class SingletonHolder {
        /**
         * INSTANCE is created when the holder class is first used.
         */
        public static final InfoNewPopUtils INSTANCE = new InfoNewPopUtils();
    }

    public InfoNewPopUtils() {

    }

    /**
     * 弹窗默认3种模式
     */
    public enum PopMode {
        //基础模式
        BASE,
        //挂机模式
        HOOKING,
        //多开模式
        MULTI_OPEN,
    }

    /**
     * Calling with the mode already set does nothing. applyMode must run before refreshModeTabs,
     * because it stores the mode that refreshModeTabs reads.
     */
    public static void switchMode(InfoNewPopUtils popUtils,PopMode popMode,View view) {//切换模式
        if (popUtils.popMode != popMode) {
            popUtils.applyMode(view,popMode);
            popUtils.refreshModeTabs(view);
        }
    }

    /**
     * An alpha of 1.0 leaves the window opaque, and a lower value dims it. A null activity is
     * ignored.
     */
    public final void setWindowAlpha(Activity activity, float alpha) {//改变背景的透明度
        if (activity == null)
            return ;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Exactly one tab ends up selected, the one matching popMode; if popMode is null, none is
     * selected.
     */
    public final void refreshModeTabs(View view) {
        View scvBase = view.findViewById(R.id.scv_base);
        View scvHooking = view.findViewById(R.id.scv_hooking);
        View scvMultiOpen = view.findViewById(R.id.scv_multi_open);
        scvBase.setSelected(popMode == PopMode.BASE);
        scvHooking.setSelected(popMode == PopMode.HOOKING);
        scvMultiOpen.setSelected(popMode == PopMode.MULTI_OPEN);
    }

    /**
     * All three sections are hidden first, so at most one is visible afterwards. A null mode is
     * still stored and leaves every section hidden.
     */
    public final void applyMode(View view,PopMode popMode) {
        this.popMode = popMode;
        View baseView = view.findViewById(R.id.fun_base);
        View hookingView = view.findViewById(R.id.fun_hooking);
        View multiOpenView = view.findViewById(R.id.fun_multi_open);
        baseView.setVisibility(View.GONE);
        hookingView.setVisibility(View.GONE);
        multiOpenView.setVisibility(View.GONE);
        // The return is needed because a switch on a null enum would throw.
        if (popMode == null)
            return;
        switch (popMode) {
            case BASE:
                baseView.setVisibility(View.VISIBLE);
                break;
            case HOOKING:
                hookingView.setVisibility(View.VISIBLE);
                break;
            case MULTI_OPEN:
                multiOpenView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The result is true only for type "1" with a non-empty background URL; material must not be
     * null.
     */
    public final boolean isBackgroundPromotion(PromotionMaterial material) {
        if (TextUtils.equals(material.getAdvertisingPlaceType(),"1") &&//背景
                !TextUtils.isEmpty(material.getBackgroundUrl()))
            return true;
        return  false;
    }

    public final void loadBackgroundImage(Activity activity,ImageView ivBackground,String url) {
        // b.s.t is written in full because the simple name t refers to the imported d.d.a.n.p.b.t.
        t roundedCorners = new t(b.s.t.a(6.0F));
        a_2<d.d.a.r.e_2> baseOptions = new d.d.a.r.e_2();
        l[] transformations = {new g_2(), roundedCorners};
        d.d.a.r.e_2 requestOptions = baseOptions.a(new d.d.a.n.g_2(transformations), true);
        j requestManager = c_2.c(activity).a(activity);
        i requestBuilder = new i(requestManager.a, requestManager, Drawable.class, requestManager.b_4);
        requestBuilder.F = url;
        requestBuilder.I = true;
        requestBuilder.a(requestOptions).a(ivBackground);
    }

    public final void bindPromotionClick(View view,PromotionMaterial material,OnPromotionClickListener callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type must not be null. Type "1" tries a_2.e first, then a downloaded file,
                // and only falls back to the callback when neither applies. Type "2" goes straight
                // to the callback, and any other type does nothing. A callback that is not a
                // PromotionClickHandler makes the cast throw.
                String promotionType = material.getPromotionType();
                if (promotionType.equals("1")) {
                    if (d.c.a.a.a_2.e(material.getPromotionPkgName()))
                        d.c.a.a.a_2.f(material.getPromotionPkgName());
                    else {
                        if (DownloadManager.Holder.INSTANCE.isDownloaded(material.getContentMainUrl())) {
                            EventReporter.report(1105);
                            d.c.a.a.a_2.d(DownloadManager.Holder.INSTANCE.getFilePath(material.getContentMainUrl()));
                        } else {
                            ToastHelper.show(d.c.a.a.a_2.a(R.string.download) + material.getPromotionName());
                            if (callback != null)
                                ((PromotionClickHandler) callback).onPromotionClick(material);
                        }
                    }
                } else if (promotionType.equals("2")) {
                    if (callback != null)
                        ((PromotionClickHandler) callback).onPromotionClick(material);
                }
            }
        });
    }

    /**
     * Each millisecond value is turned into minutes with the minute format; for example, 1800000
     * and 3600000 give 30 and 60. The custom label is appended when the switch is "1". With no
     * user info, the custom label is the only entry.
     */
    public final void populateHookTimes(View view) {
        View content = view.findViewById(R.id.fun_hooking);
        //读取数据
        UserInfoManager userInfoManager = UserInfoManager.INSTANCE;
        List<String> hookTimes = new ArrayList<>();
        boolean isAutoDefOnHook = false;
        String customTime = d.c.a.a.a_2.a(R.string.custom_hook_time);

        UserInfo userInfo = userInfoManager.userInfo;
        if (null != userInfo) {
            List<Long> onHookTimes = userInfo.getFastOnHookPlayTimeList();
            if (onHookTimes != null) {
                for (int i = 0; i < onHookTimes.size(); i++)
                    hookTimes.add(d.c.a.a.a_2.a(R.string.minute_format, onHookTimes.get(i) / 60000L));
            }
            isAutoDefOnHook = "1".equals(userInfo.getAutoDefOnHookSwitch());
            if (isAutoDefOnHook) {
                hookTimes.add(customTime);
            }
        } else {
            hookTimes.add(customTime);
        }
        // This guarantees at least one button, for example when the time list is null and the
        // switch is off.
        if (hookTimes.size()== 0)
            hookTimes.add(customTime);
        LinearLayout flOnHook = (LinearLayout) content.findViewById(R.id.gl_on_hook);
        // Clearing the container first keeps a rebuild from stacking duplicate rows.
        flOnHook.removeAllViews();
        View ivTitleDesc = content.findViewById(R.id.iv_title_desc);
        int timeItemsCount = hookTimes.size();
        LinearLayout rowLayout = new LinearLayout(content.getContext());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);//水平排列LinearLayout
        rowLayout.setGravity(Gravity.CENTER);
        for (int i = 0; i < timeItemsCount; i++) {
            // A new row starts after every third label, so seven labels make rows of 3, 3 and 1.
            if (rowLayout.getChildCount() == 3) {
                rowLayout = new LinearLayout(content.getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
            }
            String label = hookTimes.get(i);
            TextView textView = (TextView) View.inflate(content.getContext(), R.layout.item_text_view, null);
            textView.setText(label);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows after the first get full width and a top margin of 6 or 13, chosen by a_2.j(). The
        // null check sets these params once per row. The first row is added with default params.
        if (i >= 3 && rowLayout.getLayoutParams() == null){
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            rlp.topMargin = b.s.t.a(d.c.a.a.a_2.j() ? 6 : 13);
            rowLayout.setLayoutParams(rlp);
        }
        lp.rightMargin = b.s.t.a(6);
        textView.setLayoutParams(lp);
            textView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Only minute labels are checked. The minute text is removed and the rest
                       // is parsed as a number; a failed parse leaves 0, which fails the range
                       // check. With a maximum of 7200000 ms, the allowed range is 1 to 120, so
                       // "180" shows the error toast.
                       if (!TextUtils.equals(label, d.c.a.a.a_2.a(R.string.custom_hook_time))) {
                           String time = label.replace(d.c.a.a.a_2.a(R.string.minute), "");
                           long minute = 0L;
                           try {
                               minute = Long.parseLong(time);
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                           if (minute < 1 || minute > UserInfoManager.INSTANCE.getMaxHookTimeMillis() / 60000L) {
                               ToastHelper.show(d.c.a.a.a_2.a(R.string.hook_time_error));
                               return;
                           }
                       }
                           // The full label text is sent, the custom label included.
                           StatsReporter.Holder.INSTANCE.send("on_hook", label);
                       }
                    });
                rowLayout.addView(textView);
                // A row is added as soon as it holds three labels. A partial last row is added
                // below. When the count is a multiple of three, the last row is already added and
                // is skipped.
                if(rowLayout.getChildCount() == 3){
                    flOnHook.addView(rowLayout);
                }
            }
            if (rowLayout.getChildCount() < 3) {
                flOnHook.addView(rowLayout);
            }
           // The guide icon is shown only when the switch is "1". The click reads the user info
           // again at that moment and shows an empty message if it is gone.
           UserInfo guideUserInfo = UserInfoManager.INSTANCE.userInfo;
           if (guideUserInfo != null && TextUtils.equals(guideUserInfo.getOnHookGuideSwitch(), "1")) {
            ivTitleDesc.setVisibility(View.VISIBLE);
            ivTitleDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = d.c.a.a.a_2.a(R.string.hook_function);
                    UserInfo currentUserInfo = UserInfoManager.INSTANCE.userInfo;
                    MessageDialog.show(title, currentUserInfo == null ? "" : currentUserInfo.getOnHookGuideMsg());
                }
            });
        } else {
               ivTitleDesc.setVisibility(View.GONE);
        }
    }

    public void receiveProgress(int newProgress) {
        if (progress == newProgress)
            return;
        // The value is stored even while the popup is hidden, but the views are only refreshed
        // while it is showing.
        progress = newProgress;
        if (popupWindow == null || !popupWindow.isShowing())
            return;
        updateProgress(newProgress);
    }

    /**
     * The bar takes the argument, but the completion test reads the stored field. The two agree
     * when this is called from receiveProgress. Below 100, only the progress text changes, and
     * completed views are not hidden again.
     */
    public final void updateProgress(int newProgress) {
        if (popupWindow != null) {
            View baseView = popupWindow.getContentView().findViewById(R.id.fun_base);
            ProgressBar pbProgress = (ProgressBar) baseView.findViewById(R.id.pb_progress);
            TextView tvProgress = (TextView) baseView.findViewById(R.id.tv_progress);
            View downloadingView = baseView.findViewById(R.id.cl_downloading);
            View downloadToggle = baseView.findViewById(R.id.fl_download_toggle);
            View upSpeed = baseView.findViewById(R.id.fl_up_speed);
            View downloadCompleteView = baseView.findViewById(R.id.fl_download_complete);
            TextView tvGuideNotice = (TextView) baseView.findViewById(R.id.tv_guide_notice);
            pbProgress.setProgress(newProgress);
            if (progress == 100) {//展示下载完成
                downloadingView.setVisibility(View.GONE);
                downloadToggle.setVisibility(View.GONE);
                upSpeed.setVisibility(View.GONE);
                downloadCompleteView.setVisibility(View.VISIBLE);

                // The notice is shown only when it is enabled and non-empty.
                if (!UserInfoManager.INSTANCE.isGuideNoticeEnabled() || TextUtils.isEmpty(UserInfoManager.INSTANCE.getGuideNotice())) {
                    tvGuideNotice.setVisibility(View.GONE);
                } else {
                    tvGuideNotice.setText(UserInfoManager.INSTANCE.getGuideNotice());
                    tvGuideNotice.setVisibility(View.VISIBLE);
                }
            } else {//展示下载进度
                tvProgress.setText(d.c.a.a.a_2.a(R.string.complete_progress, new Object[]{}));
            }
        }
    }

    public void selectTag(String tag) {//挂机时间选择
        // The tag is stored even when there is no popup.
        tagMap.put(UserInfoManager.INSTANCE.getSelectionKey(), tag);
        if (popupWindow != null) {
            needsReselect = false;
            View tagView = popupWindow.getContentView().findViewWithTag(tag);
            // If no view carries the tag, the previous selection stays marked.
            if (tagView == null)
                return;
            if (selectedViewRef != null) {
                View view = selectedViewRef.get();
                if (view != null)
                    view.setSelected(false);
            }
            selectedViewRef = new WeakReference<>(tagView);
            selectedViewRef.get().setSelected(true);
        }
    }
}
