/*
 * Stand-in for the platform kernel's StringList: a plain list of strings.
 */
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public StringList() {
		super();
	}

	public StringList(int pCapacity) {
		super(pCapacity);
	}
}
