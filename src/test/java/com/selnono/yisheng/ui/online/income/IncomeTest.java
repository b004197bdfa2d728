/*
 * Tests the doctor's income screens against the server: the income list and one entry's details,
 * withdrawing to a newly added card, choosing and unbinding cards, the new-card form's checks, and
 * the withdrawal records. Server state is set and read by posting to its endpoints. bindOnly
 * resets the bound cards, while balance and cards read back what the UI changed. The list helpers
 * count and read rows past a list's header and footer views. The wait helpers poll until a row
 * count, a finishing activity or a hidden progress dialog shows the screen has caught up.
 */
package com.selnono.yisheng.ui.online.income;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.ConsultTest;

import org.junit.Test;

import java.text.DecimalFormat;

/** Income, withdrawal to a bank card, withdrawal records; the withdrawal checks. */
public class IncomeTest extends ConsultTest {

	/** The balance the server keeps now. */
	static double balance() throws Exception {
		return post("order/get_myincome_list", auth() + "\"action_id\":2}").getJSONObject("response").getDoubleValue("balance");
	}

	/**
	 * Lists the doctor's bound cards with condition 1; bindOnly sends condition 2 with an
	 * account_id to the same endpoint to unbind one.
	 */
	static JSONArray cards() throws Exception {
		return post("order/get_bank_card", auth() + "\"condition\":1}").getJSONObject("response").getJSONArray("bank_list");
	}

	/** Unbinds the doctor's cards and binds the given ones (as the add-card screen sends them). */
	static void bindOnly(String... numbers) throws Exception {
		JSONArray cards = cards();
		// Every bound card is unbound first, so a call with no numbers leaves the doctor with
		// none.
		for (int i = 0; i < cards.size(); i++)
			post("order/get_bank_card", auth() + "\"condition\":2,\"account_id\":" + cards.getJSONObject(i).getIntValue("account_id") + "}");
		// Each number is bound with the same bank, branch, holder and place.
		for (String n : numbers)
			post("user/add_savings_card", auth() + "\"card_number\":\"" + n + "\",\"opening_address\":\"中国工商银行\",\"card_address\":\"北京分行\",\"card_name\":\"王明\",\"card_province_city\":\"北京,北京\"}");
	}

