/*
 * Adds transposed read and write variants to float-buffer load and store.
 */
package org.veldania.util.vecmath;

import java.nio.FloatBuffer;

public interface MatFloatBuffable<Cls> extends FloatBuffable<Cls> {

	public Cls loadTransposed(FloatBuffer data);
	public Cls storeTransposed(FloatBuffer out);

}
