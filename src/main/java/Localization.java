import java.io.IOException;
import java.io.InputStreamReader;

class Localization {

	/**
	 * Left to Right direction.
	 */
	public static final int DIRECTION_LTR = 0;

	/**
	 * Right to Left direction.
	 */
	public static final int DIRECTION_RTL = 1;

	/**
	 * The currently used language identifier.
	 */
	private static String language;

	/**
	 * Text direction.
	 */
	private static int direction = DIRECTION_LTR;
	private static String[] messages;

	/**
	 * Path of the message files (no language sufix and extension).
	 */
	private static final String messagesBasePath = "/res/messages";

	/**
	 * Reads all the game's messages from a file according to a specified
	 * language identifier. If the file for the language with country does not
	 * exist, the language-only file is tried, then the default file. If none
	 * can be read a GameError is thrown.
	 * 
	 * @param languageId The language identifier. If this parameter is null the
	 *        last used language will be forced.
	 */
	public static void setLanguage(String languageId) {
		// A fresh array each call; every attempt below must fill all 194 entries or fail. A null
		// languageId reuses the stored language, others are stored lowercased.
		messages = new String[194];
		if (null == languageId) {
			languageId = Localization.language;
		} else {
			Localization.language = languageId.toLowerCase();
		}
		// try loading exact message file (language + country)
		try {
			loadMessageFile(messagesBasePath + "-" + language + ".txt");
			return;
		} catch (IOException e) {
		}
		// try loading the language-related message file (only language)
		try {
			// An ID such as "en-gb" falls back to "en"; an ID without a hyphen skips this step.
			String shortLanguage = getLanguagePrefix();
			if (null != shortLanguage) {
				loadMessageFile(messagesBasePath + "-" + shortLanguage + ".txt");
				return;
			}
		} catch (IOException e) {
		}
		// try loading the default messages
		try {
			// If the default file also fails, GameError is raised with language already set to
			// "en-us".
			language = "en-us";
			loadMessageFile(messagesBasePath + ".txt");
		} catch (IOException e) {
			throw new GameError(e.toString());
		}
	}

	/**
	 * Reads the text direction and all the messages from a language file.
	 * 
	 * @param fileName Name of the file containing all the messages.
	 * @throws IOException
	 */
	private static void loadMessageFile(String fileName) throws IOException {
		int messageIndex = 0;
		InputStreamReader streamReader = ResourceReader.openResourceReader(App.class, fileName);
		if (null == streamReader) {
			throw new IOException("Failed to read from file: " + fileName);
		}
		StringBuffer lineBuffer = new StringBuffer();
		try {
			// try to read the directionality in the first line
			messageIndex = ResourceReader.readLine(streamReader, lineBuffer);
			// An empty first line keeps the direction from the previous file; 'r' or 'R' selects
			// RTL, anything else LTR.
			if (messageIndex > 0) {
				char directionChar = lineBuffer.charAt(0);
				direction = ('r' == directionChar) || ('R' == directionChar) ? DIRECTION_RTL : DIRECTION_LTR;
			}

			// try to read the messages (if any)
			messageIndex = 0;
			// An empty line ends the list, and lines after the 194th are ignored.
			while (messageIndex < 194 && ResourceReader.readEscapedLine(streamReader, lineBuffer) > 0) {
				messages[messageIndex++] = lineBuffer.toString();
			}
		} finally {
			streamReader.close();
			// if we did not read all the messages we will throw an exception
			if (messageIndex < 194) {
				throw new IOException("File corrupted: " + (194 - messageIndex) + " missing messages!");
			}
		}
	}

	public static String getMessage(int index) {
		return messages[index];
	}

	public static String getLanguage() {
		return language;
	}

	public static String getLanguagePrefix() {
		int pos = language.indexOf('-');
		if (-1 != pos) {
			return language.substring(0, pos);
		}
		return null;
	}

	public static int getDirection() {
		return direction;
	}
}
