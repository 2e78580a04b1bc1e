/*
 * Checks the More, About, backup, sponsor, pay-proof and feedback screens, and the alarm that
 * restarts the note service, after login(). Online parameters are written straight into the
 * umeng_online_config preferences, the file MobclickAgent.getConfigParams reads, so each test
 * decides what the app sees as configured. Screens that read a parameter when created are built
 * again after it is set, while sharing reads it on each click. Most checks compare the class name
 * of the next started activity, or a view's text, with what the setting should produce.
 */
package com.welravio.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.note.common.MyReceiver;
import com.welravio.note.service.NoteService;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        login();
    }

    /** What whoever configures the app writes as its online parameters. */
    private void online(String key, String value) {
        // commit() writes synchronously, so a read made right after sees the value.
        app.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Clicks the row and returns next() for the activity; callers compare the result with activity
     * class names.
     */
    private static String opened(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        return next(activity);
    }

    @Test
    public void moreRowsOpenTheirScreens() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(RegisterActivity.class.getName(), opened(more, R.id.register_ll));
        assertEquals(SetActivity.class.getName(), opened(more, R.id.diary_set_ll));
        assertEquals(BackupRecoveryActivity.class.getName(), opened(more, R.id.backup_recovery_ll));
        assertEquals(ExportDiaryActivity.class.getName(), opened(more, R.id.export_add_ll));
        assertEquals(AboutActivity.class.getName(), opened(more, R.id.about_ll));
        // Feedback opens the feedback library's ConversationActivity rather than a screen of the
        // app.
        assertEquals(ConversationActivity.class.getName(), opened(more, R.id.feedback_ll));
    }

    @Test
    public void shareAppSendsTheBundledOrTheOnlineText() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.share_app_ll).performClick();
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With the parameter unset (the getter then gives an empty string), the bundled string
        // resource is the text sent.
        assertEquals(more.getString(R.string.share_app_extra_text), send.getStringExtra(Intent.EXTRA_TEXT));

        // Set on the same screen without rebuilding it, so the new text being sent shows the
        // parameter is read at click time.
        online("share_app_extra_text", "在线的分享文字");
        more.findViewById(R.id.share_app_ll).performClick();
        send = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("在线的分享文字", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void versionUpdateAnswersThatThisIsTheNewestVersion() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.ver_update_ll).performClick();
        // The click ends with the current version reported as the newest and the progress bar
        // hidden.
        assertEquals(more.getString(R.string.version_update_desc, "3.0.3"),
                ((TextView) more.findViewById(R.id.ver_update_tv)).getText().toString());
        assertEquals(View.GONE, more.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void aboutAndBackupTextsFollowTheOnlineParameters() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.current_ver_name, "3.0.3"),
                ((TextView) about.findViewById(R.id.ver_name_tv)).getText().toString());
        assertEquals(about.getString(R.string.about_content),
                ((TextView) about.findViewById(R.id.about_content_tv)).getText().toString());

        online("about_me_content", "在线的关于");
        online("contact_me", "在线的联系方式");
        // The backup screen's description comes from the parameter backup_recovery_details_303.
        online("backup_recovery_details_303", "在线的备份说明");
        // Built again so that the new values are read at creation.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("在线的关于", ((TextView) about.findViewById(R.id.about_content_tv)).getText().toString());
        assertEquals("在线的联系方式", ((TextView) about.findViewById(R.id.contact_me_tv)).getText().toString());
        BackupRecoveryActivity backup = Robolectric.buildActivity(BackupRecoveryActivity.class).setup().get();
        assertEquals("在线的备份说明", ((TextView) backup.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void feedbackReplyIsKeptAndShownAgain() {
        ConversationActivity feedback = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        // Searches the decor view because the feedback screen builds its views in code, without
        // ids.
        EditText input = findFirst(feedback.getWindow().getDecorView(), EditText.class);
        input.setText("希望增加云备份");
        // The first Button found is the send button, the only button that screen adds.
        findFirst(feedback.getWindow().getDecorView(), android.widget.Button.class).performClick();

        // A fresh instance still lists the reply, so it is kept outside the activity.
        ConversationActivity reopened = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        ListView list = findFirst(reopened.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("希望增加云备份", list.getAdapter().getItem(0));
    }

    /**
     * Depth-first search in pre-order: the view itself first, then each child subtree in index
     * order. It returns the first match, or null when none is found.
     */
    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sponsorsShowOnlyWhenSwitchedOnAndListTheRank() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.GONE, more.findViewById(R.id.sponsor_rank_ll).getVisibility());
        // help_on_off set to 1 switches the sponsor row on. The screen is built again so it reads
        // the switch.
        online("help_on_off", "1");
        // Entries are separated by semicolons, and name and amount by a comma.
        online("help_rank", "张三,100;李四,50");
        online("pay_ment", "支付宝：pay@example.com");
        more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.sponsor_rank_ll).getVisibility());
        assertEquals(SponsorRankActivity.class.getName(), opened(more, R.id.sponsor_rank_ll));

        SponsorRankActivity rank = Robolectric.buildActivity(SponsorRankActivity.class).setup().get();
        ListView listView = rank.findViewById(R.id.listView1);
        // getView builds the second row directly from the adapter, so no layout is needed.
        View second = listView.getAdapter().getView(1, null, listView);
        // The row shows a 1-based rank and the name separated by a tab, with the amount in its own
        // view.
        assertEquals("2\t李四", ((TextView) second.findViewById(R.id.textView1)).getText().toString());
        assertEquals("50", ((TextView) second.findViewById(R.id.textView2)).getText().toString());
        assertEquals("支付宝：pay@example.com", ((TextView) rank.findViewById(R.id.pay_tv)).getText().toString());
        assertEquals(PayProofActivity.class.getName(), opened(rank, R.id.btn_ok));
    }

    @Test
    public void payProofIsCheckedAndSentAsFeedback() {
        PayProofActivity proof = Robolectric.buildActivity(PayProofActivity.class).setup().get();
        EditText name = proof.findViewById(R.id.pay_name_et);
        EditText account = proof.findViewById(R.id.pay_number_et);
        EditText money = proof.findViewById(R.id.pay_money_et);
        account.setText("6222000011112222");
        money.setText("20");
        proof.findViewById(R.id.btn_ok).performClick();
        // The name is checked with account and amount filled, so the error can only come from the
        // empty name.
        assertEquals(proof.getString(R.string.pay_name_error), String.valueOf(name.getError()));
        name.setText("王五");
        money.setText("");
        proof.findViewById(R.id.btn_ok).performClick();
        assertEquals(proof.getString(R.string.pay_money_error), String.valueOf(money.getError()));
        // Neither rejected submit sends anything to the feedback conversation.
        assertEquals(0, new FeedbackAgent(app).getDefaultConversation().getReplyContents().size());

        // A decimal amount is accepted.
        money.setText("20.5");
        proof.findViewById(R.id.btn_ok).performClick();
        assertTrue(proof.isFinishing());
        assertEquals(proof.getString(R.string.handle_success, proof.getString(R.string.submit)),
                ShadowToast.getTextOfLatestToast());
        FeedbackAgent agent = new FeedbackAgent(app);
        String sent = agent.getDefaultConversation().getReplyContents().get(0);
        // The feedback sent starts with the pay-proof label and carries the name, account and
        // amount entered.
        assertTrue(sent.startsWith(proof.getString(R.string.pay_proof)));
        assertTrue(sent.contains("王五") && sent.contains("6222000011112222") && sent.contains("20.5"));
        // Submitting also puts a phone contact into the feedback agent's user info.
        assertEquals("13800138000", agent.getUserInfo().getContact().get("phone"));
    }

    @Test
    public void startingTheAppBeginsTheAlarmChain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(start).getNextStartedActivity();
        Intent service = shadowOf(start).getNextStartedService();
        assertEquals(NoteService.class.getName(), service.getComponent().getClassName());

        long before = System.currentTimeMillis();
        // Start id 1 runs the service's start command once; that run must schedule the next alarm.
        Robolectric.buildService(NoteService.class, service).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger must fall 600000 ms (ten minutes) after the start command, bounded by the
        // clock read before the command and again after it.
        assertTrue(alarm.getTriggerAtMs() >= before + 600000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 600000);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyReceiver.BC_ACTION, broadcast.getAction());

        // Cleared so the count below sees only the alarms set while handling the broadcast.
        alarms.getScheduledAlarms().clear();
        app.sendBroadcast(broadcast);
        // Idling lets the main looper deliver the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one alarm after the broadcast means the chain keeps going.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
