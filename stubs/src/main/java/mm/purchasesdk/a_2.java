/*
 * Stand-in for the billing SDK's listener (the real SDK can't be had here).
 * b(code): a purchase finished, 102 or 104 means paid; c(code): initialisation finished.
 */
package mm.purchasesdk;

public interface a_2 {
	void b(int code);

	void c(int code);
}
