/*
 * Constant message texts that the account dialogs toast when a field check fails; the tests assert
 * on these same constants, so editing a text changes what the dialogs show and what the tests
 * expect together.
 */
package com.mt.platform;

/** Messages that the account dialogs show. */
public class StaticVar {
	public static final String EMAIL_MUST_BE_FILLED = "Email harus diisi";
	public static final String EMAIL_WRONG = "Format email salah";
	public static final String PASSWORD_MUST_BE_FILLED = "Password harus diisi";
	/**
	 * The tests trip this with five-character passwords such as "12345" in the login, register and
	 * change-password dialogs.
	 */
	public static final String PASSWORD_MINIMUM = "Password harus 6 sampai 16 karakter";
	public static final String PASSWORD_NOT_MATCH = "Konfirmasi password tidak sama";
	public static final String OLD_PASSWORD_MUST_BE_FILLED = "Password lama harus diisi";
	public static final String NEW_PASSWORD_MUST_BE_FILLED = "Password baru harus diisi";
	public static final String CONFIRM_NEW_PASSWORD_MUST_BE_FILLED = "Konfirmasi password baru harus diisi";
	public static final String NEW_PASSWORD_NOT_MATCH = "Konfirmasi password baru tidak sama";
	public static final String NAME_MUST_BE_FILLED = "Nama harus diisi";
	public static final String NAME_CANT_CONTAIN_SPECIAL_CHARACTER = "Nama tidak boleh mengandung karakter khusus";
}
