package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import obj.RegistrantObj;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/** Fellow login, first-time login, forgot password, find my ID and change password. */
public class FellowAccountTest extends AppTestSupport {

	@Test
	public void loginStoresTheRegistrantTakesOverThePushTokenAndOpensHome() {
		FellowLoginActivity any = fellowLoginScreen();
		// The token is in place before login, since the test checks that login carries it into the
		// home screen.
		any.myPreferencesEditor().putString("newFCMToken", "token-7").commit();

		FellowContentActivity home = loginFellow("10001", "abc12345");
		RegistrantObj registrant = home.currentRegistrant();
		assertEquals(10001, registrant.getRegId());
		assertEquals("CHAN Tai Man", registrant.getNameEng());
		assertEquals("token-7", home.currentFCMToken());
	}

	@Test
	public void logoutFromTheHomeMenuClearsTheRegistrant() {
		FellowContentActivity home = loginFellow("wongmeiling", "hkam2024");
		click(home, R.id.imageButton1);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Item 1 of the home menu is the logout entry.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
		press(awaitDialog("Are you sure to log out?"), AlertDialog.BUTTON_POSITIVE);
		next(home, SelectModeActivity.class);
		assertNull(home.currentRegistrant());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordsAndLocksAtTheFifthMiss() {
		FellowLoginActivity login = fellowLoginScreen();
		click(login, R.id.btnLogin);
		dismiss(awaitDialog("Please enter your login name"));

		type(login, R.id.txtLoginName, "wongmeiling");
		click(login, R.id.btnLogin);
		dismiss(awaitDialog("Passwords should be provided."));

		type(login, R.id.txtPassword, "wrong123");
		// Each of four misses gives _M1003.
		for (int miss = 1; miss <= 4; miss++) {
			click(login, R.id.btnLogin);
			dismiss(awaitDialog(text(R.string._M1003)));
		}
		// The fifth miss gives _M1005 instead.
		click(login, R.id.btnLogin);
		dismiss(awaitDialog(text(R.string._M1005)));

		// Once locked, even the right password gets the same _M1005.
		type(login, R.id.txtPassword, "hkam2024");
		click(login, R.id.btnLogin);
		awaitDialog(text(R.string._M1005));
	}

	@Test
	public void firstTimeLoginActivatesTheAccountAndTheNewLoginWorks() {
		FellowLoginActivity login = fellowLoginScreen();
		clickText(login, "First Time Login");
		FellowForgotPasswordValidateEmailActivity byId = next(login, FellowForgotPasswordValidateEmailActivity.class);
		assertEquals("First Time Login", ((TextView) byId.findViewById(R.id.textViewTitle)).getText().toString());
		// First-time login goes by HKAM ID here. Forgot Password goes by email further below.
		click(byId, R.id.radio_hkamid);
		type(byId, R.id.enterHkamidEdtxt, "10003");
		click(byId, R.id.rightBarButton);

		FellowForgotPasswordValidationActivity details = next(byId, FellowForgotPasswordValidationActivity.class);
		type(details, R.id.enterSurnameEdtxt, "Lee");
		((Spinner) details.findViewById(R.id.enterBirthDay)).setSelection(22);
		((Spinner) details.findViewById(R.id.enterBirthMonth)).setSelection(11);
		// Positions 22 and 11 mean day 22 and November, because position 0 of each spinner is the
		// prompt.
		click(details, R.id.rightBarButton);

		FellowFirstTimeLoginSetPasswordActivity setPassword = next(details, FellowFirstTimeLoginSetPasswordActivity.class);
		// A three-letter login name is refused as a format error.
		type(setPassword, R.id.enterloginName, "lee");
		click(setPassword, R.id.rightBarButton);
		dismiss(awaitDialog("Login name is in invalid format."));

		type(setPassword, R.id.enterloginName, "leekaming");
		type(setPassword, R.id.titleEnterPassword_2_2, "lee12345");
		type(setPassword, R.id.titleEnterPassword_2_4, "lee12345");
		click(setPassword, R.id.rightBarButton);
		// The dialog's only button, "Ok", is its negative one.
		press(awaitDialog("You have successfully created the account."), AlertDialog.BUTTON_NEGATIVE);

		// The login screen comes back filled with the HKAM ID and the new password.
		FellowLoginActivity again = next(setPassword, FellowLoginActivity.class);
		assertEquals("10003", ((TextView) again.findViewById(R.id.txtLoginName)).getText().toString());
		click(again, R.id.btnLogin);
		// regId 10003 shows that the activated account is the one looked up by HKAM ID.
		assertEquals(10003, next(again, FellowContentActivity.class).currentRegistrant().getRegId());
	}

	@Test
	public void firstTimeLoginReadsAnErrorCodeWrittenWithADecimalPart() throws IOException {
		// The error code comes back as "-2.0" rather than "-2", and it must still lead to _M7008.
		answerEveryRequest("firstTimeLoginInStep1", "-2.0");
		Intent intent = new Intent(context, FellowForgotPasswordValidationActivity.class);
		// The screen is launched with the extras the HKAM ID step would pass, skipping the earlier
		// screens.
		intent.putExtra("isFirstTimeLogin", true);
		intent.putExtra("hkamid", "10001");
		FellowForgotPasswordValidationActivity details = launch(FellowForgotPasswordValidationActivity.class, intent);
		type(details, R.id.enterSurnameEdtxt, "Chan");
		((Spinner) details.findViewById(R.id.enterBirthDay)).setSelection(15);
		((Spinner) details.findViewById(R.id.enterBirthMonth)).setSelection(3);
		click(details, R.id.rightBarButton);
		awaitDialog(text(R.string._M7008));
	}

	@Test
	public void forgotPasswordShowsWhereTheNewPasswordWasSent() {
		FellowLoginActivity login = fellowLoginScreen();
		clickText(login, "Forgot Password");
		FellowForgotPasswordValidateEmailActivity byEmail = next(login, FellowForgotPasswordValidateEmailActivity.class);
		click(byEmail, R.id.radio_email);
		type(byEmail, R.id.enterEmailEdtxt, "wong.meiling@example.com");
		click(byEmail, R.id.rightBarButton);

		FellowForgotPasswordValidationActivity details = next(byEmail, FellowForgotPasswordValidationActivity.class);
		type(details, R.id.enterHKAMIDEdtxt, "10002");
		type(details, R.id.enterSurnameEdtxt, "Wong");
		// Leaving both spinners on the prompt counts as no date of birth.
		click(details, R.id.rightBarButton);
		dismiss(awaitDialog("Please enter your date of birth."));

		((Spinner) details.findViewById(R.id.enterBirthDay)).setSelection(8);
		((Spinner) details.findViewById(R.id.enterBirthMonth)).setSelection(7);
		click(details, R.id.rightBarButton);

		FellowForgotPasswordSendEmailActivity sent = next(details, FellowForgotPasswordSendEmailActivity.class);
		// The 12 asterisks match the 12 characters of "wong.meiling"; only the domain is shown.
		assertTrue(((TextView) sent.findViewById(R.id.send_email_succ_msg)).getText().toString()
				.endsWith(": ************@example.com"));
	}

	@Test
	public void findMyIdReportsThatTheIdWasSent() {
		// The screen starts without extras, directly on the details form that links to Find my ID.
		FellowForgotPasswordValidationActivity details = launch(FellowForgotPasswordValidationActivity.class,
				new Intent(context, FellowForgotPasswordValidationActivity.class));
		click(details, R.id.linkToFindID);
		FellowForgotPasswordFindHKAMIDActivity find = next(details, FellowForgotPasswordFindHKAMIDActivity.class);
		type(find, R.id.enterEmaildtxt_1, "chan.taiman@example.com");
		type(find, R.id.enterSurnameEdtxt_1, "Chan");
		((Spinner) find.findViewById(R.id.enterBirthDay_1)).setSelection(15);
		((Spinner) find.findViewById(R.id.enterBirthMonth_1)).setSelection(3);
		click(find, R.id.continueButton_1);
		awaitDialog("Your HKAM ID has been sent to your own email.");
	}

	@Test
	public void changePasswordReplacesTheOldOne() {
		FellowContentActivity home = loginFellow("chantaiman", "abc12345");
		// Row 2 of the home list opens Change Password.
		clickRow(home, R.id.listViewFunc, 2);
		FellowChangePassword change = next(home, FellowChangePassword.class);

		// A wrong original password is refused with _M6030. The new fields stay filled for the
		// retry.
		type(change, R.id.enterChangePwdOriginal, "wrong123");
		type(change, R.id.enterChangePwdNew, "newpass1");
		type(change, R.id.enterChangePwdConfirm, "newpass1");
		click(change, R.id.rightBarButton);
		dismiss(awaitDialog(text(R.string._M6030)));

		type(change, R.id.enterChangePwdOriginal, "abc12345");
		click(change, R.id.rightBarButton);
		awaitDialog("You have successfully changed the password.");

		FellowLoginActivity login = fellowLoginScreen();
		type(login, R.id.txtLoginName, "chantaiman");
		type(login, R.id.txtPassword, "abc12345");
		click(login, R.id.btnLogin);
		// The old password now fails like any wrong one, with _M1003.
		dismiss(awaitDialog(text(R.string._M1003)));
		// The new password logs in the same fellow, 10001.
		assertEquals(10001, loginFellow("chantaiman", "newpass1").currentRegistrant().getRegId());
	}
}
