// Stand-in for the maker's foundation libraries (com.melratro), which can't be had: only what this
// module calls.
package com.melratro.ems.progress;

import java.io.Serializable;

/**
 * Base of the data beans exchanged with a Progress AppServer.
 */
public abstract class ProgressBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
