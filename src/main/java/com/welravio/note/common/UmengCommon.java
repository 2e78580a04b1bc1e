/*
 * Holds string key constants and no logic. Each value equals its constant's name without the key_
 * prefix, except the backup key, whose value carries an extra numeric suffix.
 */
package com.welravio.note.common;

/**
 * Only static constants are declared, so callers use them directly without an instance. Changing a
 * value changes the key that every caller passes.
 */
public class UmengCommon {

	/** 分享app id*/
	public static final String key_share_app_id = "share_app_id";
	/** 分享app extraText*/
	public static final String key_share_app_extra_text = "share_app_extra_text";
	/** 分享日记内容*/
	public static final String key_share_diary_id = "share_diary_id";
	/** 浏览关于我们*/
	public static final String key_about_me_content = "about_me_content";
	/** 联系我们*/
	public static final String key_contact_me = "contact_me";
	/** 付款*/
	public static final String key_pay_ment = "pay_ment";
	/** 需要帮助*/
	public static final String key_help_on_off = "help_on_off";
	/** 帮助弹出广告排名*/
	public static final String key_help_rank = "help_rank";
	/** 提交帮助广告*/
	public static final String key_submit_help_proof_id = "submit_help_proof_id";
	/** 保存日记*/
	public static final String key_save_diary_id = "save_diary_id";
	/** 导出日记*/
	public static final String key_export_diary_id = "export_diary_id";
	/** 手机备份统计key*/
	public static final String key_backup_recovery_details = "backup_recovery_details_303";
}
