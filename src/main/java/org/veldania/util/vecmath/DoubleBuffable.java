package org.veldania.util.vecmath;

import java.nio.DoubleBuffer;

/**
 * Interface for getting or putting the data of this class to or from
 * a {@link DoubleBuffer}.
 *
 * @param <Cls> The generic Class of extending class.
 */
public interface DoubleBuffable<Cls> {

	/**
	 * Both return Cls, so calls can be chained when implementations return themselves.
	 */
	public Cls load(DoubleBuffer data);
	public Cls store(DoubleBuffer out);

}
