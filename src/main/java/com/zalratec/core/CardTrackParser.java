/*
 * Parses magnetic-stripe track text from raw bytes into public String fields: card number, its
 * first six and last four characters, expiry, service code, discretionary data and, for track 1,
 * the cardholder name split into parts. Each public method turns the bytes into text with the
 * platform default charset. The three track methods try a pattern ending in '?' first, fall back
 * to the bare pattern only when that finds no match, and accept a number of 12 to 19 characters. A
 * false return leaves every field unchanged, while a true one overwrites only that method's
 * fields, so results of several calls on one instance combine.
 */
package com.zalratec.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CardTrackParser {
	/**
	 * Each field starts as an empty string; title, middleInitial, nameSuffix and, for names with
	 * '/', lastName are built by appending to their current value rather than replacing it.
	 */
	public String nameSuffix = "";
	public String firstName = "";
	public String title = "";
	public String middleInitial = "";
	public String lastName = "";
	public String serviceCode = "";
	public String pan = "";
	public String expiry = "";
	public String name = "";
	public String bin = "";
	public String lastFour = "";
	public String fullNumber = "";
	public String track2Discretionary = "";
	public String track1Discretionary = "";

	/**
	 * Reads track 1: format code 'B' or '*', a number of 1 to 19 digits or '*', '^', a name of 2
	 * to 26 characters, '^', four expiry characters, three service-code characters, then
	 * discretionary data.
	 */
	public final boolean parseTrack1(byte[] data) {
		boolean result;
		CardTrackParser parser = this;

		String input = new String(data);

		// Same layout, with and without the start and end sentinels
		String sentinelRegex = "%?[B\\*]([0-9\\*]{1,19})\\^(.{2,26})\\^([0-9\\*]{4})(.{3})(.*)\\?";
		String bareRegex = "[B\\*]([0-9\\*]{1,19})\\^(.{2,26})\\^([0-9\\*]{4})(.{3})(.*)";
		String[] groups = new String[5];
		Pattern sentinelPattern = Pattern.compile(sentinelRegex);

		Pattern barePattern = Pattern.compile(bareRegex);

		Matcher sentinelMatcher = sentinelPattern.matcher(input);

		Matcher bareMatcher = barePattern.matcher(input);
		// The greedy last group runs to the last '?' in the input. If this pattern matches but a
		// later check fails, false is returned without trying the bare pattern.
		if (sentinelMatcher.find()) {
			// Accepted when the format code ('B' or '*') sits at index 1 after one character,
			// normally '%', or at index 0 when there is no start sentinel.
			if (input.charAt(1) == '*' || input.charAt(1) == 'B' || input.charAt(0) == '*' || input.charAt(0) == 'B') {
				// The start check above looks at the start of the whole input, not at where find()
				// matched; groups 1 to 5 land in groups[0..4] as number, name, expiry, service
				// code and discretionary data.
				for (int i = 1; i <= sentinelMatcher.groupCount(); i++) {
					groups[i - 1] = sentinelMatcher.group(i);
				}

				// The 12-character minimum keeps substring(0, 6) and the last-four cut in range;
				// e.g. "%B1234567890123456^DOE/JOHN^" plus four expiry digits, "101" and "?" gives
				// bin "123456", lastFour "3456", name "DOE/JOHN" and an empty track1Discretionary.
				if (groups[0].length() >= 12 && groups[0].length() <= 19) {
					parser.pan = groups[0];
					parser.name = groups[1];
					// parseName catches its own index errors, so a name it cannot split still lets
					// this method return true.
					parser.parseName(groups[1]);
					parser.expiry = groups[2];
					parser.serviceCode = groups[3];

					parser.bin = parser.pan.substring(0, 6);
					int panLength = parser.pan.length();
					parser.lastFour = parser.pan.substring(panLength - 4, panLength);

					parser.track1Discretionary = groups[4];
					parser.fullNumber = parser.pan;

					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} else if (bareMatcher.find()) {
			// Without sentinels the format code must be the very first character of the input.
			if (input.charAt(0) == '*' || input.charAt(0) == 'B') {
				for (int i = 1; i <= bareMatcher.groupCount(); i++) {
					groups[i - 1] = bareMatcher.group(i);
				}

				if (groups[0].length() >= 12 && groups[0].length() <= 19) {
					parser.pan = groups[0];

					parser.name = groups[1];
					parser.parseName(groups[1]);

					parser.expiry = groups[2];
					parser.serviceCode = groups[3];

					parser.bin = parser.pan.substring(0, 6);
					int panLength = parser.pan.length();
					parser.lastFour = parser.pan.substring(panLength - 4, panLength);
					parser.track1Discretionary = groups[4];
					parser.fullNumber = parser.pan;

					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Reads track 2: number, '=', four expiry characters, three service-code characters and
	 * discretionary data; input under 20 characters is refused before any matching, and the name
	 * fields are never touched.
	 */
	public final boolean parseTrack2(byte[] data) {
		boolean result;
		CardTrackParser parser = this;

		String input = new String(data);

		if (input.length() < 20) {
			result = false;
		} else {
			// Same layout, with and without the start and end sentinels
			String sentinelRegex = ";?([0-9\\*]{1,19})=([0-9\\*]{4})(.{3})(.*)\\?";
			String bareRegex = "([0-9\\*]{1,19})=([0-9\\*]{4})(.{3})(.*)";
			String[] groups = new String[5];

			Pattern sentinelPattern = Pattern.compile(sentinelRegex);

			Pattern barePattern = Pattern.compile(bareRegex);

			Matcher sentinelMatcher = sentinelPattern.matcher(input);

			Matcher bareMatcher = barePattern.matcher(input);
			// find() may begin the match after leading characters that cannot start it; as in
			// parseTrack1, a sentinel match with a bad number length returns false without trying
			// the bare pattern.
			if (sentinelMatcher.find()) {

				for (int i = 1; i <= sentinelMatcher.groupCount(); i++) {
					groups[i - 1] = sentinelMatcher.group(i);
				}

				// Example: ";1234567890123=" plus four expiry digits, "101", "99" and "?" is 25
				// characters; the 13-character number gives bin "123456", lastFour "0123" and
				// track2Discretionary "99".
				if (groups[0].length() >= 12 && groups[0].length() <= 19) {
					parser.pan = groups[0];

					parser.bin = parser.pan.substring(0, 6);
					int panLength = parser.pan.length();
					parser.lastFour = parser.pan.substring(panLength - 4, panLength);

					parser.expiry = groups[1];
					parser.serviceCode = groups[2];
					parser.track2Discretionary = groups[3];

					parser.fullNumber = parser.pan;

					result = true;
				} else {
					result = false;
				}
			} else if (bareMatcher.find()) {

				for (int i = 1; i <= bareMatcher.groupCount(); i++) {
					groups[i - 1] = bareMatcher.group(i);
				}

				if (groups[0].length() >= 12 && groups[0].length() <= 19) {
					parser.pan = groups[0];

					parser.bin = parser.pan.substring(0, 6);
					int panLength = parser.pan.length();
					parser.lastFour = parser.pan.substring(panLength - 4, panLength);

					parser.expiry = groups[1];
					parser.serviceCode = groups[2];
					parser.track2Discretionary = groups[3];

					parser.fullNumber = parser.pan;

					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Sets only name, from the text between the first and second run of '/' or '^'.
	 */
	public final boolean parseNameOnly(byte[] data) {
		boolean result;
		CardTrackParser parser = this;
		String input = new String(data);
		if (input.length() < 20) {
			result = false;
		} else {
			String joined = new String("");
			// For "B123^DOE/JOHN^2501" the first split gives ["B123","DOE","JOHN","2501"], and
			// name becomes "DOE ". If fewer than two pieces result, false is returned.
			String[] parts = Pattern.compile("[/^]+").split(input);
			// Input without any '/' or '^' splits into a single piece and is refused.
			if (parts.length < 2) {
				return false;
			}
			// parts[1] holds no '/' after the first split, so this split breaks it only at runs of
			// '$'; e.g. "DOE$JOHN" becomes "DOE JOHN ".
			parts = Pattern.compile("[/$]+").split(parts[1]);
			int count = parts.length;

			// Each name part is followed by a single space
			for (int i = 0; i < count; i += 1) {
				String part = parts[i];
				String prefix = joined;
				joined = (new StringBuilder(String.valueOf(prefix))).append(part).toString();
				joined = (new StringBuilder(String.valueOf(joined))).append(" ").toString();
			}

			parser.name = joined;

			result = true;
		}

		return result;
	}

	/**
	 * Reads a track 2 layout with eight characters after the expiry instead of three and stores
	 * only expiry and a masked fullNumber; pan, bin, lastFour and serviceCode keep their previous
	 * values.
	 */
	public final boolean parseMaskedTrack2(byte[] data) {
		boolean result;
		CardTrackParser parser = this;

		String input = new String(data);
		if (input.length() < 20) {
			result = false;
		} else {
			String sentinelRegex = ";?([0-9\\*]{1,19})=([0-9\\*]{4})(.{8})(.*)\\?";
			String bareRegex = "([0-9\\*]{1,19})=([0-9\\*]{4})(.{8})(.*)";
			String[] groups = new String[5];
			Pattern sentinelPattern = Pattern.compile(sentinelRegex);
			Pattern barePattern = Pattern.compile(bareRegex);
			Matcher sentinelMatcher = sentinelPattern.matcher(input);
			Matcher bareMatcher = barePattern.matcher(input);
			if (sentinelMatcher.find()) {

				for (int i = 1; i <= sentinelMatcher.groupCount(); i++) {
					groups[i - 1] = sentinelMatcher.group(i);
				}

				if (groups[0].length() >= 12 && groups[0].length() <= 19) {
					String number = groups[0];
					parser.expiry = groups[1];
					int numberLength = number.length();
					// The first six characters are dropped, so fullNumber is built from the
					// seventh character on.
					String tail = number.substring(6, numberLength);
					String extra = groups[3];
					int extraLength = extra.length();
					int tailLength = tail.length();

					// All but the last four characters are replaced by '*'
					if (extraLength > 0 && tailLength > 12) {
						// Reached only for a 19-character number (tail over 12) followed by data;
						// e.g. number "1234567890123456789" and extra "XY" give a tail of 13,
						// combined of 15, and fullNumber "***********89XY": 11 stars, then the
						// last four of tail plus extra.
						String combined = (new StringBuilder(String.valueOf(tail))).append(extra).toString();
						int totalLength = extraLength + tailLength;
						byte[] mask = new byte[totalLength];

						for (int i = 0; i < totalLength - 4; i++) {
							mask[i] = '*';
						}

						String masked = new String(mask, 0, totalLength - 4);
						String lastDigits = combined.substring(totalLength - 4, totalLength);
						masked = (new StringBuilder(String.valueOf(masked))).append(lastDigits).toString();
						parser.fullNumber = masked;

						result = true;
					} else {
						// Only the tail is masked here; a 16-character number "1234567890123456"
						// gives tail "7890123456" and fullNumber "******3456".
						byte[] mask = new byte[tailLength];

						for (int i = 0; i < tailLength - 4; i++) {
							mask[i] = '*';
						}

						String masked = new String(mask, 0, tailLength - 4);
						String lastDigits = tail.substring(tailLength - 4, tailLength);
						masked = (new StringBuilder(String.valueOf(masked))).append(lastDigits).toString();
						parser.fullNumber = masked;

						result = true;
					}
				} else {
					result = false;
				}
			} else if (bareMatcher.find()) {

				// Same masking as the sentinel branch, used only when the sentinel pattern finds
				// no match.
				for (int i = 1; i <= bareMatcher.groupCount(); i++) {
					groups[i - 1] = bareMatcher.group(i);
				}

				if (groups[0].length() >= 12 && groups[0].length() <= 19) {
					String number = groups[0];
					parser.expiry = groups[1];
					int numberLength = number.length();
					String tail = number.substring(6, numberLength);
					String extra = groups[3];
					int extraLength = extra.length();
					int tailLength = tail.length();
					if (extraLength > 0 && tailLength > 12) {
						String combined = (new StringBuilder(String.valueOf(tail))).append(extra).toString();
						int totalLength = extraLength + tailLength;
						byte[] mask = new byte[totalLength];

						for (int i = 0; i < totalLength - 4; i++) {
							mask[i] = '*';
						}

						String masked = new String(mask, 0, totalLength - 4);
						String lastDigits = combined.substring(totalLength - 4, totalLength);
						masked = (new StringBuilder(String.valueOf(masked))).append(lastDigits).toString();
						parser.fullNumber = masked;
						result = true;
					} else {
						byte[] mask = new byte[tailLength];

						for (int i = 0; i < tailLength - 4; i++) {
							mask[i] = '*';
						}

						String masked = new String(mask, 0, tailLength - 4);
						String lastDigits = tail.substring(tailLength - 4, tailLength);
						masked = (new StringBuilder(String.valueOf(masked))).append(lastDigits).toString();
						parser.fullNumber = masked;

						result = true;
					}
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Splits a track 1 name into lastName, firstName, middleInitial and title when it has no '/',
	 * or hands it to parseSlashName when it does; null or empty input changes nothing.
	 */
	private void parseName(String name) {
		try {
			if (name != null && name.length() != 0) {
				// ' ' for space separated names, '/' when the name contains a slash
				int separator = 32;
				for (int i = 0; i < name.length(); i++) {
					int ch = name.charAt(i);
					if (ch == '/') {
						separator = ch;
						break;
					}
				}

				if (separator == ' ') {
					int pos;
					name = name.trim();

					// The scan leaves pos at the character after the last space, or at -1 when
					// there is no space.
					pos = name.length() - 1;

					while (true) {
						if (pos < 0) {
							break;
						}

						char ch = name.charAt(pos);
						if (ch == ' ') {
							pos += 1;
							break;
						}

						pos -= 1;
					}

					// A trailing word of at most two characters goes to title
					if (pos > 0) {
						if (name.length() - pos <= 2) {
							for (int i = pos; i < name.length(); i++) {
								String prefix = title;
								char ch = name.charAt(i);
								title = (new StringBuilder(String.valueOf(prefix))).append(ch).toString();
							}

							// pos steps back onto the space so rest below ends before it.
							pos -= 1;
						} else {
							pos = name.length();
						}
					} else {
						pos = name.length();
					}

					// For "DOE J JOHN" the last word is too long for title, so rest is the whole
					// name; the next scan makes firstName "JOHN", the one after takes "J" as
					// middleInitial, and lastName becomes "DOE".
					String rest = name.substring(0, pos);
					pos = rest.length() - 1;

					while (true) {
						if (pos < 0) {
							pos = 0;
							break;
						}

						char ch = rest.charAt(pos);
						if (ch == ' ') {
							pos += 1;
							break;
						}

						pos -= 1;
					}

					// With no space left in rest, pos is 0 and firstName keeps its previous value.
					if (pos > 0) {
						name = rest.substring(pos);
						firstName = name.trim();
						rest = rest.substring(0, pos);
						rest = rest.trim();
					}

					pos = rest.length() - 1;

					while (true) {
						// This scan stops at index 0 rather than -1, so a rest without spaces ends
						// with pos 0.
						if (pos <= 0) {
							break;
						}

						char ch = rest.charAt(pos);
						if (ch == ' ') {
							pos += 1;
							break;
						}

						pos -= 1;
					}

					// A single trailing letter is the middle initial
					if (rest.length() - pos == 1) {
						String prefix = middleInitial;
						char ch = rest.charAt(pos);
						middleInitial = (new StringBuilder(String.valueOf(prefix))).append(ch).toString();
						rest = rest.substring(0, pos).trim();
					}

					lastName = rest.trim();
				} else {
					if (separator != '/') {
						return;
					}

					parseSlashName(name);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// Any index error from either path ends parsing with this warning; fields filled
			// before it keep their values.
			System.err.println("warning: name parse get fail");
		}
	}

	/**
	 * The text before '/' fills this.lastName and title; the text after it fills this.firstName,
	 * middleInitial and nameSuffix.
	 */
	private void parseSlashName(String name) throws IndexOutOfBoundsException {
		// These locals hold the text before the '/' (firstName) and after it (lastName); the
		// fields are written through this.
		String lastName = "";
		String firstName = "";

		int i = 0;
		while (true) {
			if (i >= name.length()) {
				break;
			}

			char ch = name.charAt(i);
			if (ch == '/') {
				i += 1;
				break;
			}
			firstName = (new StringBuilder(String.valueOf(firstName))).append(ch).toString();
			i += 1;
		}

		while (i < name.length()) {
			char ch = name.charAt(i);
			lastName = (new StringBuilder(String.valueOf(lastName))).append(ch).toString();
			i += 1;
		}

		firstName = firstName.trim();

		// end becomes the index after the last space in the part before '/', or its full length
		// when there is no space.
		int end = firstName.length() - 1;

		while (true) {
			if (end < 0) {
				end = firstName.length();
				break;
			}

			char ch = firstName.charAt(end);
			if (ch == ' ') {
				end += 1;
				break;
			}
			end -= 1;
		}

		// A trailing word of at most three characters goes to title
		if (end > 0) {
			// Example: "DOE JR/JOHN A.MD" gives title "JR", lastName "DOE", nameSuffix "MD",
			// middleInitial "A", firstName "JOHN".
			int remaining = firstName.length() - 1 - end;
			if (remaining <= 2) {
				for (i = end; i < firstName.length(); i += 1) {
					String prefix = title;
					char ch = firstName.charAt(i);
					title = (new StringBuilder(String.valueOf(prefix))).append(ch).toString();
				}
			} else {
				end = firstName.length();
			}
		} else {
			end = firstName.length();
		}

		// Characters before end are appended to the lastName field; when a title was taken this
		// includes the separating space, which the trim below removes.
		for (i = 0; i < end; i += 1) {
			String prefix = this.lastName;
			char ch = firstName.charAt(i);
			this.lastName = (new StringBuilder(String.valueOf(prefix))).append(ch).toString();
		}

		this.lastName = this.lastName.trim();

		i = lastName.length() - 1;
		while (true) {
			if (i < 0) {
				break;
			}

			// The test below needs i > 0, so a '.' at index 0 is not taken as the start of a
			// suffix.
			if (lastName.charAt(i) == '.') {
				break;
			}
			i -= 1;
		}

		// Text after the last '.' goes to nameSuffix
		if (i > 0) {
			for (int j = i + 1; j < lastName.length(); j += 1) {
				String prefix = nameSuffix;
				char ch = lastName.charAt(j);
				nameSuffix = (new StringBuilder(String.valueOf(prefix))).append(ch).toString();
			}

			lastName = lastName.substring(0, i);
		}

		int remaining = 0;

		lastName = lastName.trim();
		i = lastName.length() - 1;
		while (true) {
			if (i < 0) {
				break;
			}

			char ch = lastName.charAt(i);
			if (ch == ' ') {
				break;
			}
			i -= 1;
		}

		// The first letter of the last word is the middle initial
		if (i > 0) {
			// Only the first character of the last word is kept; e.g. "JOHN ALBERT" gives
			// middleInitial "A" and leaves "JOHN".
			remaining = lastName.length() - 1 - i;
			if (remaining > 0) {
				String prefix = middleInitial;
				char ch = lastName.charAt(i + 1);
				middleInitial = (new StringBuilder(String.valueOf(prefix))).append(ch).toString();
				lastName = lastName.substring(0, i);
			}
		}

		// Text with no '.' and no space, such as "JOHN", passes through whole as firstName.
		this.firstName = lastName.trim();
	}
}
