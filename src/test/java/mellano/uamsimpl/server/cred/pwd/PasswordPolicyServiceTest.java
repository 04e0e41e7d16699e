/*
 * Tests each rule of the shipped home's password policy through the verification service, using
 * one failing password per rule and reading the refusal reason from the exception message. The
 * setup starts the server and builds a user alice with newObject, never adding it to the store.
 * The verifier and alice are shared by all tests. A policy info object tightens the limits for the
 * last checks. The history test depends on successful verifies for alice being remembered, and
 * generated passwords are checked against the same policy.
 */
package mellano.uamsimpl.server.cred.pwd;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordGenerationService;
import mellano.uams.cred.UamsPasswordPolicyInfo;
import mellano.uams.cred.UamsPasswordVerificationService;
import mellano.uams.storage.UamsDataManager;

/** The rules of the password policy service of the shipped home (pwd.policy). */
class PasswordPolicyServiceTest {

	static UamsPasswordVerificationService verifier;
	static UamsUser alice;

	@BeforeAll
	static void start() throws Exception {
		UamsTestHome.startServer();
		verifier = (UamsPasswordVerificationService) UamsSystem.getService(null, "UamsPasswordVerificationService");
		UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		alice = (UamsUser) dm.newObject(null, "alice", dm.getTypeId("mellano.uams.UamsUser"));
	}

	/**
	 * Expects verify to refuse the password and returns the exception message; the calling test
	 * fails if the password is accepted.
	 */
	static String reason(String password, UamsPasswordPolicyInfo info) {
		return assertThrows(UamsVerificationException.class, () -> verifier.verify(null, password.toCharArray(), alice, info)).getMessage();
	}

	@Test
	void eachRuleRefusesWithItsReason() throws Exception {
		// With no user and no policy info, a password of 9 characters with a capital and digits is
		// accepted.
		assertTrue(verifier.verify(null, "Good4Pass".toCharArray(), (UamsPasswordPolicyInfo) null));
		assertTrue(reason("Sh0rtA", null).contains("at least 8 characters"));
		assertTrue(reason("nocapital12", null).contains("capital"));
		assertTrue(reason("NoDigitsHere", null).contains("numeric"));
		// "aaa" is three identical consecutive characters and is refused; "Paass1234" below has
		// only two in a row and passes.
		assertTrue(reason("Paaass123", null).contains("identical consecutive"));
		assertTrue(verifier.verify(null, "Paass1234".toCharArray(), (UamsPasswordPolicyInfo) null));
		// The password contains alice's user id, here written with a capital A, and is refused.
		assertTrue(reason("MyAlice123", null).contains("user id"));

		UamsPasswordPolicyInfo info = new UamsPasswordPolicyInfo();
		info.setMaximalLength(10);
		// With 3 as the limit, "xabcdx" holds the run abcd of 4 ascending characters and is
		// refused, while "xabcx123" holds only runs of 3 (abc, 123) and passes.
		info.setAscendCharsNum(3);
		info.setRegExpPattern("[A-Za-z0-9]*");
		// 11 characters against a maximal length of 10.
		assertTrue(reason("abcdefghijk", info).contains("not more than 10"));
		assertTrue(reason("xabcdx", info).contains("ascending"));
		// The hyphen lies outside [A-Za-z0-9], so the pattern refuses it.
		assertTrue(reason("abc-123", info).contains("regular"));
		assertTrue(verifier.verify(null, "xabcx123".toCharArray(), alice, info));
	}

	@Test
	void aReusedPasswordIsRefusedByTheHistory() throws Exception {
		assertTrue(verifier.verify(null, "First1pass".toCharArray(), alice, null));
		assertTrue(verifier.verify(null, "Second2pass".toCharArray(), alice, null));
		// First1pass passed for alice two verifies earlier, so this time the history refuses it.
		assertTrue(reason("First1pass", null).contains("history"));
	}

	@Test
	void generatedPasswordsPassThePolicy() throws Exception {
		UamsPasswordGenerationService generator = (UamsPasswordGenerationService) UamsSystem.getService(null,
			"UamsPasswordGenerationService");
		// 20 rounds, since generated passwords vary; the password is the assertion message, so a
		// failing one shows up in the report.
		for (int i = 0; i < 20; i++) {
			char[] pwd = generator.generatePassword(null);
			assertTrue(pwd.length >= 8);
			assertTrue(verifier.verify(null, pwd, (UamsPasswordPolicyInfo) null), new String(pwd));
		}
	}
}
