package org.veldania.util.vecmath;

import java.nio.FloatBuffer;

/**
 * Interface for getting or putting the data of this class to or from
 * a {@link FloatBuffer}.
 *
 * @param <Cls> The generic Class of extending class.
 */
public interface FloatBuffable<Cls> {

	/**
	 * Both return Cls, so calls can be chained when implementations return themselves.
	 */
	public Cls load(FloatBuffer data);
	public Cls store(FloatBuffer out);

}