	/** The income home as the main screen opens it: Me → 收益 (btn_my, rl_my_income) or Clinic → 我的账户 (btn_online, rl_my_count). */
	static MyCount myCount(int tab, int row) throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(tab).performClick();
		// Idles the main looper so the tab switch has run before the row is looked up and clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		MyCount count = next(main, MyCount.class);
		// Waits until the total shows the server balance in 0.00 format; 450.5, for example, shows
		// as 450.50.
		waitText(count, R.id.my_count_total, new DecimalFormat("0.00").format(balance()));
		return count;
	}

	/** Rows of a list, its pull-to-refresh header and footer left out. */
	static int rows(ListView list) {
		// Returns 0 while no adapter is set. An adapter count of 4 with one header and one footer
		// gives 2.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void waitRows(final ListView list, final int n) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return rows(list) == n;
			}
		});
	}

	static String row(ListView list, int i, int id) {
		// Index i counts data rows, so the header count is added to reach the adapter position. A
		// fresh row view is built on each call.
		View v = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void waitFinished(final Activity a) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return a.isFinishing();
			}
		});
	}

	static void waitIdle(final WithdrawOperate op) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				// Reads progDialog directly, so the screen must already have created it when this
				// runs.
				return !op.progDialog.isShowing();
			}
		});
	}

	/** The screen's click, the toast it shows. */
	static void check(Activity a, String amount, String expected) throws Exception {
		type(a, R.id.tv_withdraw_num, amount);
		a.findViewById(R.id.withdraw_nextbtn).performClick();
		waitToast(expected);
	}

	@Test
	public void incomeListAndDetails() throws Exception {
		login("13800000001");
		MyCount count = myCount(R.id.btn_my, R.id.rl_my_income);
		count.findViewById(R.id.my_count_list).performClick();
		MyCountList list = next(count, MyCountList.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.income_list)).getRefreshableView();
		waitUntil(new Condition() {
			public boolean holds() {
				return rows(rows) >= 2;
			}
		});
		// The loop keeps the last row whose type is phone consultation.
		int phone = -1;
		for (int i = 0; i < rows(rows); i++)
			if (row(rows, i, R.id.tv_type).equals("电话咨询"))
				phone = i;
		assertEquals("+50", row(rows, phone, R.id.row_mcount_money));
		// The +1 turns the data index into a list position past one header view.
		shadowOf(rows).performItemClick(phone + 1);
		MyCountDetails details = next(list, MyCountDetails.class);
		waitText(details, R.id.countdetails_question, "血糖偏高怎么办");
		assertEquals("50", text(details, R.id.my_count_money));
		assertEquals("刘芳", text(details, R.id.invite_name));
		// a doctor not yet verified is sent to certification instead
		Config.DOC_PERSON.auth_status = 0;
		count.findViewById(R.id.income_withdraw_btn).performClick();
		assertEquals("您是未认证医生，请进行实名医师认证", shadowOf(count).getNextStartedActivity().getStringExtra("msg"));
	}

	@Test
	public void withdrawToANewCard() throws Exception {
		login("13800000001");
		// With no card bound, the screen must ask for a bank once the amount check passes.
		bindOnly();
		double before = balance();
		MyCount count = myCount(R.id.btn_my, R.id.rl_my_income);
		count.findViewById(R.id.income_withdraw_btn).performClick();
		WithdrawOperate op = next(count, WithdrawOperate.class);
		waitIdle(op);
		check(op, "", "请输入提现金额");
		// The empty amount is checked first; with 200 entered, the bank check follows.
		check(op, "200", "请选择提现银行");
		// no card yet: add one, its bank found by pinyin, its place by province and city
		op.findViewById(R.id.layout_withdraw_bank).performClick();
		WithdrawNewBank add = next(op, WithdrawNewBank.class);
		type(add, R.id.tv_bankcar_num, "6225880112233445");
		type(add, R.id.tv_bankcar_name_details, "北京分行");
		add.findViewById(R.id.layout_bankcar_name).performClick();
		BankResearchList banks = next(add, BankResearchList.class);
		ListView bankRows = (ListView) banks.findViewById(R.id.bank_seach_detail);
		// Three banks are listed unfiltered, and the typed filter leaves one. That pick reaches
		// the add screen through result.
		waitRows(bankRows, 3);
		type(banks, R.id.bank_seach_etSearch, "招商");
		waitRows(bankRows, 1);
		shadowOf(bankRows).performItemClick(0);
		result(add, shadowOf(banks).getResultIntent());
		add.findViewById(R.id.layout_bankcar_address).performClick();
		BankResearchList places = next(add, BankResearchList.class);
		ListView placeRows = (ListView) places.findViewById(R.id.bank_seach_detail);
		// The place list has two levels: the first pick shows one row, and picking it yields the
		// province and city pair.
		waitRows(placeRows, 2);
		shadowOf(placeRows).performItemClick(0);
		waitRows(placeRows, 1);
		shadowOf(placeRows).performItemClick(0);
		result(add, shadowOf(places).getResultIntent());
		assertEquals("北京,北京", text(add, R.id.tv_bankcar_address));
		add.findViewById(R.id.new_bank_nextbtn).performClick();
		waitFinished(add);
		// The add screen's result is fed back, and the withdrawal screen shows the bank with the
		// card's last four digits, here 3445.
		result(op, shadowOf(add).getResultIntent());
		assertEquals("招商银行 (尾号3445)", text(op, R.id.tv_withdraw_bank));
		assertEquals("招商银行", cards().getJSONObject(0).getString("opening_address"));
		type(op, R.id.tv_withdraw_num, "200");
		op.findViewById(R.id.withdraw_nextbtn).performClick();
		waitFinished(op);
		next(op, WithdrawFinish.class);
		// The balance drops by exactly the 200 withdrawn, within 0.001 for double rounding.
		assertEquals(before - 200, balance(), 0.001);
	}

	@Test
	public void chooseOrUnbindACardAndTheAmountChecks() throws Exception {
		login("13800000001");
		bindOnly("6222020200112233", "6222020200115566");
		// a balance above the per-withdrawal maximum, so every limit can be hit
		Intent limits = new Intent().putExtra("MONEY", 9000f).putExtra("MAXPRICE", 5000).putExtra("MINPRICE", 100);
		// With MONEY 9000, MAXPRICE 5000 and MINPRICE 100, each amount hits one check: 50 is below
		// the minimum, and 9500 exceeds the balance. 6000 fits the balance but passes the maximum.
		// Because 9500 gets the balance toast, the balance check runs before the maximum check.
		WithdrawOperate op = start(WithdrawOperate.class, limits);
		waitIdle(op);
		// The first bound card is preselected when the screen loads.
		assertEquals("中国工商银行 (尾号2233)", text(op, R.id.tv_withdraw_bank));
		check(op, "50", "提取不得小于100");
		check(op, "9500", "余额不足");
		check(op, "6000", "提取超出限制");
		// choose the other card
		op.findViewById(R.id.layout_withdraw_bank).performClick();
		MyBankList choose = next(op, MyBankList.class);
		ListView chooseRows = (ListView) choose.findViewById(R.id.income_mybank_list);
		waitRows(chooseRows, 2);
		shadowOf(chooseRows).performItemClick(1);
		result(op, shadowOf(choose).getResultIntent());
		// back in front, the screen asks for the cards again and keeps the chosen one
		resume(op);
		// Waiting on the dialog again lets the reload finish before the bank text is read.
		waitIdle(op);
		assertEquals("中国工商银行 (尾号5566)", text(op, R.id.tv_withdraw_bank));
		// unbind it from the card list; the server then refuses a withdrawal to it
		op.findViewById(R.id.withdraw_operate_bank).performClick();
		MyBankList manage = next(op, MyBankList.class);
		ListView manageRows = (ListView) manage.findViewById(R.id.income_mybank_list);
		waitRows(manageRows, 2);
		shadowOf(manageRows).performItemClick(1);
		WithdrawNewBank card = next(manage, WithdrawNewBank.class);
		assertEquals("6222020200115566", text(card, R.id.tv_bankcar_num));
		card.findViewById(R.id.new_bank_deletebtn).performClick();
		// The delete is answered with an empty intent. Then the card screen's own result goes to
		// the list, which drops to one row.
		result(card, new Intent());
		result(manage, shadowOf(card).getResultIntent());
		waitRows(manageRows, 1);
		assertEquals(1, cards().size());
		// The withdrawal screen still holds the unbound card, so 200 passes the local checks and
		// the server refuses it.
		check(op, "200", "银行卡不存在");
	}

	@Test
	public void newCardChecks() throws Exception {
		login("13800000001");
		WithdrawNewBank add = start(WithdrawNewBank.class, new Intent());
		int[] fields = { R.id.tv_bankcar_num, R.id.tv_bankcar_name, R.id.tv_bankcar_name_details, R.id.tv_bankcar_people, R.id.tv_bankcar_address };
		String[] values = { "1234567890", "招商银行", "北京分行", "王明", "北京,北京" };
		String[] toasts = { "请输入正确的银行卡号", "所属银行不能为空", "开户行不能为空", "持有人不能为空", "开户所在地不能为空" };
		// A 7-digit number fails the first check, and the holder field is emptied so its check
		// fires in turn.
		type(add, R.id.tv_bankcar_num, "1234567");
		type(add, R.id.tv_bankcar_people, "");
		// Each click shows toast i, then field i is filled, so the next click moves to the next
		// check. The first click rejects the 7-digit number; the second reports the bank as empty.
		for (int i = 0; i < fields.length; i++) {
			add.findViewById(R.id.new_bank_nextbtn).performClick();
			assertEquals(toasts[i], toast());
			((TextView) add.findViewById(fields[i])).setText(values[i]);
		}
		// the app takes 8 digits or more, the server wants a whole card number
		add.findViewById(R.id.new_bank_nextbtn).performClick();
		waitToast("银行卡信息不完整");
		assertEquals(false, add.isFinishing());
	}

	@Test
	public void withdrawalRecords() throws Exception {
		login("13800000001");
		bindOnly("6222020200112233");
		// A withdrawal of 100 is posted directly to the only bound card, so at least one record
		// exists for it.
		post("order/get_the_cash", auth() + "\"price\":100,\"account_id\":" + cards().getJSONObject(0).getIntValue("account_id") + "}");
		MyCount count = myCount(R.id.btn_online, R.id.rl_my_count);
		// The server's record count must equal the figure on the income home.
		int drawals = post("order/get_drawals_list", auth() + "\"update_time\":1}").getJSONArray("response").size();
		assertEquals(String.valueOf(drawals), text(count, R.id.my_count_history));
		count.findViewById(R.id.rl_mucount_history).performClick();
		WithdrawList list = next(count, WithdrawList.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.income_withdraw_list)).getRefreshableView();
		waitRows(rows, drawals);
		int mine = -1;
		// The last row naming this bank and card tail is the one checked.
		for (int i = 0; i < drawals; i++)
			if (row(rows, i, R.id.row_withdraw_bank).equals("银行卡:中国工商银行（尾号2233)"))
				mine = i;
		assertEquals("提现金额:100.00", row(rows, mine, R.id.row_mcount_money));
		assertEquals("预计到账时间:五个工作日内", row(rows, mine, R.id.row_mcount_lasttime));
	}
}
