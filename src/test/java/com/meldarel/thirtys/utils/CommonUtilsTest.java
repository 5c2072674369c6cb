/*
 * Runs CommonUtils' three account-input checks, each on one accepted sample and several refused
 * ones, and the tests share no state.
 */
package com.meldarel.thirtys.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The account rules login and registration rest on. */
public class CommonUtilsTest {

    @Test
    public void emailNeedsANameAndADottedDomain() {
        assertTrue(CommonUtils.checkEmail("a.b-c@mail.example.com"));
        // The domain here has no dot, so the check must refuse it.
        assertFalse(CommonUtils.checkEmail("walker@example"));
        assertFalse(CommonUtils.checkEmail("@example.com"));
        assertFalse(CommonUtils.checkEmail("walker example@example.com"));
    }

    @Test
    public void mobileIsElevenDigitsStartingWithOneThenThreeToNine() {
        assertTrue(CommonUtils.isMobileNumber("13800138000"));
        // The second digit is 2, below the allowed range of three to nine.
        assertFalse(CommonUtils.isMobileNumber("12800138000"));
        // Ten digits here and twelve on the next line bracket the required eleven.
        assertFalse(CommonUtils.isMobileNumber("1380013800"));
        assertFalse(CommonUtils.isMobileNumber("138001380001"));
    }

    @Test
    public void codeIsSixDigits() {
        // A leading zero still counts as one of the six digits.
        assertTrue(CommonUtils.isMobileCode("012345"));
        assertFalse(CommonUtils.isMobileCode("12345"));
        assertFalse(CommonUtils.isMobileCode("12345a"));
    }
}
