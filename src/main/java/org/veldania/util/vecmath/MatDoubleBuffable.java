/*
 * Extends double-buffer load and store with transposed variants of both operations.
 */
package org.veldania.util.vecmath;

import java.nio.DoubleBuffer;

public interface MatDoubleBuffable<Cls> extends DoubleBuffable<Cls> {

	public Cls loadTransposed(DoubleBuffer data);
	public Cls storeTransposed(DoubleBuffer out);

}
