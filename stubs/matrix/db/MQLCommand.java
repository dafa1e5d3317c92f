/*
 * Stand-in for the platform kernel's MQL command: it answers the "print bus" forms the library
 * sends, by physical id or by type, name and revision, from the business object table.
 */
package matrix.db;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public class MQLCommand {
	private static final Pattern ARGUMENT = Pattern.compile("\\$(\\d+)");
	/**
	 * Only the "print bus ... select ... dump ..." form is understood, and any other command
	 * throws a MatrixException here, whereas the real MQL runs the whole command language.
	 */
	private static final Pattern PRINT_BUS = Pattern.compile("print bus (.+?) select (.+) dump (.*)");

	public static String exec(Context pContext, String pCommand, String... pArgs) throws MatrixException {
		Matcher lArgument = ARGUMENT.matcher(pCommand);
		StringBuilder lCommand = new StringBuilder();
		while (lArgument.find()) {
			lArgument.appendReplacement(lCommand, Matcher.quoteReplacement(pArgs[Integer.parseInt(lArgument.group(1)) - 1]));
		}
		lArgument.appendTail(lCommand);

		Matcher lPrint = PRINT_BUS.matcher(lCommand);
		if (!lPrint.matches()) {
			throw new MatrixException("Command not understood: " + lCommand);
		}
		String[] lObjectId = lPrint.group(1).trim().split(" ");
		Map<String, List<String>> lObject;
		if (lObjectId.length == 1) {
			lObject = BusinessObjectTable.find(null, "physicalid", lObjectId[0]);
		} else {
			// type name revision: the type may hold spaces, the revision is not kept
			String lType = String.join(" ", Arrays.copyOf(lObjectId, lObjectId.length - 2));
			lObject = BusinessObjectTable.find(lType, "name", lObjectId[lObjectId.length - 2]);
		}
		if (lObject == null) {
			throw new MatrixException("Business object " + lPrint.group(1) + " does not exist");
		}
		return String.join(lPrint.group(3), lObject.getOrDefault(lPrint.group(2), List.of()));
	}
}
