/*
 * Settings menu screen where each row opens another activity, shares the app or runs an update
 * check. Whether the sponsor row shows, and the share text, come from online config values read at
 * runtime. The manual update check turns off the agent's auto popup and sets
 * `umengUpdateListener`, which reports the outcome and hides the spinner.
 */
package com.welravio.note;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welravio.note.common.MyToast;
import com.welravio.note.common.UmengCommon;
import com.ixlanix.core.utils.ContextUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.ConversationActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout registerLL;
    private LinearLayout feedbackLL;
    private LinearLayout diarySetLL;
    private LinearLayout backupRecoveryLL;
    private LinearLayout sponsorRankLL; /* 赞助列表 */
    private LinearLayout shareAppLL;
    private LinearLayout exportAddLL;
    private LinearLayout aboutLL;
    private LinearLayout verUpdateLL;

    private TextView verUpdateTv;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        registerLL = (LinearLayout)this.findViewById(R.id.register_ll);
        feedbackLL = (LinearLayout)this.findViewById(R.id.feedback_ll);
        diarySetLL = (LinearLayout)this.findViewById(R.id.diary_set_ll);
        backupRecoveryLL = (LinearLayout)this.findViewById(R.id.backup_recovery_ll);
        sponsorRankLL = (LinearLayout)this.findViewById(R.id.sponsor_rank_ll);
        shareAppLL = (LinearLayout)this.findViewById(R.id.share_app_ll);
        exportAddLL = (LinearLayout)this.findViewById(R.id.export_add_ll);
        aboutLL = (LinearLayout)this.findViewById(R.id.about_ll);
        verUpdateLL = (LinearLayout)this.findViewById(R.id.ver_update_ll);
        verUpdateTv = (TextView)this.findViewById(R.id.ver_update_tv);
        progressBar = (ProgressBar)this.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);

        registerLL.setOnClickListener(this);
        feedbackLL.setOnClickListener(this);
        diarySetLL.setOnClickListener(this);
        backupRecoveryLL.setOnClickListener(this);
        shareAppLL.setOnClickListener(this);
        exportAddLL.setOnClickListener(this);
        sponsorRankLL.setOnClickListener(this);
        aboutLL.setOnClickListener(this);
        verUpdateLL.setOnClickListener(this);

        initData();
    }

    private void initData() {
        // 赞助排名控制打开关闭
        String help_on_off = MobclickAgent.getConfigParams(this, UmengCommon.key_help_on_off);
        if (!TextUtils.isEmpty(help_on_off)) {
            sponsorRankLL.setVisibility(help_on_off.equals("1") ? View.VISIBLE : View.GONE);
        } else {
            sponsorRankLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.export_add_ll:
            // 日记导出
            startActivity(ExportDiaryActivity.class);
            break;
        case R.id.register_ll:
            // 注册
            startActivity(RegisterActivity.class);
            break;
        case R.id.diary_set_ll:
            // 日记设置
            startActivity(SetActivity.class);
            break;
        case R.id.backup_recovery_ll:
            // 备份还原
            startActivity(BackupRecoveryActivity.class);
            break;
        case R.id.share_app_ll:
            // 分享软件
            shareApp();
            break;
        case R.id.sponsor_rank_ll:
            // 赞助排名
            startActivity(SponsorRankActivity.class);
            break;
        case R.id.feedback_ll:
            // 意见反馈
            startActivity(ConversationActivity.class);
            break;
        case R.id.about_ll:
            // 关于
            startActivity(AboutActivity.class);
            break;
        case R.id.ver_update_ll:
            // 版本更新
            progressBar.setVisibility(View.VISIBLE);
            verUpdateTv.setText("");
            verUpdate();
            break;
        }
    }

    /**
     * Handles the result of the manual check: an available update opens the update dialog, no
     * update shows the installed version name, and no-wifi or time-out show a toast. The spinner
     * is hidden after any status, including ones not listed.
     */
    UmengUpdateListener umengUpdateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(MoreActivity.this, updateInfo);
                break;
            case 1: // has no update
                verUpdateTv.setText(getString(R.string.version_update_desc, ContextUtils.getPackageInfo(MoreActivity.this).versionName));
                break;
            case 2: // none wifi
                MyToast.showToast(MoreActivity.this, R.string.not_wifi_update);
                break;
            case 3: // time out
                MyToast.showToast(MoreActivity.this, R.string.time_out);
                break;
            }
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * 版本更新
     */
    private void verUpdate() {
        // With auto popup off, `umengUpdateListener` decides what to show, including opening the
        // update dialog itself for status 0. The listener is installed before `update` starts the
        // check.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(umengUpdateListener);
        UmengUpdateAgent.update(this);
        
    }

    /**
     * 分享应用
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_extra_subject));

        // Uses the online share text when it is non-empty; otherwise it falls back to the built-in
        // string.
        String app_text = MobclickAgent.getConfigParams(this, UmengCommon.key_share_app_extra_text);
        if (!TextUtils.isEmpty(app_text)) {
            intent.putExtra(Intent.EXTRA_TEXT, app_text);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_extra_text));
        }

        startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
        // The share event is logged once the chooser is started, whether or not the user then
        // picks a target.
        MobclickAgent.onEvent(this, UmengCommon.key_share_app_id);
    }

}
