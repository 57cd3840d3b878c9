/*
 * Exercises withdrawals from a doctor's wallet. The first test walks the whole path from the main
 * screen through the wallet, the withdrawal screen, the bank list and the add-card screen, handing
 * each started intent to the next launch and feeding results back by hand. It then checks the
 * lower balance in the stored user, on the server and in the resumed wallet. The second test
 * checks the refusals that stop a withdrawal before anything is posted, and the third checks that
 * a card picked in the bank list becomes the target. bindCard binds cards straight on the server
 * where a test does not need the screens for it.
 */
package evmevo.bianque.views.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.myviews.MessageDialog;
import evmevo.bianque.utils.UserTools;

import static evmevo.bianque.views.doctor.DoPrescriptionActivityTest.paidOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class WithdrawalsActivityTest extends ClinicTestBase {

    /**
     * The id must name a TextView in that activity, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Binds the card through the server API with a fixed ID number; bankId chooses the bank, and
     * the bank list later tags each card row with the last four digits of its number, for example
     * "0002" for "6225880000000002".
     */
    private static void bindCard(int doctorId, int bankId, String cardNum) {
        call("/api/Doctor/DoctorBindBank", "{\"DoctorId\":" + doctorId + ",\"BankId\":" + bankId
                + ",\"IDNum\":\"11010519491231002X\",\"BankCardNum\":\"" + cardNum + "\"}");
    }

    @Test
    public void aCardBoundFromTheEmptyBankListTakesAWithdrawalThatLowersTheBalance() throws IOException {
        int doctorId = verifiedDoctor("13400000007", "孙思邈");
        // This paid order is what gives the doctor the balance of 100.00 asserted in the wallet
        // below.
        paidOrder("13400010007", doctorId, "赵一");
        DoctorMainActivity main = launch(DoctorMainActivity.class, new Intent());
        main.findViewById(R.id.rb_mine).performClick();
        TextView name = (TextView) main.findViewById(R.id.tv_name);
        // The wallet entry is refused until the profile has loaded (see MineFragmentTest), so the
        // name must show before rl_wallet is tapped.
        waitUntil(() -> name.getText().length() > 0);
        main.findViewById(R.id.rl_wallet).performClick();
        // The wallet is built with a controller rather than launched so that it can be paused and
        // resumed at the end to reload the balance.
        ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class, nextStarted(main)).setup();
        assertEquals("￥100.00", text(wallet.get(), R.id.tv_balance));
        wallet.get().findViewById(R.id.btn_withdrawals).performClick();
        WithdrawalsActivity first = launch(WithdrawalsActivity.class, nextStarted(wallet.get()));
        first.findViewById(R.id.ll_bank).performClick();
        BankListActivity list = launch(BankListActivity.class, nextStarted(first));
        // This intent is kept so the add-card result can later be returned to the bank list
        // against the same request.
        Intent addIntent = nextStarted(list);
        AddCardActivity add = launch(AddCardActivity.class, addIntent);
        Dialog loading = getLatestDialog();
        // The loading dialog closes once the bank choices are in; picking before that would find
        // an empty choice list.
        waitUntil(() -> !loading.isShowing());
        // Choosing entry 2 of the bank button must yield this bank name, which the withdrawal
        // screen shows later.
        assertEquals("中国银行", pick(add.findViewById(R.id.btn_bank), 2, false));
        ((EditText) add.findViewById(R.id.et_card_number)).setText("11010519491231002X");
        ((EditText) add.findViewById(R.id.et_bank_card_number)).setText("6216610200016587010");
        add.findViewById(R.id.btn_submit).performClick();
        // After submitting, the add-card screen starts a new withdrawal screen, and that instance,
        // not first, is the one checked from here on.
        WithdrawalsActivity activity = launch(WithdrawalsActivity.class, nextStarted(add));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Results are not passed between activities here, so the bank list's result handler is
        // fired by hand with the add-card request's intent.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        // The list reloads and shows the new card under the tag 7010, the last four digits of the
        // number typed above.
        waitUntil(() -> list.findViewById(R.id.ll).findViewWithTag("7010") != null);
        // The amount available is the wallet balance carried through, 100.00.
        assertEquals("可提现金额￥100.00元", text(activity, R.id.tv_can_withdrawals_value));
        waitUntil(() -> text(activity, R.id.tv_bank_name).equals("中国银行"));
        assertEquals("尾号7010储蓄卡", text(activity, R.id.tv_card_number));
        ((EditText) activity.findViewById(R.id.et_value)).setText("8.21");
        activity.findViewById(R.id.btn_submit).performClick();
        // The MessageDialog is taken as the sign that the server accepted the withdrawal; the
        // checks after it read the balance the reply brought.
        waitUntil(() -> getLatestDialog() instanceof MessageDialog && getLatestDialog().isShowing());
        // to the cent, as the server holds it, so the 91.79 shown can be withdrawn next
        assertEquals(91.79, UserTools.getUser(RuntimeEnvironment.getApplication()).getDoctorInfo().getBalance(), 0);
        assertTrue(call("/api/Doctor/Center", "{\"doctorId\":" + doctorId + "}").contains("\"Balance\":91.79"));
        getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(activity::isFinishing);
        // Pausing and resuming makes the wallet read the balance again, so it now shows 91.79.
        wallet.pause().resume();
        assertEquals("￥91.79", text(wallet.get(), R.id.tv_balance));
    }

    @Test
    public void noCardThenEmptyZeroAndTooLargeAmountsAreRefusedWithoutPosting() throws IOException {
        int doctorId = verifiedDoctor("13400000008", "葛洪");
        // Built directly with a balance extra of 100.0, which sets the limit for the too-large
        // check below.
        ActivityController<WithdrawalsActivity> c = Robolectric.buildActivity(WithdrawalsActivity.class,
                new Intent().putExtra("balance", 100.0)).setup();
        WithdrawalsActivity activity = c.get();
        EditText value = (EditText) activity.findViewById(R.id.et_value);
        value.setText("30");
        activity.findViewById(R.id.btn_submit).performClick();
        // With no card bound, the bank check fires first even though 30 is a valid amount.
        assertEquals("请选择您的提现银行", getTextOfLatestToast());
        bindCard(doctorId, 1, "6222020000000001");
        // Pausing and resuming makes the screen ask for the bank list again, so it picks up the
        // card just bound on the server; bank 1 shows as the name waited for next.
        c.pause().resume();
        waitUntil(() -> text(activity, R.id.tv_bank_name).equals("中国工商银行"));
        // Each amount is paired with the refusal at the same index: empty text, zero, a lone "."
        // that counts as no positive amount, and 100.01, one cent above the 100.0 balance.
        String[] amounts = {"", "0", ".", "100.01"};
        String[] refusals = {"请输入提现金额", "提现金额需要大于零", "提现金额需要大于零", "提现金额不得大于可提现金额"};
        for (int i = 0; i < amounts.length; i++) {
            value.setText(amounts[i]);
            activity.findViewById(R.id.btn_submit).performClick();
            assertEquals(refusals[i], getTextOfLatestToast());
        }
    }

    @Test
    public void theCardPickedInTheBankListIsTheOneWithdrawnTo() throws IOException, InterruptedException {
        int doctorId = verifiedDoctor("13400000009", "张仲景");
                // Two cards at different banks; the screen first shows bank 1's card, so the pick
                // below has to change it.
                bindCard(doctorId, 1, "6222020000000001");
        bindCard(doctorId, 6, "6225880000000002");
        ActivityController<WithdrawalsActivity> c = Robolectric.buildActivity(WithdrawalsActivity.class,
                new Intent().putExtra("balance", 100.0)).setup();
        WithdrawalsActivity activity = c.get();
        waitUntil(() -> text(activity, R.id.tv_bank_name).equals("中国工商银行"));
        activity.findViewById(R.id.ll_bank).performClick();
        Intent listIntent = nextStarted(activity);
        BankListActivity list = launch(BankListActivity.class, listIntent);
        waitUntil(() -> list.findViewById(R.id.ll).findViewWithTag("0002") != null);
        // Tapping the row tagged 0002 sets the bank list's result code and intent, which are read
        // back in the next lines.
        list.findViewById(R.id.ll).findViewWithTag("0002").performClick();
        // The result is delivered between pause and resume, the order Android uses for
        // onActivityResult, so the reload on resume sees the card just picked.
        c.pause();
        shadowOf(activity).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        c.resume();
        // Let the bank list that onResume asks for come back before looking.
        long end = System.currentTimeMillis() + 10000;
        // While the main looper has nothing queued the reply has not arrived yet; the loop gives
        // up after 10 seconds, and idle() below then runs whatever was posted.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The picked card must still be shown after the bank list that onResume asked for has come
        // back.
        assertEquals("尾号0002储蓄卡", text(activity, R.id.tv_card_number));
    }
}
