/*
 * Keeps only the label; the command type and priority are discarded.
 */
package javax.microedition.lcdui;

public class Command {
	private final String label;

	public Command(final String label, final int commandType, final int priority) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
